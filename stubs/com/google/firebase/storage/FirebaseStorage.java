// Stand-in for the Firebase SDK's Cloud Storage and its service: files kept in a temporary folder.
package com.google.firebase.storage;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    /** The file that holds the bytes stored at each path. */
    final Map<String, File> files = new HashMap<>();
    final File folder;

    private FirebaseStorage() {
        try {
            folder = Files.createTempDirectory("storage").toFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        folder.deleteOnExit();
    }

    public static FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
