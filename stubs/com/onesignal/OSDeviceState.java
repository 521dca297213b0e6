/*
 * Stand-in for the OneSignal device state: a snapshot taken by OneSignal.getDeviceState().
 */
package com.onesignal;

public class OSDeviceState {
    private final String mUserId;
    private final boolean mPushDisabled;

    OSDeviceState(String userId, boolean pushDisabled) {
        mUserId = userId;
        mPushDisabled = pushDisabled;
    }

    public String getUserId() {
        return mUserId;
    }

    public boolean isPushDisabled() {
        return mPushDisabled;
    }
}
