package com.quavotia.randomchat;

import static com.quavotia.randomchat.TestSupport.*;
import static org.junit.Assert.*;

import androidx.appcompat.widget.SwitchCompat;

import com.onesignal.OneSignal;
import com.quavotia.randomchat.managers.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J14: both switches are stored, shown again on reopening, and the notification one drives push. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void switchesKeepTheirStateAndDrivePush() {
        SettingsActivity settings = launch(SettingsActivity.class, null);
        SwitchCompat notifications = settings.findViewById(R.id.switchNotification);
        SwitchCompat sendKey = settings.findViewById(R.id.switchSendKey);
        assertTrue(notifications.isChecked() && sendKey.isChecked());
        notifications.performClick();
        sendKey.performClick();
        assertTrue(OneSignal.getDeviceState().isPushDisabled());
        SessionManager session = new SessionManager(settings);
        assertFalse(session.isNotificationOn() || session.isSendKeyOn());

        SettingsActivity reopened = launch(SettingsActivity.class, null);
        SwitchCompat notificationsAgain = reopened.findViewById(R.id.switchNotification);
        assertFalse(notificationsAgain.isChecked());
        assertFalse(((SwitchCompat) reopened.findViewById(R.id.switchSendKey)).isChecked());
        notificationsAgain.performClick();
        assertFalse(OneSignal.getDeviceState().isPushDisabled());
        assertTrue(session.isNotificationOn());
        assertFalse(session.isSendKeyOn());
    }
}
