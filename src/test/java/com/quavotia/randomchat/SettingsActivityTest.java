/*
 * Checks that the settings screen persists its two switches. Both start checked; one click on each
 * must leave SessionManager reporting both off. A reopened screen must show the stored off state.
 * Turning notifications back on there must change only that setting.
 */
package com.quavotia.randomchat;

import static com.quavotia.randomchat.TestSupport.*;
import static org.junit.Assert.*;

import androidx.appcompat.widget.SwitchCompat;

import com.quavotia.randomchat.managers.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Both switches are stored and shown again on reopening. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void switchesKeepTheirState() {
        SettingsActivity settings = launch(SettingsActivity.class, null);
        SwitchCompat notifications = settings.findViewById(R.id.switchNotification);
        SwitchCompat sendKey = settings.findViewById(R.id.switchSendKey);
        // Both switches are expected to start checked, since no value has been stored yet in this
        // test.
        assertTrue(notifications.isChecked() && sendKey.isChecked());
        notifications.performClick();
        sendKey.performClick();
        // A separate SessionManager reads what the switch clicks stored, not the activity's own
        // state.
        SessionManager session = new SessionManager(settings);
        assertFalse(session.isNotificationOn() || session.isSendKeyOn());

        SettingsActivity reopened = launch(SettingsActivity.class, null);
        SwitchCompat notificationsAgain = reopened.findViewById(R.id.switchNotification);
        assertFalse(notificationsAgain.isChecked());
        assertFalse(((SwitchCompat) reopened.findViewById(R.id.switchSendKey)).isChecked());
        notificationsAgain.performClick();
        // The session built before reopening sees the new value, so the test expects the switch to
        // write to storage that is read on each call.
        assertTrue(session.isNotificationOn());
        assertFalse(session.isSendKeyOn());
    }
}
