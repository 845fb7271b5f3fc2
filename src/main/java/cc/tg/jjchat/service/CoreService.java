/*
 * Runs the app's background service and hands each client the Binder for the AIDL interface named
 * in its bind intent's action. Proxies are kept in mBinders keyed by interface class name; a bind
 * with the IServiceManager name gets a lookup stub instead. On creation it logs the stored user in
 * and listens for connectivity changes so it logs in again once a network is connected. When
 * setPushClient installs a new push client, each proxy is told so it can re-register its event
 * listeners.
 */
package cc.tg.jjchat.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;

import cc.tg.jjchat.manager.DefaultLocalUserManager;
import cc.tg.jjchat.manager.LocalUser;
import cc.tg.jjchat.net.PushClient;
import cc.tg.jjchat.net.push.PushClientSetter;
import cc.tg.jjchat.service.interfaces.IChats;
import cc.tg.jjchat.service.interfaces.IFriendships;
import cc.tg.jjchat.service.interfaces.ILogin;
import cc.tg.jjchat.service.interfaces.IMud;
import cc.tg.jjchat.service.interfaces.IRandom;
import cc.tg.jjchat.service.interfaces.IServiceManager;
import cc.tg.jjchat.service.interfaces.IStatistics;
import cc.tg.jjchat.service.interfaces.IUser;
import cc.tg.jjchat.service.interfaces.IWorldExplore;

import java.util.HashMap;
import java.util.Map;

public class CoreService extends Service implements PushClientSetter {

	private static final String TAG = "Jiji/CoreService";

	private LoginStubProxy mLoginStub = new LoginStubProxy(this);
	private StatisticsStubProxy mStatisticsStub = new StatisticsStubProxy(this);
	private Map<String, BinderProxy<?>> mBinders = new HashMap<String, BinderProxy<?>>();
	private PushClient mClient;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netInfo = cm.getActiveNetworkInfo();
				if (netInfo != null) {
					// Each connectivity broadcast that reports a connected active network starts a
					// new login; no existing connection is checked here.
					if (netInfo.isConnected()) {
						makeConnectionIfNeeded();
					}
				}
			}	
		}
		
	};
	
	/**
	 * The interface's class name becomes the intent action, which onBind uses as the key into
	 * mBinders.
	 */
	public static final <T extends IInterface> boolean bindByInterface(final Context context, final Class<T> interfaceClazz, final ServiceConnection conn) {
		Intent intent = new Intent(context, CoreService.class);
		intent.setAction(interfaceClazz.getName());
		return context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onCreate() {
		// Stubs are registered before logging in, so every proxy is already in mBinders when a
		// push client is set and notifyClientChanged runs.
		setupStubs();
		makeConnectionIfNeeded();
		setupBroadcastReceiver();
		
		Log.v(TAG, "onCreate..");
		super.onCreate();
	}

	private void setupStubs() {
		mBinders.put(ILogin.class.getName(), mLoginStub);
		mBinders.put(IStatistics.class.getName(), mStatisticsStub);
		mBinders.put(IWorldExplore.class.getName(), new ExploreStubProxy(this));
		mBinders.put(IChats.class.getName(), new ChatsStubProxy(this));
		mBinders.put(IRandom.class.getName(), new RandStubProxy(this));
		mBinders.put(IUser.class.getName(), new UserStubProxy(this));
		mBinders.put(IFriendships.class.getName(), new FriendshipsStubProxy(this));
		mBinders.put(IMud.class.getName(), new MUDStubProxy(this));
	}
	
	/**
	 * Does nothing without a stored, valid user. Classic accounts log in with user name and
	 * password, the others with type, UID, open id and token; the listener is null, so the result
	 * goes to no client.
	 */
	private void makeConnectionIfNeeded() {
		DefaultLocalUserManager mgr = new DefaultLocalUserManager(this);
		LocalUser user = mgr.getDefaultUser();
		if(user == null || !user.isValid()) return;
		
		LoginStubProxy.LoginStub stub = (LoginStubProxy.LoginStub) mLoginStub.getBinder();
		if (user.isClassicUserMode()) {	// Classic user mode
			stub.login(user.getUserName(), user.getPassword(), null);
		} else {
			stub.loginx(user.getType().value, user.getUid(), user.getOpenId(), user.getToken(), null);
		}
	}
	
	private void setupBroadcastReceiver() {
		IntentFilter filters = new IntentFilter();
		filters.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mReceiver, filters);
	}

	public BinderProxy<?> findProxyByClass(Class<? extends IInterface> clazz) {
		return mBinders.get(clazz.getName());
	}

	public BinderProxy<?> findProxyByName(String name) {
		return mBinders.get(name);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The action must be IServiceManager's name or one registered in setupStubs; the lookup
		// stub is created anew on each bind.
		return IServiceManager.class.getName().equals(intent.getAction()) ? new IServiceManagerStub() 
																		  : mBinders.get(intent.getAction()).getBinder();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mReceiver);
		
		// The receiver is removed first, then every proxy releases its resources before the push
		// client is closed.
		for (BinderProxy<?> binder : mBinders.values()) {
			binder.release();
		}
		mLoginStub = null;
		mStatisticsStub = null;
		if (mClient != null) {
			mClient.close();
			mClient = null;
		}
		mBinders.clear();
		Log.v(TAG, "onDestroy..");
		super.onDestroy();
	}

	public synchronized PushClient getPushClient() {
		return mClient;
	}

	/**
	 * Synchronized with getPushClient, so the client swap and the proxy notifications happen under
	 * one lock; every proxy's notifyClientChanged runs while it is held.
	 */
	@Override
	public synchronized void setPushClient(PushClient client) {
		mClient = client;
		for (BinderProxy<?> binder : mBinders.values()) {
			binder.notifyClientChanged();
		}
	}

	class IServiceManagerStub extends IServiceManager.Stub {
		@Override
		public IBinder findBinderByName(String clazzName) {
			return mBinders.get(clazzName).getBinder();
		}
	}
}
