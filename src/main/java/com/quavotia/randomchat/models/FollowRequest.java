/*
 * Gson fills the request id and the requesting user from the JSON keys id and requested_by. The
 * two getters only read them back, because nothing here sets them.
 */
package com.quavotia.randomchat.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quavotia.randomchat.network.response.UserResponse;

/**
 * A pending follow request and the user who sent it.
 */
public class FollowRequest {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("requested_by")
    @Expose
    private UserResponse requested_by;

    public String getId() {
        return id;
    }

    public UserResponse getRequested_by() {
        return requested_by;
    }

}
