/*
 * Base for request callbacks that are passed over the service binder. Both callbacks do nothing
 * unless overridden, and the cancelled flag starts false and can only ever change to true.
 */
package cc.tg.jjchat.service;

import android.os.Bundle;
import android.os.RemoteException;

import cc.tg.jjchat.service.interfaces.IRequestListener;

/**
 * No-op listener base, so subclasses override only what they need. cancel() only sets a flag that
 * callers must check.
 */
public abstract class RequestListenerAdapter extends IRequestListener.Stub {
	private boolean mCancelled = false;
	
	public void cancel() {
		mCancelled = true;
	}
	
	public boolean isCancelled() {
		return mCancelled;
	}
	
	@Override
	public void onComplete(Bundle data) throws RemoteException {
		
	}

	@Override
	public void onException(int error, String desc) throws RemoteException {
		
	}

}
