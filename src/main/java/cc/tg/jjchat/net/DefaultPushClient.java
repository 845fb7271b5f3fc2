/*
 * Adapts a Pomelo client to the PushClient interface. The constructor creates and initializes the
 * client; request sends a route with an optional JSON body, and registerEvent subscribes a
 * listener to a route. Each call wraps the caller's typed listener in a private adapter, which
 * converts the raw JSON into the requested class through JSONUtils before passing it on. All calls
 * share mClient, and close sets it to null.
 */
package cc.tg.jjchat.net;

import android.util.Log;

import cc.tg.jjchat.model.BaseEntity;
import cc.tg.jjchat.model.BaseResponse;
import cc.tg.jjchat.util.JSONUtils;

import com.netease.pomelo.DataCallBack;
import com.netease.pomelo.DataEvent;
import com.netease.pomelo.DataListener;
import com.netease.pomelo.PomeloClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基于 Pomelo Android client的客户端实现.
 *
 */
public class DefaultPushClient extends AbsPushClient {
    
    private static final String TAG = "Jiji/DefaultPushClient"; 
    
    private PomeloClient mClient;

    public DefaultPushClient(String host, int port) {
        super(host, port);
        
        mClient = new PomeloClient(host, port);
        mClient.init();
    }

    /**
     * The route is pattern.toString(). Returns 200 once the request has been handed to the Pomelo
     * client, which means only that it was sent, not answered. Returns -1 if the request object
     * could not be turned into JSON, and in that case the listener is never called.
     */
    public <R extends BaseEntity, S extends BaseResponse> 
    int request(Object pattern, R request, 
                RequestListener<S> l, Class<S> clazz) {
        try {
            String route = pattern.toString();
            DataCallBackWrapper<S> callBack 
                = new DataCallBackWrapper<S>(l, clazz);
            // A null request sends the route with no message body.
            if (request == null) {
                mClient.request(route, callBack);
            } else {
                JSONObject json = JSONUtils.fromObject(request);
                mClient.request(route, json, callBack);
            }
            
            return 200;
        } catch (JSONException e) {
            e.printStackTrace();
            Log.w(TAG, "request # json parse error occur..");
        }
        
        return -1;
    }

    /**
     * Each call adds a new wrapper, so registering the same listener twice delivers each event
     * twice.
     */
    public <E extends BaseEntity> void 
    registerEvent(Object pattern, EventListener<E> l, Class<E> clazz) {
        DataListenerWrapper<E> wrapper 
            = new DataListenerWrapper<E>(l, clazz);
        mClient.on(pattern.toString(), wrapper);
    }

    public <E extends BaseEntity>
    void unregisterEvent(Object pattern, EventListener<E> listener) {
        // TODO unregisterEvent
    }

    public void unregisterEvent(Object pattern) {
        // TODO unregisterEvent
    }

    /**
     * Disconnects at most once. If disconnect throws, the exception is logged and swallowed, and
     * mClient stays non-null.
     */
    public void close() {
        try {
            if (mClient != null) {
                mClient.disconnect();
                mClient = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "close # error occur..");
        }
    }
    
    /**
     * Bridges Pomelo's untyped reply callback to RequestListener: each JSON reply is converted to
     * mClazz and passed to onComplete. Nothing here ever calls onException.
     */
    private static class DataCallBackWrapper<S extends BaseResponse> implements DataCallBack {
        
        private final RequestListener<S> mListener;
        private final Class<S> mClazz;
        
        public DataCallBackWrapper(RequestListener<S> listener, Class<S> clazz) {
            mListener = listener;
            mClazz = clazz;
        }

        public void responseData(JSONObject message) {
            // With a null listener, the reply is dropped without being converted.
            if (mListener != null) {
                S resp = JSONUtils.toObject(message, mClazz);
                mListener.onComplete(resp);
            }
        }
    }
    
    private static class DataListenerWrapper<E extends BaseEntity> implements DataListener {
        
        private final EventListener<E> mListener;
        private final Class<E> mClazz;
        
        public DataListenerWrapper(EventListener<E> listener, Class<E> clazz) {
            mListener = listener;
            mClazz = clazz;
        }

        /**
         * A push with no message reaches the listener as a null event rather than as a PushEvent
         * holding null data, so listeners must check for null.
         */
        public void receiveData(DataEvent event) {
            if (mListener != null) {
                Object source = event.getSource();
                if (event.getMessage() == null) {
                    mListener.receiveData(null);
                }else
                {
                    E data = JSONUtils.toObject(event.getMessage(), mClazz);
                    mListener.receiveData(new PushEvent<E>(source, data));
                }
            }
        }
    }
}
