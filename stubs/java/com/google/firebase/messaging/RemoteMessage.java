package com.google.firebase.messaging;

import java.util.Map;

/**
 * A stand-in for Firebase messaging's message, because Firebase messaging is not served here for
 * the support library: who sent it and its data map.
 */
public class RemoteMessage {

    private final String from;
    private final Map<String, String> data;

    /**
     * The real class is built from a Bundle instead.
     */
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
