/*
 * Replacement for the Firebase realtime database client: a query over the in-memory database of Store.
 * Only the members that the app and FirebaseUI 2.1.0 call.
 */
package com.google.firebase.database;

public class Query {
    final String path;
    final String orderBy;
    final Object equalTo;

    Query(String path, String orderBy, Object equalTo) {
        this.path = path;
        this.orderBy = orderBy;
        this.equalTo = equalTo;
    }

    static String join(String path, String child) {
        String joined = path.isEmpty() ? child : path + "/" + child;
        return joined.replaceAll("/+", "/").replaceAll("^/|/$", "");
    }

    public Query orderByChild(String key) {
        return new Query(path, key, null);
    }

    public Query equalTo(String value) {
        return new Query(path, orderBy, value);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        Store.listen(this, listener, false);
        return listener;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Store.listen(this, listener, true);
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        Store.stopListening(listener, false);
    }

    public void removeEventListener(ValueEventListener listener) {
        Store.stopListening(listener, true);
    }
}
