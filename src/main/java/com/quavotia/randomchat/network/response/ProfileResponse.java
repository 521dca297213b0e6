/*
 * Adds to the stored user three integer flags that describe the caller's relation to it, read from
 * is_following, is_follow_requested and is_private. Only is_following can be changed after
 * parsing, through its setter.
 */
package com.quavotia.randomchat.network.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A user as seen by the caller: the flags are 1 or 0.
 */
public class ProfileResponse extends UserResponse {
    @SerializedName("is_following")
    @Expose
    private int is_following;
    @SerializedName("is_follow_requested")
    @Expose
    private int is_follow_requested;
    @SerializedName("is_private")
    @Expose
    private int is_private;

    public int getIs_following() {
        return is_following;
    }

    public void setIs_following(int is_following) {
        this.is_following = is_following;
    }

    public int getIs_follow_requested() {
        return is_follow_requested;
    }

    public int getIs_private() {
        return is_private;
    }

}
