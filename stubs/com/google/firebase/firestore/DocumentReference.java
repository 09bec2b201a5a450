// Stand-in for the Firebase SDK's Cloud Firestore: a document of the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String collectionPath;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String collectionPath, String id) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(firestore, collectionPath + "/" + id + "/" + name);
    }

    /** Writes the whole map of fields. Each write stores a new map, so snapshots keep what they saw. */
    @SuppressWarnings("unchecked")
    public Task<Void> set(Object data) {
        // Takes only a Map here; Firestore also accepts an object, mapping its fields.
        firestore.documents(collectionPath).put(id, new HashMap<>((Map<String, Object>) data));
        firestore.changed(collectionPath);
        return Tasks.forResult(null);
    }

    public Task<Void> update(Map<String, Object> fields) {
        Map<String, Object> document = firestore.documents(collectionPath).get(id);
        if (document == null) {
            return Tasks.forException(new FirebaseFirestoreException(
                    "No document to update: " + collectionPath + "/" + id));
        }
        Map<String, Object> updated = new HashMap<>(document);
        // Keys stay literal here; Firestore treats a dotted key as a nested field path.
        updated.putAll(fields);
        return set(updated);
    }

    public Task<Void> delete() {
        firestore.documents(collectionPath).remove(id);
        firestore.changed(collectionPath);
        return Tasks.forResult(null);
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(this, firestore.documents(collectionPath).get(id)));
    }
}
