/*
 * Stand-in for the OneSignal device state: a snapshot taken by OneSignal.getDeviceState().
 */
package com.onesignal;

public class OSDeviceState {
    private final String mUserId;

    OSDeviceState(String userId) {
        mUserId = userId;
    }

    public String getUserId() {
        return mUserId;
    }
}
