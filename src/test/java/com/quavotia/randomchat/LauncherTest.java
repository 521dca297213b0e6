/*
 * Covers the two launcher routes. A new sign-in stores its uid as the api key and opens the
 * profile form. The form refuses an empty name and an unticked terms box and creates nothing on
 * the server until both are set; then it stores and uploads the user and opens the main screen. A
 * stored user goes straight to the personal chats.
 */
package com.quavotia.randomchat;

import static com.quavotia.randomchat.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.firebase.auth.FirebaseAuth;
import com.quavotia.randomchat.Utils.Helper;
import com.quavotia.randomchat.Utils.SharedPreferenceUtil;
import com.quavotia.randomchat.network.response.UserResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The start signs in, the profile is completed, and a stored user lands on the personal chats. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Before
    public void setUp() {
        reset();
    }

    @Test
    public void newUserCompletesProfileThenReachesHome() throws Exception {
        LauncherActivity launcher = launch(LauncherActivity.class, null);
        // Sign-in answers later, so the test waits until the launcher has started its next screen.
        idleUntil(() -> org.robolectric.Shadows.shadowOf(launcher).peekNextStartedActivity() != null);
        Intent next = nextStarted(launcher);
        assertEquals(CompleteProfileActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferenceUtil preferences = new SharedPreferenceUtil(launcher);
        String uid = preferences.getStringPreference("api key", null);
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), uid);

        CompleteProfileActivity screen = launch(CompleteProfileActivity.class, next);
        EditText name = screen.findViewById(R.id.et_name);
        screen.findViewById(R.id.btnContinue).performClick();
        // An empty name is flagged on the field with the required text.
        assertEquals(screen.getString(R.string.required), String.valueOf(name.getError()));

        name.setText("Ann");
        ((Spinner) screen.findViewById(R.id.spinner2)).setSelection(1);
        // Spinner position 1 is what is stored as gender f below.
        screen.findViewById(R.id.btnContinue).performClick();
        assertEquals(screen.getString(R.string.acpt_tos), ShadowToast.getTextOfLatestToast());
        // The terms refusal happens before any upload, so the profile lookup still fails.
        assertFalse(service().getProfile(uid, uid).execute().isSuccessful());

        ((CheckBox) screen.findViewById(R.id.cb_tos)).setChecked(true);
        screen.findViewById(R.id.btnContinue).performClick();
        // The upload answers later, so the test waits for the next screen before checking it.
        idleUntil(() -> org.robolectric.Shadows.shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        UserResponse stored = Helper.getLoggedInUser(preferences);
        assertEquals("Ann", stored.getName());
        assertEquals("f", stored.getGender());
        // The server copy carries the same name as the stored one.
        assertEquals("Ann", service().getProfile(uid, uid).execute().body().getName());
    }

    @Test
    public void storedUserLandsOnPersonalChats() throws Exception {
        signInUser("Bob", "m", "30");
        LauncherActivity launcher = launch(LauncherActivity.class, null);
        // No wait is used here: a stored user is expected to be routed at once.
        assertEquals(ShowPersonalChatsActivity.class.getName(), nextStarted(launcher).getComponent().getClassName());
    }
}
