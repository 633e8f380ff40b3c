/*
 * Replacement for the Firebase realtime database client: a place in the in-memory database of Store.
 * Only the members that the app and FirebaseUI 2.1.0 call.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(String path) {
        super(path, null, null);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(join(path, pathString));
    }

    /** Merges the keys into this node (a null value removes its key) and tells the listeners. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Store.update(path, update);
        return Tasks.forResult(null);
    }
}
