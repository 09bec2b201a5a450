// Stand-in for the Firebase SDK's Cloud Firestore: a collection of the in-memory store.
package com.google.firebase.firestore;

import com.google.firebase.StandIns;

import java.util.Collections;

public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path, Collections.emptyList(), null, Direction.ASCENDING, 0);
    }

    /** A new document with a new unique id; nothing is written until it is set. */
    public DocumentReference document() {
        return document(StandIns.newId(20));
    }

    public DocumentReference document(String id) {
        return new DocumentReference(firestore, path, id);
    }
}
