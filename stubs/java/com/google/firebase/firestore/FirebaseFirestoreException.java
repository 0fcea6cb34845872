// Stand-in for Cloud Firestore's FirebaseFirestoreException: the error type handed to snapshot listeners (the in-memory database raises none).
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {
}
