/*
 * Stand-in for the Pomelo Android client (com.netease.pomelo), which is not served: only the
 * members the app calls, speaking one JSON object a line to the local server stand-in.
 */
package com.netease.pomelo;

import org.json.JSONObject;

/**
 * One push: its source is the client, its message the whole {route, body} object.
 */
public class DataEvent {

    private final Object source;
    private final JSONObject message;

    public DataEvent(Object source, JSONObject message) {
        this.source = source;
        this.message = message;
    }

    public Object getSource() {
        return source;
    }

    public JSONObject getMessage() {
        return message;
    }
}
