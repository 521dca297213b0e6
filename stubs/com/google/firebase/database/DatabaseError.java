// Stand-in for the Firebase Realtime Database: an error passed to onCancelled (the stand-in never
// cancels a listener, so none is made).
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() {
    }
}
