// Stand-in for the Firebase SDK's Cloud Firestore: the results of a query of the in-memory store.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QuerySnapshot {
    private final List<DocumentChange> changes = new ArrayList<>();
    private final List<DocumentSnapshot> documents = new ArrayList<>();

    /** The results now, with what changed since the earlier results. */
    static QuerySnapshot between(Query query, Map<String, Map<String, Object>> before,
                                 Map<String, Map<String, Object>> now) {
        QuerySnapshot snapshot = new QuerySnapshot();
        CollectionReference collection = new CollectionReference(query.firestore, query.path);
        for (Map.Entry<String, Map<String, Object>> document : before.entrySet()) {
            if (!now.containsKey(document.getKey())) {
                snapshot.changes.add(new DocumentChange(DocumentChange.Type.REMOVED, new DocumentSnapshot(
                        collection.document(document.getKey()), document.getValue())));
            }
        }
        // Documents come in the map's order, not sorted by the query's ordering or by document ID
        // as Firestore returns them.
        for (Map.Entry<String, Map<String, Object>> document : now.entrySet()) {
            DocumentSnapshot documentSnapshot = new DocumentSnapshot(
                    collection.document(document.getKey()), document.getValue());
            snapshot.documents.add(documentSnapshot);
            Map<String, Object> earlier = before.get(document.getKey());
            if (earlier == null) {
                snapshot.changes.add(new DocumentChange(DocumentChange.Type.ADDED, documentSnapshot));
            } else if (!earlier.equals(document.getValue())) {
                snapshot.changes.add(new DocumentChange(DocumentChange.Type.MODIFIED, documentSnapshot));
            }
        }
        return snapshot;
    }

    public List<DocumentChange> getDocumentChanges() {
        return changes;
    }

    public List<DocumentSnapshot> getDocuments() {
        return documents;
    }
}
