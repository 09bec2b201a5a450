// Stand-in for the Firebase SDK's Cloud Firestore: how one document of a query's results changed.
package com.google.firebase.firestore;

public class DocumentChange {
    public enum Type {
        ADDED,
        MODIFIED,
        REMOVED
    }

    private final Type type;
    private final DocumentSnapshot document;

    DocumentChange(Type type, DocumentSnapshot document) {
        this.type = type;
        this.document = document;
    }

    public DocumentSnapshot getDocument() {
        return document;
    }

    public Type getType() {
        return type;
    }
}
