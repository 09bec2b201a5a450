// Stand-in for the Firebase SDK's Cloud Firestore: a snapshot listener's registration.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    /** Stops the listener; it hears of no later change. */
    void remove();
}
