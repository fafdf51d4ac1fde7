// Stand-in (not the project's code): Firebase Cloud Messaging's RemoteMessage, the message handed to
// FirebaseMessagingService.onMessageReceived. Only the members the app reads, plus a constructor a test
// (or FirebaseMessagingService.deliver) uses to make one.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    /**
     * @param from         sender id or topic, as FCM reports it
     * @param data         the data payload (may be null: no data)
     * @param notification the notification payload (may be null: none)
     */
    public RemoteMessage(String from, Map<String, String> data, Notification notification) {
        this.from = from;
        this.data = data == null ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new HashMap<String, String>(data));
        this.notification = notification;
    }

    public String getFrom() {
        return from;
    }

    /** The data payload; never null, empty when the message carried none. */
    public Map<String, String> getData() {
        return data;
    }

    /** The notification payload, or null when the message carried none. */
    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String body;

        public Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
