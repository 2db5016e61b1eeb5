// Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging). The
// served Firebase is AndroidX-based and does not link beside support library 28. Holds the
// sender and the data map of one message.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final String from;
    private final Map<String, String> data;

    public RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = data;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }
}
