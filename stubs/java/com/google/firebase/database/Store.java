/*
 * Replacement for the Firebase realtime database client (com.google.firebase.database): the database lives in memory
 * in the app's own process, with no server. Only the members that the app and FirebaseUI 2.1.0 call are here.
 * This class holds the data tree and the listeners, and tells them of each change on the main thread, as Firebase does.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Store {
    private static final TreeMap<String, Object> root = new TreeMap<>();
    private static final List<Registration> registrations = new ArrayList<>();

    private Store() {
    }

    /** A listener on a query, told of its children or of its value, with what it was last told of. */
    private static final class Registration {
        final Query query;
        final Object listener;
        final boolean ofValue;
        Map<String, Object> told;

        Registration(Query query, Object listener, boolean ofValue) {
            this.query = query;
            this.listener = listener;
            this.ofValue = ofValue;
        }
    }

    static synchronized void listen(Query query, Object listener, boolean ofValue) {
        registrations.add(new Registration(query, listener, ofValue));
        post();
    }

    static synchronized void stopListening(Object listener, boolean ofValue) {
        registrations.removeIf(r -> r.listener == listener && r.ofValue == ofValue);
    }

    /** Merges each key of the update (a child name or a path below the node) into the node at path. */
    static synchronized void update(String path, Map<String, Object> update) {
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            set(Query.join(path, entry.getKey()), entry.getValue());
        }
        post();
    }

    private static void set(String path, Object value) {
        String[] keys = path.split("/");
        List<TreeMap<String, Object>> nodes = new ArrayList<>();
        TreeMap<String, Object> node = root;
        for (int i = 0; i < keys.length - 1; i++) {
            nodes.add(node);
            Object child = node.get(keys[i]);
            if (!(child instanceof TreeMap)) {
                if (value == null) {
                    return;
                }
                child = new TreeMap<String, Object>();
                node.put(keys[i], child);
            }
            node = asNode(child);
        }
        if (value == null) {
            node.remove(keys[keys.length - 1]);
            for (int i = nodes.size() - 1; i >= 0 && node.isEmpty(); i--) {
                nodes.get(i).remove(keys[i]);
                node = nodes.get(i);
            }
        } else {
            node.put(keys[keys.length - 1], copy(value));
        }
    }

    @SuppressWarnings("unchecked")
    private static TreeMap<String, Object> asNode(Object value) {
        return (TreeMap<String, Object>) value;
    }

    /** A copy of a value, with each map made a key-ordered node and empty or null children left out. */
    static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        TreeMap<String, Object> node = new TreeMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            Object child = copy(entry.getValue());
            if (child != null && !(child instanceof Map && ((Map<?, ?>) child).isEmpty())) {
                node.put(String.valueOf(entry.getKey()), child);
            }
        }
        return node;
    }

    /** The children of the query's node that pass its filter, copied, in key order. */
    private static Map<String, Object> children(Query query) {
        Object node = root;
        for (String key : query.path.isEmpty() ? new String[0] : query.path.split("/")) {
            node = node instanceof TreeMap ? asNode(node).get(key) : null;
        }
        Map<String, Object> children = new LinkedHashMap<>();
        if (node instanceof TreeMap) {
            for (Map.Entry<String, Object> child : asNode(node).entrySet()) {
                Object value = child.getValue();
                if (query.orderBy == null || query.equalTo == null
                        || value instanceof Map && query.equalTo.equals(((Map<?, ?>) value).get(query.orderBy))) {
                    children.put(child.getKey(), copy(value));
                }
            }
        }
        return children;
    }

    private static void post() {
        new Handler(Looper.getMainLooper()).post(Store::tell);
    }

    /** Tells each listener what changed for its query since it was last told. */
    private static void tell() {
        List<Runnable> events = new ArrayList<>();
        synchronized (Store.class) {
            for (Registration r : registrations) {
                Map<String, Object> now = children(r.query);
                Map<String, Object> before = r.told;
                r.told = now;
                DatabaseReference ref = new DatabaseReference(r.query.path);
                if (r.ofValue) {
                    if (!now.equals(before)) {
                        ValueEventListener listener = (ValueEventListener) r.listener;
                        DataSnapshot snapshot = new DataSnapshot(ref, now.isEmpty() ? null : new TreeMap<>(now));
                        events.add(() -> listener.onDataChange(snapshot));
                    }
                    continue;
                }
                ChildEventListener listener = (ChildEventListener) r.listener;
                Map<String, Object> old = before == null ? new LinkedHashMap<>() : before;
                String previous = null;
                for (Map.Entry<String, Object> child : now.entrySet()) {
                    DataSnapshot snapshot = new DataSnapshot(ref.child(child.getKey()), child.getValue());
                    String after = previous;
                    if (!old.containsKey(child.getKey())) {
                        events.add(() -> listener.onChildAdded(snapshot, after));
                    } else if (!old.get(child.getKey()).equals(child.getValue())) {
                        events.add(() -> listener.onChildChanged(snapshot, after));
                    }
                    previous = child.getKey();
                }
                for (Map.Entry<String, Object> child : old.entrySet()) {
                    if (!now.containsKey(child.getKey())) {
                        DataSnapshot snapshot = new DataSnapshot(ref.child(child.getKey()), child.getValue());
                        events.add(() -> listener.onChildRemoved(snapshot));
                    }
                }
            }
        }
        for (Runnable event : events) {
            event.run();
        }
    }
}
