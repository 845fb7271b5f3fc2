/*
 * Base class for client-side wrappers that obtain a Binder interface once a shared
 * ServiceBindHelper reports the service connected. setup registers this object, after which
 * onServiceConnected stores what the subclass's createInterface returns; release unregisters.
 * Before connection, and after disconnection, getInterface returns null, so subclasses must check
 * it. The optional custom callback hears of connection only when createInterface succeeds, and of
 * disconnection before the interface is cleared.
 */
package cc.tg.jjchat.service.proxy;

import android.content.Context;
import android.os.IInterface;
import android.os.RemoteException;

import cc.tg.jjchat.service.ServiceBindHelper;

public abstract class AbstractInterfaceProxy<T extends IInterface> implements ServiceBindHelper.Callback {
    private Context mContext;
    private T mInterface;
    private ServiceBindHelper.Callback mCustomCallback;

    public AbstractInterfaceProxy(Context context) {
        this(context, null);
    }

    public AbstractInterfaceProxy(Context context, ServiceBindHelper.Callback cb) {
        mContext = context;
        mCustomCallback = cb;
    }

    public void setup() {
        ServiceBindHelper.instance(mContext).register(this);
    }

    protected Context getContext() {
        return mContext;
    }

    protected T getInterface() {
        return mInterface;
    }

    public void release() {
        ServiceBindHelper.instance(mContext).unregister(this);
    }

    @Override
    public final void onServiceConnected(ServiceBindHelper service) {
        try {
            // If createInterface throws, mInterface keeps its previous value and the custom
            // callback is not notified.
            mInterface = createInterface(service);
            if(mCustomCallback != null)
                mCustomCallback.onServiceConnected(service);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onServiceDisconnected(ServiceBindHelper service) {
        if(mCustomCallback != null)
            mCustomCallback.onServiceDisconnected(service);
        mInterface = null;
    }

    protected abstract T createInterface(ServiceBindHelper service)
            throws RemoteException;

}
