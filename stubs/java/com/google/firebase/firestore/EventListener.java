// Stand-in for Cloud Firestore's EventListener: gets each new snapshot, or the error.
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
