/*
 * Error body model; its fields stay 0 and null unless a converter fills them.
 */
package com.quavotia.randomchat.network;

public class ApiError {
    private int statusCode;
    private String message;

    public int status() {
        return statusCode;
    }

    public String message() {
        return message;
    }
}
