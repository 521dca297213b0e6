/*
 * Drives the home screen against the test backend reached through service(). setUp signs in Ann
 * with 40 coins, and each test then opens MainActivity and checks the drawer header, where the
 * drawer items lead and the exit sheet. The first test changes server data while the screen is
 * open. It then pauses and resumes the same ActivityController so the home fetches again, and
 * expects the header to follow the server without a relaunch. The second test reads
 * AdManager.adCounter, a static counter shared across screens, before and after the drawer clicks.
 */
package com.quavotia.randomchat;

import static com.quavotia.randomchat.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.quavotia.randomchat.Utils.AdManager;
import com.quavotia.randomchat.fragments.bottomsheets.ExitAppFragment;
import com.quavotia.randomchat.models.Mail;
import com.quavotia.randomchat.network.request.UserUpdateRequest;
import com.quavotia.randomchat.network.response.UserResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The home, and its navigation through AdManager.showInterAd2. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Signed-in user from setUp; its userId keys the server calls, and its numeric id is the
     * recipient of the seeded mail.
     */
    private UserResponse me;

    @Before
    public void setUp() throws Exception {
        reset();
        me = signInUser("Ann", "f", "40");
    }

    @Test
    public void headerShowsUserAndFollowsTheServer() throws Exception {
        // Kept as a controller rather than launched through the helper, so this same instance can
        // later be paused and resumed to make it reload.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        TextView coins = header.findViewById(R.id.tv_coins);
        assertEquals("Ann", ((TextView) header.findViewById(R.id.tv_username)).getText().toString());
        assertEquals("40", coins.getText().toString());
        // The drawer avatar loads asynchronously, so the test idles until a drawable is set before
        // checking the remaining header state.
        idleUntil(() -> ((ImageView) header.findViewById(R.id.profile_image_drawer)).getDrawable() != null);
        // Position 2 is the third tab, which the home selects on open.
        assertEquals(2, ((TabLayout) main.findViewById(R.id.tabs)).getSelectedTabPosition());
        assertEquals(View.GONE, header.findViewById(R.id.notify_friend).getVisibility());
        assertEquals(View.GONE, header.findViewById(R.id.notify_mail).getVisibility());

        String uid = me.getUserId();
        // Raises the coins from 40 to 55 on the server only; the header captured above still shows
        // 40 until the resume below makes the home fetch again.
        service().createUpdateUser(uid, new UserUpdateRequest("f", "Ann", "null", "d", false, false, false, 1, "55"), 1).execute();
        createUser("bob-uid", "Bob", "m", "0", false);
        // A follow request from Bob and an unread mail with id 7, addressed to Ann's numeric id,
        // should each light their own header dot.
        service().profileFollowActionRequest("bob-uid", uid).execute();
        service().saveMail("bob-uid", new Mail("7", String.valueOf(me.getId()), "hi", "2")).execute();
        // Pausing and resuming the same controller triggers the refresh, and the views captured
        // earlier stay valid because the activity is not recreated.
        controller.pause().resume();
        idleUntil(() -> coins.getText().toString().equals("55")
                && header.findViewById(R.id.notify_friend).getVisibility() == View.VISIBLE
                && header.findViewById(R.id.notify_mail).getVisibility() == View.VISIBLE);
        // The app-bar counter appends the _c string resource to the coin value, so 55 shows as
        // "55" followed by that suffix.
        assertEquals("55" + main.getString(R.string._c), ((TextView) main.findViewById(R.id.tv_appCoins)).getText().toString());

        // With the mail read and the request still open, the app-bar dot stays, whichever answer came last.
        service().mailReadUpdate("bob-uid", "7").execute();
        controller.pause().resume();
        // Marking mail 7 read hides the header mail dot after the next resume, while Bob's follow
        // request stays open.
        idleUntil(() -> header.findViewById(R.id.notify_mail).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.notify_friend_app_bar).getVisibility());
    }

    @Test
    public void drawerItemsAndCoinCardOpenTheirScreens() {
        MainActivity main = launch(MainActivity.class, null);
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        int[] items = {R.id.tv_findfriends, R.id.tv_mailbox, R.id.tv_friendlist, R.id.tv_matchinghistory, R.id.tv_setting, R.id.tv_referfriend, R.id.editProfileLayout};
        Class<?>[] screens = {SearchUsersActivity.class, UserMailActivity.class, FriendsActivity.class, UserMatchingHistoryActivity.class, SettingsActivity.class, ReferActivity.class, ProfileActivity.class};
        // AdManager.adCounter is static, so the test compares against its value at this point
        // rather than against zero.
        int counter = AdManager.adCounter;
        for (int i = 0; i < items.length; i++) {
            header.findViewById(items[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted(main).getComponent().getClassName());
        }
        // Each of the seven drawer clicks advances the counter by exactly one.
        assertEquals(counter + items.length, AdManager.adCounter);
        main.findViewById(R.id.coin_card).performClick();
        assertEquals(BuyCoinActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void backAsksBeforeLeaving() {
        MainActivity main = launch(MainActivity.class, null);
        main.onBackPressed();
        // The exit sheet is added asynchronously, so the test idles until the fragment manager
        // holds it under the ModalBottomSheet tag.
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("ModalBottomSheet") != null);
        ExitAppFragment sheet = (ExitAppFragment) main.getSupportFragmentManager().findFragmentByTag("ModalBottomSheet");
        sheet.getView().findViewById(R.id.btnNo).performClick();
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("ModalBottomSheet") == null);
        // No dismisses the sheet and leaves the home running.
        assertFalse(main.isFinishing());

        main.onBackPressed();
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("ModalBottomSheet") != null);
        main.getSupportFragmentManager().findFragmentByTag("ModalBottomSheet").getView().findViewById(R.id.btnYes).performClick();
        // Yes finishes the home at once, with no further idling needed.
        assertTrue(main.isFinishing());
    }
}
