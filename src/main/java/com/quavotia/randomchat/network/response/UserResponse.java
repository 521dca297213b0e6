/*
 * Gson model of a user record read from the keys id, user_id, name, gender, coins and image. The
 * two ids have getters only, while name, gender, coins and image can be replaced in place after
 * parsing.
 */
package com.quavotia.randomchat.network.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A user as the server stores it: id is assigned by the server, user_id is the signed-in uid.
 */
public class UserResponse {
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("user_id")
    @Expose
    private String user_id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("gender")
    @Expose
    private String gender;
    /**
     * Coins arrive as a string, so any arithmetic on the balance needs parsing first.
     */
    @SerializedName("coins")
    @Expose
    private String coins;
    @SerializedName("image")
    @Expose
    private String image;

    public Integer getId() {
        return id;
    }

    public String getUserId() {
        return user_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getCoins() {
        return coins;
    }

    public void setCoins(String coins) {
        this.coins = coins;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

}
