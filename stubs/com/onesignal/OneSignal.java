/*
 * Stand-in for the OneSignal SDK (the served one calls its servers at once; see README): a device
 * state with a player id that stays the same for the process, and the push switch.
 */
package com.onesignal;

import java.util.UUID;

public class OneSignal {
    private static final String USER_ID = UUID.randomUUID().toString();
    private static volatile boolean sPushDisabled;

    public static OSDeviceState getDeviceState() {
        return new OSDeviceState(USER_ID, sPushDisabled);
    }

    public static void disablePush(boolean disable) {
        sPushDisabled = disable;
    }
}
