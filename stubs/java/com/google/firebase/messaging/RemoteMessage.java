// Stand-in for Firebase Cloud Messaging's RemoteMessage: runs here without Google Play services.
// A push message: its sender and its data key/value pairs. The host side builds one to deliver.
package com.google.firebase.messaging;

import java.util.Map;

public final class RemoteMessage {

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
