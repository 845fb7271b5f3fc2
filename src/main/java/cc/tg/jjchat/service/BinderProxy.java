/*
 * Base for the service-side objects that each own one lazily created Binder stub and pass request
 * results back to remote IRequestListener callbacks. Results are posted as messages to mHandler,
 * whose handleMessage makes the callback, so delivery does not happen on the reporting thread. A
 * response counts as success only when its code is 200; anything else becomes onException with
 * that code, or -1 when the code is null.
 */
package cc.tg.jjchat.service;

import android.os.Binder;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import cc.tg.jjchat.model.BaseEntity;
import cc.tg.jjchat.model.EntityWrapper;
import cc.tg.jjchat.model.SimpleResponse;
import cc.tg.jjchat.net.RequestListener;
import cc.tg.jjchat.service.interfaces.IRequestListener;
import cc.tg.jjchat.ui.activity.BaseHandler;

/*package*/ abstract class BinderProxy<T extends Binder> {
	private static final int MSG_REQUEST_COMPLETED = 256;
	private static final int MSG_REQUEST_EXCEPTION = 257;
	
	private final CoreService mService;
	private final Handler mHandler;
	private T mBinder;

	public BinderProxy(CoreService service) {
		mHandler = new BaseHandler<BinderProxy<T>>(this) {
			@Override					
			public void handleMessage(Message msg) {
				try {
					// A null listener is allowed; the message is still sent and simply ignored
					// here. A RemoteException, such as when the client process is gone, is only
					// printed.
					IRequestListener cb = (IRequestListener) msg.obj;
					switch (msg.what) {
					case MSG_REQUEST_COMPLETED:
						if(cb != null) {
							cb.onComplete(msg.peekData());
						}
						break;
					case MSG_REQUEST_EXCEPTION:
						if(cb != null) {
							cb.onException(msg.arg1, "");
						}
						break;
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		};
		
		mService = service;
	}

	public CoreService getService() {
		return mService;
	}

	/**
	 * Created on first use and cached, so every caller gets the same stub.
	 */
	public T getBinder() {
		if (mBinder == null) {
			mBinder = createBinder();
		}
		return mBinder;
	}

	/**
	 * Default for proxies that do not use the push client; subclasses override it to react when
	 * CoreService installs a new client.
	 */
	public boolean notifyClientChanged() {
		return false;
	}

	protected <R extends SimpleResponse> void processResponseData(IRequestListener cb, R resp) {
		if (Integer.valueOf(200).equals(resp.getCode())) {
			notifyRequestCompleted(cb, resp);
		} else {
			int errorCode = (resp.getCode() != null) ? resp.getCode() : -1;
			notifyRequestExceptionIfFailed(cb, errorCode);
		}
	}

	public abstract T createBinder();
	public abstract void release();

	private <R extends BaseEntity> void notifyRequestCompleted(IRequestListener cb, R resp) {
		Message msg = mHandler.obtainMessage(MSG_REQUEST_COMPLETED, cb);
		
		EntityWrapper wrapper = new EntityWrapper(resp);
		msg.setData(wrapper.toBundle());
		mHandler.sendMessage(msg);
	}
	
	/**
	 * An error code of 200 sends nothing, so onException never reports 200; the description passed
	 * on is always empty.
	 */
	private void notifyRequestExceptionIfFailed(IRequestListener cb, int error) {
		if (error != 200) {
			Message msg = mHandler.obtainMessage(MSG_REQUEST_EXCEPTION, error, 0, cb);
			mHandler.sendMessage(msg);
		}
	}
	
	class SimpleRequestListener<R extends SimpleResponse> implements RequestListener<R> {
		private final IRequestListener mListener;
		
		SimpleRequestListener(IRequestListener listener) {
			mListener = listener;
		}
		
		@Override
		public void onComplete(R resp) {
			processResponseData(mListener, resp);
		}

		@Override
		public void onException(int error, String errorDesc) {
			notifyRequestExceptionIfFailed(mListener, error);
		}
	}
}
