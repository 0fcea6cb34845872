// Stand-in for Cloud Storage for Firebase's StorageReference: a path in the empty bucket; downloads fail with "object not found".
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String child = pathString.replaceAll("^/+|/+$", "").replaceAll("/+", "/");
        return new StorageReference(path.isEmpty() ? child : path + "/" + child);
    }

    /** Downloads the object to destinationFile; the bucket holds no objects, so the task fails and the file is left as it was. */
    public Task<FileDownloadTask.TaskSnapshot> getFile(File destinationFile) {
        return Tasks.forException(new StorageException("Object does not exist at location: /" + path));
    }

    @Override
    public String toString() {
        return "gs://default/" + path;
    }
}
