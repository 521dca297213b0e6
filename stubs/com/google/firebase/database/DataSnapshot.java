// Stand-in for the Firebase Realtime Database: an immutable copy of the data at a location.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final List<String> path;
    private final Object value;

    DataSnapshot(List<String> path, Object value) {
        this.path = path;
        this.value = value;
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public boolean exists() {
        return value != null;
    }

    /** String, Long, Double, Boolean or a Map of children in key order; null if absent. */
    public Object getValue() {
        return FirebaseDatabase.copy(value);
    }

    /** The value mapped onto {@code type} (a model's fields by name, or a String, Long, ...). */
    public <T> T getValue(Class<T> type) {
        return value == null ? null : FirebaseDatabase.GSON.fromJson(FirebaseDatabase.GSON.toJsonTree(value), type);
    }

    public DataSnapshot child(String path) {
        List<String> segments = Query.append(new ArrayList<>(), path);
        List<String> childPath = new ArrayList<>(this.path);
        childPath.addAll(segments);
        return new DataSnapshot(childPath, FirebaseDatabase.walk(value, segments));
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public boolean hasChildren() {
        return getChildrenCount() > 0;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    /** The children in key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                List<String> childPath = new ArrayList<>(path);
                childPath.add((String) e.getKey());
                children.add(new DataSnapshot(childPath, e.getValue()));
            }
        }
        return children;
    }
}
