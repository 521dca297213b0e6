/*
 * Answer to a follow or request-review call: an integer success code and whether the caller now
 * follows the profile.
 */
package com.quavotia.randomchat.network.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProfileFollowResponse {
    @SerializedName("success")
    @Expose
    private int success;
    @SerializedName("followed")
    @Expose
    private boolean followed;

    public int getSuccess() {
        return success;
    }

    public boolean isFollowed() {
        return followed;
    }

}
