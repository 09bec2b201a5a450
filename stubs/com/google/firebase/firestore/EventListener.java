// Stand-in for the Firebase SDK's Cloud Firestore: the listener of a query of the in-memory store.
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
