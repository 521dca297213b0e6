/*
 * Stores two on/off user settings, notifications and the Enter-to-send key, in one private
 * SharedPreferences file; each setter writes asynchronously with apply().
 */
package com.quavotia.randomchat.managers;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {
    private static final String PREF_NAME = "RandomChat";
    private static final String KEY_ON_OFF_NOTIFICATION = "onOffNotification";
    private static final String KEY_ON_OFF_ENTER_SEND = "onOffSendKey";
    private final SharedPreferences pref;


    public SessionManager(final Context context){
        // The file name is the package name followed by the fixed suffix, which keeps it apart
        // from other preference files of the app.
        pref = context.getSharedPreferences(context.getPackageName() + PREF_NAME, Context.MODE_PRIVATE);
    }

    public void setOnOffNotification(final boolean value){
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_ON_OFF_NOTIFICATION, value);
        editor.apply();
    }

    public boolean isNotificationOn() {
        // Both getters return true when the key was never written or after clearAll.
        return pref.getBoolean(KEY_ON_OFF_NOTIFICATION, true);
    }

    public void setOnOffSendKey(final boolean value){
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_ON_OFF_ENTER_SEND, value);
        editor.apply();
    }

    public boolean isSendKeyOn() {
        return pref.getBoolean(KEY_ON_OFF_ENTER_SEND, true);
    }

    /**
     * Removes every key in this file, so both settings fall back to their true defaults.
     */
    public void clearAll(){
        final SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.apply();
    }

}
