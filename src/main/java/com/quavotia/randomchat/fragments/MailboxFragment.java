package com.quavotia.randomchat.fragments;

import android.os.Bundle;

import com.quavotia.randomchat.adapters.EasyRecyclerViewAdapter;
import com.quavotia.randomchat.adapters.MailboxAdapter;
import com.quavotia.randomchat.fragments.bottomsheets.LockedFragment;
import com.quavotia.randomchat.models.Mail;
import com.quavotia.randomchat.network.DrService;

import java.util.List;

import retrofit2.Call;

/**
 * The user's mails, newest first. Reloaded after LockedFragment unlocks the mailbox; the new
 * adapter binds fresh rows, since MailboxAdapter never takes the blur off a row it locked.
 */
public class MailboxFragment extends UserListFragment<Mail> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getParentFragmentManager().setFragmentResultListener(LockedFragment.UNLOCKED, this,
                (requestKey, result) -> load());
    }

    @Override
    protected Call<List<Mail>> request(DrService service, String apiKey) {
        return service.getMails(apiKey);
    }

    @Override
    protected EasyRecyclerViewAdapter<Mail> newAdapter() {
        return new MailboxAdapter(this);
    }
}
