// Stand-in for the Firebase Realtime Database: a location with optional orderByChild + equalTo and
// limitToLast, and its value and child listeners.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Each modifier returns a changed copy; equalTo accepts only a boolean here, while Firebase's
 * Query also has String and double forms.
 */
public class Query {
    final List<String> path;
    List<String> orderBy = Collections.emptyList();
    Object equalTo;
    int limit;

    Query(List<String> path) {
        this.path = Collections.unmodifiableList(path);
    }

    /**
     * A limit of zero or less means no limit here, whereas Firebase throws
     * IllegalArgumentException for it.
     */
    public Query limitToLast(int limit) {
        Query q = copy();
        q.limit = limit;
        return q;
    }

    public Query orderByChild(String path) {
        Query q = copy();
        q.orderBy = append(new ArrayList<>(), path);
        return q;
    }

    /** Keeps only the children whose orderByChild value equals {@code value}. */
    public Query equalTo(boolean value) {
        Query q = copy();
        q.equalTo = value;
        return q;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.listen(new FirebaseDatabase.Registration(this, listener, null), false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        FirebaseDatabase.listen(new FirebaseDatabase.Registration(this, listener, null), true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        FirebaseDatabase.listen(new FirebaseDatabase.Registration(this, null, listener), false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.unlisten(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        FirebaseDatabase.unlisten(listener);
    }

    DataSnapshot childSnapshot(String key, Object value) {
        List<String> childPath = new ArrayList<>(path);
        childPath.add(key);
        return new DataSnapshot(childPath, value);
    }

    /** Adds the segments of a "/"-separated path. */
    static List<String> append(List<String> segments, String path) {
        for (String s : path.split("/")) {
            if (!s.isEmpty()) segments.add(s);
        }
        return segments;
    }

    private Query copy() {
        Query q = new Query(path);
        q.orderBy = orderBy;
        q.equalTo = equalTo;
        q.limit = limit;
        return q;
    }
}
