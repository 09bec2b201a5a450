// Stand-in for the Firebase SDK's Cloud Firestore: a failed operation of the in-memory store.
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
    public FirebaseFirestoreException(String message) {
        super(message);
    }
}
