// Stand-in for Firebase In-App Messaging's FirebaseInAppMessagingDisplayCallbacks (the project only passes it along).
package com.google.firebase.inappmessaging;

public interface FirebaseInAppMessagingDisplayCallbacks {
}
