/*
 * A process-wide singleton that binds to CoreService and hands out remote binders by interface
 * name once the connection is up. instance() creates the helper with the application context and
 * starts a bind whenever no connection is marked, throwing if bindService returns false.
 * Registered callbacks are told about each connect and disconnect. A callback registered after
 * connecting is notified at once. findBinderByName works only between onServiceConnected and
 * onServiceDisconnected, while mManager is set.
 */
package cc.tg.jjchat.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import cc.tg.jjchat.service.interfaces.IServiceManager;

import java.util.ArrayList;
import java.util.List;

public class ServiceBindHelper {
	private static ServiceBindHelper sServiceHelper;
	
	private IServiceManager mManager;

	private Context mContext;

	/**
	 * True from onServiceConnected until onServiceDisconnected; instance() retries bind while it
	 * is false.
	 */
	private boolean mServiceConnected;

	private List<Callback> mCallbacks;

	public static final ServiceBindHelper instance(Context context) {
		if (null == sServiceHelper) {
			// Keeps the application context rather than the caller's, so the singleton does not
			// hold an Activity alive.
			sServiceHelper = new ServiceBindHelper(context
					.getApplicationContext());
		}
		if (!sServiceHelper.mServiceConnected) {
			if (!sServiceHelper.bind()) { // could not bind service...
				throw new IllegalStateException("can't bind service...");
			}
		}
		return sServiceHelper;
	}

	private ServiceBindHelper(Context context) {
		mContext = context;
	}

	private void ensureCallbacks() {
		if (null == mCallbacks)
			mCallbacks = new ArrayList<Callback>();
	}
	
	/**
	 * Looks up by fully qualified interface name; for example, IMud.class asks for
	 * "cc.tg.jjchat.service.interfaces.IMud". Throws IllegalStateException before the manager
	 * connection exists.
	 */
	public final IBinder findBinderByName(Class<? extends IInterface> clazz) throws RemoteException {
		if (null == mManager) {
			throw new IllegalStateException("before calling findBinderByName, must ensure that IServiceManager is ready.");
		}
		return mManager.findBinderByName(clazz.getName());
	}

	public boolean bind() {
		Intent in = new Intent(mContext, CoreService.class);
		in.setAction(IServiceManager.class.getName());
		// BIND_AUTO_CREATE starts CoreService if it is not already running; the return value only
		// says whether binding was started.
		return mContext.bindService(in, mConn, Context.BIND_AUTO_CREATE);
	}
	
	public void unbind() {
		mContext.unbindService(mConn);
	}

	public void post(Runnable action) {
	}

	/**
	 * A callback added while connected gets onServiceConnected immediately, so late registrants do
	 * not miss the current connection.
	 */
	public void register(Callback cb) {
		ensureCallbacks();
		mCallbacks.add(cb);

		// notify 
		if (mServiceConnected) {
			cb.onServiceConnected(this);
		}
	}

	public void unregister(Callback cb) {
		ensureCallbacks();
		mCallbacks.remove(cb);
	}

	private ServiceConnection mConn = new ServiceConnection() {
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The flag and manager are set before callbacks run, so a callback can call
			// findBinderByName at once.
			mServiceConnected = true;
			mManager = IServiceManager.Stub.asInterface(service);
			ensureCallbacks();
			for (Callback cb : mCallbacks) {
				cb.onServiceConnected(ServiceBindHelper.this);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			ensureCallbacks();
			// Callbacks run before mManager is cleared, so they still see the old state during the
			// disconnect notice.
			for (Callback cb : mCallbacks) {
				cb.onServiceDisconnected(ServiceBindHelper.this);
			}
			mServiceConnected = false;
			mManager = null;
		}
	};

	public static interface Callback {
		void onServiceConnected(ServiceBindHelper helper);

		void onServiceDisconnected(ServiceBindHelper helper);
	}
}
