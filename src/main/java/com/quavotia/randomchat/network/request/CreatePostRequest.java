/*
 * Request body for creating a post; one constructor sets type and match target, the other text,
 * recipient and type, leaving the remaining fields null.
 */
package com.quavotia.randomchat.network.request;

public class CreatePostRequest {
    private String type, send_to, matched_with, text;

    public CreatePostRequest(String type, String matched_with) {
        this.type = type;
        this.matched_with = matched_with;
    }

    public CreatePostRequest(String text, String send_to, String type) {
        this.text = text;
        this.send_to = send_to;
        this.type = type;
    }
}
