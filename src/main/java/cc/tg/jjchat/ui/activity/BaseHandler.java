/*
 * Handler that holds its owner only weakly and drops every message once the owner is collected;
 * dispatchMessage is final, so subclasses handle messages in handleMessage.
 */
package cc.tg.jjchat.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public class BaseHandler<T> extends Handler {
	private final static String TAG = "Jiji/BaseHandler";

	private final WeakReference<T> mRef;

	public BaseHandler(T object) {
		mRef = new WeakReference<T>(object);
	}

	@Override
	public final void dispatchMessage(Message msg) {
		T holder = mRef.get();
		if (holder != null) {
			super.dispatchMessage(msg);
		} else {
			Log.w(TAG, "activity has gone....");
		}
	}

}
