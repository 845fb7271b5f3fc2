/*
 * Stand-in for the Pomelo Android client (com.netease.pomelo), which is not served: only the
 * members the app calls, speaking one JSON object a line to the local server stand-in.
 */
package com.netease.pomelo;

import org.json.JSONObject;

/**
 * Receives the body of the reply to one request.
 */
public interface DataCallBack {
    void responseData(JSONObject message);
}
