// Stand-in for Firebase's RemoteMessage; the iid stand-ins need the messaging classes of the same old API. Written from the app's calls.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase's RemoteMessage, read from the extras of the intent that started
 * FirebaseMessagingService: "from" is the sender, "gcm.notification.body" the notification body
 * (no such extra: no notification), and every other String extra, except those starting with
 * "gcm.", is the data payload.
 */
public class RemoteMessage {
    private static final String KEY_FROM = "from";
    private static final String KEY_NOTIFICATION_BODY = "gcm.notification.body";
    private String from;
    private Map<String, String> data = new HashMap<>();
    private Notification notification;

    RemoteMessage(Bundle extras) {
        if (extras == null) {
            return;
        }
        from = extras.getString(KEY_FROM);
        if (extras.getString(KEY_NOTIFICATION_BODY) != null) {
            notification = new Notification(extras.getString(KEY_NOTIFICATION_BODY));
        }
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof String && !key.equals(KEY_FROM) && !key.startsWith("gcm.")) {
                data.put(key, (String) value);
            }
        }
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

    /**
     * The notification part of a message.
     */
    public static class Notification {
        private String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
