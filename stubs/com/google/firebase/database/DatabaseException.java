// Stand-in for the Firebase SDK's Realtime Database: the error of a cancelled read.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}
