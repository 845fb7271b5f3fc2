/*
 * Stand-in for the Pomelo Android client (com.netease.pomelo), which is not served: only the
 * members the app calls, speaking one JSON object a line to the local server stand-in.
 */
package com.netease.pomelo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A client over one TCP socket. A request is {"id":n,"route":r,"body":{..}}, its reply
 * {"id":n,"body":{..}}, a push {"route":r,"body":{..}}. Replies and pushes are delivered on the
 * reading thread.
 */
public class PomeloClient {

    private final String host;
    private final int port;
    private Socket socket;
    private OutputStream out;
    private int nextId = 1;
    private final Map<Integer, DataCallBack> callbacks = new ConcurrentHashMap<>();
    private final Map<String, List<DataListener>> listeners = new ConcurrentHashMap<>();

    public PomeloClient(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * Connects and starts the reading thread. A failed connection leaves the client closed, so
     * its requests get no reply.
     */
    public void init() {
        // This stub opens a plain TCP socket and writes one JSON line per packet, while the
        // library connects to the server through socket.io.
        try {
            socket = new Socket(host, port);
            out = socket.getOutputStream();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Thread reader = new Thread(this::readLoop, "pomelo-" + host + ":" + port);
        reader.setDaemon(true);
        reader.start();
    }

    public void request(String route, DataCallBack cb) {
        request(route, new JSONObject(), cb);
    }

    public void request(String route, JSONObject msg, DataCallBack cb) {
        int id;
        synchronized (this) {
            id = nextId++;
        }
        try {
            JSONObject packet = new JSONObject();
            packet.put("id", id);
            packet.put("route", route);
            packet.put("body", msg != null ? msg : new JSONObject());
            if (cb != null) {
                callbacks.put(id, cb);
            }
            send(packet);
        } catch (JSONException | IOException e) {
            callbacks.remove(id);
            e.printStackTrace();
        }
    }

    public void on(String route, DataListener listener) {
        listeners.computeIfAbsent(route, r -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public void disconnect() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private synchronized void send(JSONObject packet) throws IOException {
        if (out == null) {
            throw new IOException("not connected to " + host + ":" + port);
        }
        out.write((packet.toString() + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private void readLoop() {
        try (BufferedReader in = new BufferedReader(
                new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                try {
                    dispatch(new JSONObject(line));
                } catch (RuntimeException e) {
                    // A failing listener must not stop the reading of later packets.
                    e.printStackTrace();
                }
            }
        } catch (IOException | JSONException e) {
            // The socket was closed or the server went away; nothing more will arrive.
        }
    }

    private void dispatch(JSONObject packet) {
        if (packet.has("id")) {
            DataCallBack cb = callbacks.remove(packet.optInt("id"));
            if (cb != null) {
                cb.responseData(packet.optJSONObject("body"));
            }
            return;
        }
        List<DataListener> ls = listeners.get(packet.optString("route"));
        if (ls != null) {
            for (DataListener l : ls) {
                l.receiveData(new DataEvent(this, packet));
            }
        }
    }
}
