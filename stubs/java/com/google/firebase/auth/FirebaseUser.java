// Stand-in for Firebase Authentication's FirebaseUser: a signed-in user's id and e-mail.
package com.google.firebase.auth;

public abstract class FirebaseUser {
    public abstract String getUid();

    public abstract String getEmail();
}
