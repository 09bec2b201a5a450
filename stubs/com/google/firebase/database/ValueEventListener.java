// Stand-in for the Firebase SDK's Realtime Database: the listener of a read of the in-memory tree.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
