package com.quavotia.randomchat.models;

/**
 * A chat partner in the recent-chats list: the partner's id and an optional status line.
 */
public class User {
    private String id;
    private String about;

    public User(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getAbout() {
        return about;
    }
}
