// Stand-in for the Firebase SDK's Cloud Storage: a path of the stored files.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String name) {
        return new StorageReference(storage, path.isEmpty() ? name : path + "/" + name);
    }

    /**
     * Writes at once and returns a finished task, where Firebase uploads in the background.
     */
    public UploadTask putBytes(byte[] bytes) {
        File file = new File(storage.folder, path);
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), bytes);
        } catch (IOException e) {
            return new UploadTask(Tasks.forException(e));
        }
        storage.files.put(path, file);
        return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot()));
    }

    /** A file Uri of the stored bytes; fails for a path never written. */
    public Task<Uri> getDownloadUrl() {
        File file = storage.files.get(path);
        if (file == null) {
            // Firebase fails here with a StorageException instead.
            return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + path));
        }
        return Tasks.forResult(Uri.fromFile(file));
    }
}
