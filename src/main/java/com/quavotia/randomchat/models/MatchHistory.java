/*
 * Gson model pairing two profile ids, read from and written to the JSON keys user_profile_id and
 * matched_with_id through its annotated fields.
 */
package com.quavotia.randomchat.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MatchHistory {
    @SerializedName("user_profile_id")
    @Expose
    private String user_profile_id;
    @SerializedName("matched_with_id")
    @Expose
    private String matched_with_id;

    /**
     * Neither id is checked here, so nulls pass through, and Gson leaves null fields out by
     * default when serializing.
     */
    public MatchHistory(String user_profile_id, String matched_with_id) {
        this.user_profile_id = user_profile_id;
        this.matched_with_id = matched_with_id;
    }

    public String getUser_profile_id() {
        return user_profile_id;
    }

    public void setUser_profile_id(String user_profile_id) {
        this.user_profile_id = user_profile_id;
    }

    public String getMatched_with_id() {
        return matched_with_id;
    }

    public void setMatched_with_id(String matched_with_id) {
        this.matched_with_id = matched_with_id;
    }

}
