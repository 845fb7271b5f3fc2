/*
 * Base class for the route-based API wrappers. Subclasses pass a route, a request entity and a
 * reply class to request(), which forwards them to the current PushClient and reports failures to
 * the listener. The client can be replaced at runtime, and an optional PushClientSetter can be
 * told about the new one.
 */
package cc.tg.jjchat.net.push;

import android.util.Log;

import cc.tg.jjchat.model.BaseEntity;
import cc.tg.jjchat.model.BaseResponse;
import cc.tg.jjchat.net.EventListener;
import cc.tg.jjchat.net.PushClient;
import cc.tg.jjchat.net.PushClientFactory;
import cc.tg.jjchat.net.RequestListener;

public abstract class AbsPushAPI {
    private static final String TAG = "Jiji/AbsPushAPI"; 
    /**
     * This client carries every request and event registration. It is null when the object is
     * built with only a factory, until setClient supplies one.
     */
    private PushClient mClient;
    private PushClientFactory mClientFactory;
    private PushClientSetter mClientSetter;

    public AbsPushAPI(PushClient client) {
        this(client, null, null);
    }
    
    public AbsPushAPI(PushClientFactory factory, PushClientSetter setter) {
        this(null, factory, setter);
    }
    
    public AbsPushAPI(PushClient client, PushClientFactory factory, PushClientSetter setter) {
        mClient = client;
        mClientFactory = factory;
        mClientSetter = setter;
    }
    
    /**
     * A non-200 return from the client reaches the listener as onException, and so does any thrown
     * exception, including one from a null client. For a thrown exception the code is -1 and the
     * text is the exception's message.
     */
    protected <R extends BaseEntity, S extends BaseResponse> void request(Object source, R data, RequestListener<S> listener, Class<S> clazz) {
        try {
            int ret = mClient.request(source, data, listener, clazz);
            if (ret != 200) {
                listener.onException(ret, "internal error..");
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onException(-1, e.getMessage());
        }
    }
    
    protected PushClient createClient(String url, int port) {
        // Returns null when no factory was given, as with the single-client constructor.
        return mClientFactory != null? mClientFactory.createClient(url, port) : null;
    }
    
    protected void setClient(PushClient client) {
        // The old client is closed before it is replaced, so setClient(null) both closes and
        // clears it.
        if (mClient != null) {
            mClient.close();
        }
        mClient = client;
    }
    
    protected void notifyClientChanged(PushClient client) {
        if (mClientSetter != null) {
            mClientSetter.setPushClient(client);
        }
    }
    
    protected <E extends BaseEntity> void registerEvent(Object source, EventListener<E> listener, Class<E> clazz) {
        try {
            mClient.registerEvent(source, listener, clazz);
        } catch (Exception e) {
            // Failures are only logged, so the caller gets no sign that the listener was not
            // registered.
            Log.d(TAG, String.valueOf(e.getMessage()));
        }
    }
}
