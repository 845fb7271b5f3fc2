/*
 * Bridges a typed RequestListener to the IRequestListener Binder callback, so a remote service can
 * report results across processes. onComplete rebuilds the response from the Bundle as the class
 * given at construction and passes it on, while onException forwards the code and text unchanged.
 * A null listener makes both callbacks do nothing.
 */
package cc.tg.jjchat.service.proxy;

import android.os.Bundle;
import android.os.RemoteException;

import cc.tg.jjchat.model.BaseResponse;
import cc.tg.jjchat.model.EntityWrapper;
import cc.tg.jjchat.net.RequestListener;
import cc.tg.jjchat.service.interfaces.IRequestListener;

class RequestListenerAdapter<R extends BaseResponse> extends IRequestListener.Stub {

    private final RequestListener<R> mListener;
    private final Class<R> mClazz;

    RequestListenerAdapter(RequestListener<R> l, Class<R> clazz) {
        mListener = l;
        mClazz = clazz;
    }

    /**
     * 请求成功时触发此方法
     *
     * @param data response对应的Bundle
     */
    @Override
    public void onComplete(Bundle data) throws RemoteException {
        if (mListener != null) {
            // When the service lives in another process this runs on a binder thread, not the main
            // thread, so the listener is called on that thread too.
            mListener.onComplete(new EntityWrapper(data).toEntity(mClazz));
        }
    }

    /**
     * 请求出错时触发此方法
     *
     * @param error 错误码
     * @param desc  错误说明
     */
    @Override
    public void onException(int error, String desc) throws RemoteException {
        if (mListener != null) {
            mListener.onException(error, desc);
        }
    }
}
