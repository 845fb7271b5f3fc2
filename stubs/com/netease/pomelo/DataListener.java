/*
 * Stand-in for the Pomelo Android client (com.netease.pomelo), which is not served: only the
 * members the app calls, speaking one JSON object a line to the local server stand-in.
 */
package com.netease.pomelo;

/**
 * Receives the pushes of one route.
 */
public interface DataListener {
    void receiveData(DataEvent event);
}
