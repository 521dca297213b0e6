/*
 * Supplies the home pager's three tabs. It builds a new fragment for a position and reads that
 * tab's title from a parallel string table.
 */
package com.quavotia.randomchat.adapters;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.quavotia.randomchat.R;
import com.quavotia.randomchat.fragments.ChatsFragment;
import com.quavotia.randomchat.fragments.FriendsFragment;
import com.quavotia.randomchat.fragments.NewChatFragment;

/**
 * The home tabs: recent chats, friends and the random match.
 */
public class RequestTabsHomePagerAdapter extends FragmentPagerAdapter {
    private static final int[] TITLES = {R.string.tab_chats, R.string.tab_friends, R.string.tab_new_chat};
    private final Context context;

    public RequestTabsHomePagerAdapter(Context context, FragmentManager fm) {
        // Only the visible tab's fragment reaches the resumed state and the others stop at
        // started, so onResume work such as FriendsFragment's reload runs only while its tab is
        // shown.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        if (position == 0) return new ChatsFragment();
        if (position == 1) return new FriendsFragment();
        // Any position past 1 gives the match tab, and getCount keeps positions at 2 or below.
        return NewChatFragment.newInstance();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(TITLES[position]);
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }
}
