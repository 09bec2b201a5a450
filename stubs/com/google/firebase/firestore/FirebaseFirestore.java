// Stand-in for the Firebase SDK's Cloud Firestore and its service: documents kept in this process.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    /** Documents by collection path (such as "content/abc/content") and document id. */
    private final Map<String, Map<String, Map<String, Object>>> collections = new HashMap<>();
    private final List<Query.Listener> listeners = new ArrayList<>();

    public static FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    Map<String, Map<String, Object>> documents(String collectionPath) {
        Map<String, Map<String, Object>> documents = collections.get(collectionPath);
        if (documents == null) {
            documents = new LinkedHashMap<>();
            collections.put(collectionPath, documents);
        }
        return documents;
    }

    void listen(Query.Listener listener) {
        listeners.add(listener);
        listener.refresh();
    }

    void unlisten(Query.Listener listener) {
        listeners.remove(listener);
    }

    /** Tells each query listening on the collection what the last write changed in its results. */
    void changed(String collectionPath) {
        for (Query.Listener listener : new ArrayList<>(listeners)) {
            if (listener.query.path.equals(collectionPath)) {
                listener.refresh();
            }
        }
    }
}
