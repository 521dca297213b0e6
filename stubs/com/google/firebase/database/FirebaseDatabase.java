// Stand-in for the Firebase Realtime Database: one in-memory JSON tree (maps, String, Long, Double,
// Boolean) shared by every client in the process, as the real service is shared by devices.
// Listener calls are posted to the main looper with a snapshot taken at the time of the change.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    static final Gson GSON = new Gson();
    /** Firebase key order: integer-like keys numerically first, then the others as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = intKey(a), y = intKey(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null || y != null) return x != null ? -1 : 1;
        return a.compareTo(b);
    };
    private static final Object NONE = new Object();
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private static final List<Registration> registrations = new ArrayList<>();
    private static TreeMap<String, Object> root = new TreeMap<>(KEY_ORDER);
    private static long pushCount;

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(new ArrayList<>());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    // Clears the tree and every listener (tests start from an empty database)
    public static synchronized void reset() {
        root = new TreeMap<>(KEY_ORDER);
        for (Registration r : registrations) r.active = false;
        registrations.clear();
    }

    static final class Registration {
        final Query query;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        Object last = NONE;
        volatile boolean active = true;

        Registration(Query query, ValueEventListener valueListener, ChildEventListener childListener) {
            this.query = query;
            this.valueListener = valueListener;
            this.childListener = childListener;
        }
    }

    static synchronized void listen(Registration r, boolean once) {
        if (!once) registrations.add(r);
        fire(r, view(r.query));
    }

    /** Removes every registration of the (value or child) listener. */
    static synchronized void unlisten(Object listener) {
        for (Registration r : new ArrayList<>(registrations)) {
            if (r.valueListener == listener || r.childListener == listener) {
                r.active = false;
                registrations.remove(r);
            }
        }
    }

    static synchronized void write(List<String> path, Object value) {
        Object v = normalize(value);
        if (path.isEmpty()) {
            root = v instanceof TreeMap ? cast(v) : new TreeMap<>(KEY_ORDER);
        } else {
            // chain.get(i) is the map at depth i; it sits in chain.get(i - 1) under path.get(i - 1).
            List<TreeMap<String, Object>> chain = new ArrayList<>();
            TreeMap<String, Object> node = root;
            for (int i = 0; node != null && i < path.size() - 1; i++) {
                chain.add(node);
                Object next = node.get(path.get(i));
                if (!(next instanceof TreeMap) && v != null) {
                    next = new TreeMap<String, Object>(KEY_ORDER);
                    node.put(path.get(i), next);
                }
                node = next instanceof TreeMap ? cast(next) : null;
            }
            if (node == null) return;
            String last = path.get(path.size() - 1);
            if (v == null) node.remove(last); else node.put(last, v);
            chain.add(node);
            for (int i = chain.size() - 1; i > 0 && chain.get(i).isEmpty(); i--) {
                chain.get(i - 1).remove(path.get(i - 1));
            }
        }
        for (Registration r : registrations) {
            List<String> p = r.query.path;
            int n = Math.min(p.size(), path.size());
            if (p.subList(0, n).equals(path.subList(0, n))) fire(r, view(r.query));
        }
    }

    /** Posts the events that take a registration from its last seen state to {@code now}. */
    private static void fire(Registration r, Object now) {
        Object before = r.last;
        r.last = now;
        if (r.valueListener != null) {
            if (before == NONE || !Objects.equals(before, now)) {
                DataSnapshot s = new DataSnapshot(r.query.path, now);
                post(r, () -> r.valueListener.onDataChange(s));
            }
            return;
        }
        Map<String, Object> old = before instanceof Map ? cast(before) : Collections.emptyMap();
        Map<String, Object> children = now instanceof Map ? cast(now) : Collections.emptyMap();
        for (Map.Entry<String, Object> e : old.entrySet()) {
            if (!children.containsKey(e.getKey())) {
                DataSnapshot s = r.query.childSnapshot(e.getKey(), e.getValue());
                post(r, () -> r.childListener.onChildRemoved(s));
            }
        }
        String previous = null;
        for (Map.Entry<String, Object> e : children.entrySet()) {
            DataSnapshot s = r.query.childSnapshot(e.getKey(), e.getValue());
            String p = previous;
            if (!old.containsKey(e.getKey())) {
                post(r, () -> r.childListener.onChildAdded(s, p));
            } else if (!Objects.equals(old.get(e.getKey()), e.getValue())) {
                post(r, () -> r.childListener.onChildChanged(s, p));
            }
            previous = e.getKey();
        }
    }

    private static void post(Registration r, Runnable call) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (r.active) call.run();
        });
    }

    /** A copy of the data a query sees now: the node, or its children filtered and limited. */
    private static Object view(Query q) {
        Object node = copy(walk(root, q.path));
        if (!(node instanceof TreeMap) || (q.equalTo == null && q.limit == 0)) return node;
        TreeMap<String, Object> children = cast(node);
        if (q.equalTo != null) {
            children.values().removeIf(c -> !q.equalTo.equals(walk(c, q.orderBy)));
        }
        while (q.limit > 0 && children.size() > q.limit) children.pollFirstEntry();
        return children.isEmpty() ? null : children;
    }

    static Object walk(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /** A deep copy (maps in key order); empty maps become null as in Firebase. */
    static Object copy(Object node) {
        if (!(node instanceof Map)) return node;
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) map.put((String) e.getKey(), copy(e.getValue()));
        return map.isEmpty() ? null : map;
    }

    /** Turns a written value (primitive, map, list or POJO) into tree nodes; null means absent. */
    private static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Number) return number((Number) value);
        return fromJson(GSON.toJsonTree(value));
    }

    private static Object fromJson(JsonElement e) {
        if (e.isJsonNull()) return null;
        if (e.isJsonPrimitive()) {
            JsonPrimitive p = e.getAsJsonPrimitive();
            return p.isBoolean() ? (Object) p.getAsBoolean() : p.isNumber() ? number(p.getAsNumber()) : p.getAsString();
        }
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (e.isJsonArray()) {
            for (int i = 0; i < e.getAsJsonArray().size(); i++) {
                Object child = fromJson(e.getAsJsonArray().get(i));
                if (child != null) map.put(String.valueOf(i), child);
            }
        } else {
            for (Map.Entry<String, JsonElement> c : e.getAsJsonObject().entrySet()) {
                Object child = fromJson(c.getValue());
                if (child != null) map.put(c.getKey(), child);
            }
        }
        return map.isEmpty() ? null : map;
    }

    /** Integral numbers are stored as Long, the others as Double. */
    private static Object number(Number n) {
        if (!(n instanceof Double || n instanceof Float || n instanceof BigDecimal)) return n.longValue();
        double d = n.doubleValue();
        return d == Math.rint(d) && Math.abs(d) < 9e18 ? (Object) (long) d : (Object) d;
    }

    private static Integer intKey(String key) {
        if (!key.matches("0|-?[1-9][0-9]{0,9}")) return null;
        long v = Long.parseLong(key);
        return v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE ? (int) v : null;
    }

    /** A push id: the time, then a counter, so that keys sort in the order they were made. */
    static synchronized String pushKey() {
        return String.format(Locale.US, "-%013d%06d", System.currentTimeMillis(), ++pushCount);
    }

    @SuppressWarnings("unchecked")
    private static <T> T cast(Object o) {
        return (T) o;
    }
}
