// Stand-in for the Firebase SDK's Realtime Database: a cancelled read. The in-memory tree cancels none.
package com.google.firebase.database;

public class DatabaseError {
    public DatabaseException toException() {
        return new DatabaseException("The read was cancelled");
    }
}
