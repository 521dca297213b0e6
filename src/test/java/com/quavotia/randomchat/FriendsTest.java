/*
 * Drives the profile, friends and search screens and checks each result both on screen and through
 * the calls of service(). Every test starts from reset() and signs in Ann. To act as another user,
 * a test writes the api key preference and the stored user together. The helpers wait for a list
 * to reach a row count and for the profile button to return after a tap.
 */
package com.quavotia.randomchat;

import static com.quavotia.randomchat.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.quavotia.randomchat.Utils.Helper;
import com.quavotia.randomchat.Utils.SharedPreferenceUtil;
import com.quavotia.randomchat.network.response.UserResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Profiles, follows, follow requests, friends and the user search. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    @Before
    public void setUp() {
        reset();
    }

    /**
     * Waits until both the adapter count and the laid-out child count equal count, so getChildAt
     * then returns bound rows; with a count of zero it waits for an empty list.
     */
    private static RecyclerView list(Activity screen, int id, int count) {
        RecyclerView list = screen.findViewById(id);
        idleUntil(() -> list.getAdapter().getItemCount() == count && list.getChildCount() == count);
        return list;
    }

    private static String started(Activity from) {
        return nextStarted(from).getComponent().getClassName();
    }

    /** Opens the profile, waits for it, taps the button and returns its label once answered. */
    private static String tapProfileButton(String userId) {
        ViewUserProfileActivity screen = launch(ViewUserProfileActivity.class, ViewUserProfileActivity.newInstance(RuntimeEnvironment.getApplication(), userId));
        TextView name = screen.findViewById(R.id.txtName), action = screen.findViewById(R.id.btnAddAccount);
        // The name fills in only once the profile has loaded, so the tap is not sent to an empty
        // screen.
        idleUntil(() -> name.getText().length() > 0);
        action.performClick();
        // Waiting for VISIBLE relies on the screen showing the button again once the follow call
        // is answered.
        idleUntil(() -> action.getVisibility() == View.VISIBLE);
        return action.getText().toString();
    }

    @Test
    public void publicProfileIsFollowedThenUnfollowed() throws Exception {
        // Opened without a user id, the profile screen is expected to finish at once.
        assertTrue(launch(ViewUserProfileActivity.class, null).isFinishing());
        UserResponse ann = signInUser("Ann", "f", "30");
        createUser("bob", "Bob", "m", "0", false);
        // Bob's profile is public, so one tap follows him outright.
        assertEquals("Following", tapProfileButton("bob"));
        // Reopened: Bob's own (boy) avatar, and the following side's inactive background.
        ViewUserProfileActivity screen = launch(ViewUserProfileActivity.class, ViewUserProfileActivity.newInstance(RuntimeEnvironment.getApplication(), "bob"));
        ImageView avatar = screen.findViewById(R.id.imgAvatar);
        idleUntil(() -> avatar.getDrawable() != null);
        Bitmap shown = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
        Bitmap boy = ((BitmapDrawable) ContextCompat.getDrawable(screen, R.drawable.boy)).getBitmap();
        // Checks the centre pixel of the shown bitmap against one pixel of the boy drawable rather
        // than comparing the bitmaps themselves, since the shown one may be scaled.
        assertEquals(boy.getPixel(32, 32), shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        assertSame(ContextCompat.getDrawable(screen, R.drawable.inactive_button).getConstantState(), screen.findViewById(R.id.btnAddAccount).getBackground().getConstantState());
        assertEquals("Bob", service().getFriends(ann.getUserId()).execute().body().get(0).getName());
        // A second tap unfollows, which resets both the label and Ann's friends list.
        assertEquals("Follow", tapProfileButton("bob"));
        assertTrue(service().getFriends(ann.getUserId()).execute().body().isEmpty());
    }

    @Test
    public void ownProfileRefusesFollowAndRequestAndShowsTheButtonAgain() throws Exception {
        // On her own profile the follow is refused, and the button comes back still reading
        // Follow.
        assertEquals("Follow", tapProfileButton(signInUser("Ann", "f", "30").getUserId()));
        UserResponse zoe = createUser("zoe", "Zoe", "f", "0", true);
        SharedPreferenceUtil preferences = new SharedPreferenceUtil(RuntimeEnvironment.getApplication());
        // Switching identity needs both the api key preference and the stored user. Zoe is
        // private, so this also covers the request path on one's own profile.
        preferences.setStringPreference("api key", "zoe");
        Helper.setLoggedInUser(preferences, zoe);
        assertEquals("Follow", tapProfileButton("zoe"));
    }

    @Test
    public void privateProfileRequestIsAcceptedOrRejectedFromTheActivityList() throws Exception {
        UserResponse ann = signInUser("Ann", "f", "30");
        createUser("cid", "Cid", "m", "0", false);
        UserResponse zoe = createUser("zoe", "Zoe", "f", "0", true);
        // Zoe is private, so the tap sends a request and the label reads Requested.
        assertEquals("Requested", tapProfileButton("zoe"));
        // Cid also asks, through the service directly, so Zoe ends up with two pending requests.
        service().profileFollowActionRequest("cid", "zoe").execute();

        SharedPreferenceUtil preferences = new SharedPreferenceUtil(RuntimeEnvironment.getApplication());
        preferences.setStringPreference("api key", "zoe");
        Helper.setLoggedInUser(preferences, zoe);
        // Built with a controller instead of launch so it can be paused and resumed at the end.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        View header = ((NavigationView) home.get().findViewById(R.id.nav_view)).getHeaderView(0);
        View dot = header.findViewById(R.id.notify_friend);
        idleUntil(() -> dot.getVisibility() == View.VISIBLE);
        header.findViewById(R.id.tv_friendlist).performClick();
        FriendsActivity friends = launch(FriendsActivity.class, nextStarted(home.get()));

        RecyclerView requests = list(friends, R.id.rvActivity, 2);
        View cidRow = requests.getChildAt(0);
        // Cid's request, the later of the two, is expected in the first row.
        assertEquals("Cid", ((TextView) cidRow.findViewById(R.id.list_item_notification_status)).getText().toString());
        cidRow.performClick();
        // A row tap opens the requester's profile and passes his user id string as UserResponseId.
        assertEquals("cid", nextStarted(friends).getStringExtra("UserResponseId"));
        // Rejecting Cid leaves one row, Ann's, which is then accepted, after which the list
        // empties.
        cidRow.findViewById(R.id.followActionReject).performClick();
        list(friends, R.id.rvActivity, 1).getChildAt(0).findViewById(R.id.followActionAccept).performClick();
        list(friends, R.id.rvActivity, 0);
        assertTrue(service().getFriends("cid").execute().body().isEmpty());
        assertEquals("Zoe", service().getFriends(ann.getUserId()).execute().body().get(0).getName());

        // Pause and resume make the home screen check again, and with no request left the dot
        // hides.
        home.pause().resume();
        idleUntil(() -> dot.getVisibility() == View.GONE);
    }

    @Test
    public void friendsTabChatsAndManagesWhereAFriendIsRemoved() throws Exception {
        UserResponse ann = signInUser("Ann", "f", "30");
        createUser("bob", "Bob", "m", "0", false);
        // Ann follows Bob through the service before any screen opens, so the friends tab shows
        // one row.
        service().profileFollowAction(ann.getUserId(), "bob").execute();
        MainActivity home = launch(MainActivity.class, null);
        ((ViewPager) home.findViewById(R.id.view_pager)).setCurrentItem(1);
        View tabRow = list(home, R.id.rvFriends, 1).getChildAt(0);
        tabRow.findViewById(R.id.userAction).performClick();
        // The chat action passes the friend's user id as targetName.
        assertEquals("bob", nextStarted(home).getStringExtra("targetName"));
        tabRow.findViewById(R.id.userManage).performClick();
        FriendsActivity friends = launch(FriendsActivity.class, nextStarted(home));

        View row = list(friends, R.id.rvFriends, 1).getChildAt(0);
        assertEquals("Bob", ((TextView) row.findViewById(R.id.fullName)).getText().toString());
        row.findViewById(R.id.userAction).performClick();
        Intent chat = nextStarted(friends);
        assertEquals(FriendMessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("bob", chat.getStringExtra("targetName"));
        // Removing drops the row and also ends the follow on the server.
        row.findViewById(R.id.userActionRemove).performClick();
        list(friends, R.id.rvFriends, 0);
        assertTrue(service().getFriends(ann.getUserId()).execute().body().isEmpty());
    }

    @Test
    public void searchListsUsersWhoseNameHoldsTheText() throws Exception {
        signInUser("Ann", "f", "30");
        createUser("jo", "Joanna", "f", "0", false);
        createUser("bob", "Bob", "m", "0", false);
        SearchUsersActivity search = launch(SearchUsersActivity.class, null);
        // With the field empty, the search only shows the select-name toast.
        search.findViewById(R.id.img_search).performClick();
        assertEquals(search.getString(R.string.msgSelectName), ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.et_search)).setText("ANN");
        // ANN in capitals matches Joanna, so the search ignores case and matches inside names. Ann
        // is left out, as exactly one row appears.
        search.findViewById(R.id.img_search).performClick();
        list(search, R.id.rvUsers, 1).getChildAt(0).performClick();
        assertEquals("jo", nextStarted(search).getStringExtra("UserResponseId"));
    }
}
