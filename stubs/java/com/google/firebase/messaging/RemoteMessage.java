// Stand-in for Firebase Cloud Messaging's RemoteMessage: read from the message's extras as FCM delivers them ("from", "gcm.n.title" and "gcm.n.body" for the notification part, the other keys are data).
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final String from;
    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle extras) {
        from = extras.getString("from");
        for (String key : extras.keySet()) {
            // Unlike FCM's getData, this keeps message_type and collapse_key and turns non-String
            // values into text, where FCM keeps only String values.
            if (!"from".equals(key) && !key.startsWith("gcm.") && !key.startsWith("google.")) {
                Object v = extras.get(key);
                if (v != null) data.put(key, v.toString());
            }
        }
        String title = extras.getString("gcm.n.title"), body = extras.getString("gcm.n.body");
        notification = title != null || body != null ? new Notification(title, body) : null;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title, body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
