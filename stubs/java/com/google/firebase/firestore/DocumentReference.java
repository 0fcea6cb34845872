// Stand-in for Cloud Firestore's DocumentReference: one document of the in-memory database, by collection and id.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore db;
    private final String collectionPath;
    private final String id;

    DocumentReference(FirebaseFirestore db, String collectionPath, String id) {
        this.db = db;
        this.collectionPath = collectionPath;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** Replaces the document's fields with data (creating the document if needed). */
    public Task<Void> set(Map<String, Object> data) {
        db.write(collectionPath, id, data, false);
        return Tasks.forResult(null);
    }

    /** With SetOptions.merge(), changes only the given fields and keeps the others. */
    public Task<Void> set(Map<String, Object> data, SetOptions options) {
        db.write(collectionPath, id, data, true);
        return Tasks.forResult(null);
    }
}
