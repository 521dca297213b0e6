/*
 * Saves the logged-in user and reads it back by converting it to and from JSON with Gson under one
 * preference key.
 */
package com.quavotia.randomchat.Utils;

import com.google.gson.Gson;
import com.quavotia.randomchat.network.response.UserResponse;

/**
 * Keeps the logged-in user as JSON in the preferences.
 */
public class Helper {
    private static final String USER = "logged in user";

    public static UserResponse getLoggedInUser(SharedPreferenceUtil sharedPreferenceUtil) {
        String json = sharedPreferenceUtil.getStringPreference(USER, null);
        // When nothing has been stored yet, the caller gets null instead of a parsed user.
        return json == null ? null : new Gson().fromJson(json, UserResponse.class);
    }

    public static void setLoggedInUser(SharedPreferenceUtil sharedPreferenceUtil, UserResponse user) {
        sharedPreferenceUtil.setStringPreference(USER, new Gson().toJson(user));
    }
}
