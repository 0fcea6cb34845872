// Stand-in for Firebase Authentication's FirebaseAuth: nobody signs in here, so there is no current user.
package com.google.firebase.auth;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    /** The signed-in user, or null: no sign-in method exists in this stand-in, so it stays null. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }
}
