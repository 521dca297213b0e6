package com.quavotia.randomchat.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quavotia.randomchat.network.response.UserResponse;

/**
 * An activity entry: type "follow" (user_profile_id is the follower, follow_request is null) or
 * "follow_request" (user_profile_id is the requester, follow_request the pending request).
 */
public class Activity {
    @SerializedName("user_profile_id")
    @Expose
    private UserResponse user_profile_id;
    @SerializedName("follow_request")
    @Expose
    private FollowRequest follow_request;

    public UserResponse getUser_profile_id() {
        return user_profile_id;
    }

    public FollowRequest getFollowRequest() {
        return follow_request;
    }

}
