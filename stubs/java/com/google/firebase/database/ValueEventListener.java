/* Replacement for the Firebase realtime database client: told by Store of the value of a query. */
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
