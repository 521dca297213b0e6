/*
 * Checks profile editing. ProfileActivity loads the signed-in user's name, rejects a blank name
 * with a toast, and on Continue saves to both the server and local preferences before starting the
 * home. The home intent carries CLEAR_TOP without SINGLE_TOP. The second test launches that intent
 * and expects the new home to show the new name.
 */
package com.quavotia.randomchat;

import static com.quavotia.randomchat.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import com.quavotia.randomchat.Utils.Helper;
import com.quavotia.randomchat.Utils.SharedPreferenceUtil;
import com.quavotia.randomchat.network.response.UserResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Editing the profile; the return home goes through Screens.showClearTopScreen. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    @Before
    public void setUp() {
        reset();
    }

    @Test
    public void editsNameAndGenderThenReturnsHome() throws Exception {
        UserResponse me = signInUser("Ann", "f", "40");
        ProfileActivity screen = launch(ProfileActivity.class, null);
        EditText name = screen.findViewById(R.id.et_name);
        assertEquals("Ann", name.getText().toString());

        // Two spaces are rejected like an empty name, so the name is trimmed before the empty
        // check.
        name.setText("  ");
        screen.findViewById(R.id.btnContinue).performClick();
        assertEquals(screen.getString(R.string.enter_your_name), ShadowToast.getTextOfLatestToast());

        name.setText("Anna");
        ((Spinner) screen.findViewById(R.id.spinner2)).setSelection(0);
        // Idling lets the spinner's selection callback run before Continue reads the choice.
        shadowOf(screen.getMainLooper()).idle();
        screen.findViewById(R.id.btnContinue).performClick();
        // Saving goes through the server first, so the home is started only after that answer
        // arrives.
        idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent home = nextStarted(screen);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(0, home.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP); // a fresh home, not the old one
        UserResponse stored = Helper.getLoggedInUser(new SharedPreferenceUtil(screen));
        assertEquals("Anna", stored.getName());
        assertEquals("m", stored.getGender());
        // Coins are left as they were, still 40, after the edit.
        assertEquals("40", stored.getCoins());
        // The server copy also carries the new name, not only local preferences.
        assertEquals("Anna", service().getProfile(me.getUserId(), me.getUserId()).execute().body().getName());
    }

    @Test
    public void nameOnlyEditKeepsGenderAndHomeShowsTheNewName() throws Exception {
        signInUser("Ann", "f", "40");
        ProfileActivity screen = launch(ProfileActivity.class, null);
        ((EditText) screen.findViewById(R.id.et_name)).setText("Anna");
        shadowOf(screen.getMainLooper()).idle();
        screen.findViewById(R.id.btnContinue).performClick();
        idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // Without a touch to the spinner, the stored gender stays f, so the spinner's initial
        // selection does not overwrite it.
        assertEquals("f", Helper.getLoggedInUser(new SharedPreferenceUtil(screen)).getGender());
        // Launching the returned intent builds a fresh home, whose header reads the updated stored
        // user.
        MainActivity home = launch(MainActivity.class, nextStarted(screen));
        View header = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Anna", ((TextView) header.findViewById(R.id.tv_username)).getText().toString());
    }
}
