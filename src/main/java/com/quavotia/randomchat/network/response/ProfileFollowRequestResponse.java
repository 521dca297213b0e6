/*
 * Holds only the success code of a follow-request call, with no getter to read it.
 */
package com.quavotia.randomchat.network.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProfileFollowRequestResponse {
    @SerializedName("success")
    @Expose
    private int success;

}
