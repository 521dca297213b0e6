/*
 * Wraps the app's single private preferences file, named after the package, with a string getter
 * and string and boolean setters.
 */
package com.quavotia.randomchat.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key-value preferences ("api key", the stored user, "mailbox", ...).
 */
public class SharedPreferenceUtil {
    private final SharedPreferences pref;

    public SharedPreferenceUtil(Context context) {
        // Every instance opens the same file, so a value written through one instance is seen by
        // all of them.
        pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public String getStringPreference(String key, String defaultValue) {
        return pref.getString(key, defaultValue);
    }

    public void setStringPreference(String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so a read right
        // after this already sees the new value.
        pref.edit().putString(key, value).apply();
    }

    public void setBooleanPreference(String key, boolean value) {
        pref.edit().putBoolean(key, value).apply();
    }
}
