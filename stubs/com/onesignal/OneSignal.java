/*
 * Stand-in for the OneSignal SDK (the served one calls its servers at once; see README): a device
 * state with a player id that stays the same for the process. No push is sent here, so the push
 * switch changes nothing.
 */
package com.onesignal;

import java.util.UUID;

public class OneSignal {
    private static final String USER_ID = UUID.randomUUID().toString();

    public static OSDeviceState getDeviceState() {
        return new OSDeviceState(USER_ID);
    }

    public static void disablePush(boolean disable) {
    }
}
