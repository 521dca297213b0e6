// Stand-in for the Firebase Realtime Database: an error passed to onCancelled (the stand-in never
// cancels a listener, so none is made).
package com.google.firebase.database;

public class DatabaseError {
    private final int code;
    private final String message;

    DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
