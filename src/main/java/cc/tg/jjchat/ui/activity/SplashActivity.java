/*
 * Shows the splash screen and then opens the main screen, logging in first when no usable local
 * user is stored. With a valid default user it only waits one second before starting MainActivity.
 * Otherwise it waits for the bound service, then runs a chain of steps: LoginProxyWrapper
 * authenticates the OAuth open id over HTTP, then logs in through the service's ILogin binder.
 * DataLauncher then asks IStatistics for the online user count and starts MainActivity after the
 * delay. mServiceHelper is shared by these steps and must be set from onServiceConnected before
 * either proxy is resolved.
 */
package cc.tg.jjchat.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import cc.tg.jjchat.R;
import cc.tg.jjchat.manager.LastSaveStatesManager;
import cc.tg.jjchat.manager.LocalUser;
import cc.tg.jjchat.manager.LocalUserUtils;
import cc.tg.jjchat.model.EntityWrapper;
import cc.tg.jjchat.model.login.AuthRequest;
import cc.tg.jjchat.model.login.AuthResp;
import cc.tg.jjchat.model.statistics.OnlinePopulationResp;
import cc.tg.jjchat.net.RequestListener;
import cc.tg.jjchat.net.http.AuthenticateAPI;
import cc.tg.jjchat.oauth.OauthClient;
import cc.tg.jjchat.oauth.OauthClientFactory;
import cc.tg.jjchat.oauth.OauthType;
import cc.tg.jjchat.service.ServiceBindHelper;
import cc.tg.jjchat.service.interfaces.ILogin;
import cc.tg.jjchat.service.interfaces.IRequestListener;
import cc.tg.jjchat.service.interfaces.IStatistics;
import cc.tg.jjchat.util.ToastUtils;

public class SplashActivity extends BaseActivity
		implements Runnable {

	/**
	 * Delay in milliseconds between posting and starting the next screen.
	 */
	private static final long DELAY_DURATION_NEXT_ACTIVITY = 1000;
	private static final String TAG = "Jiji/SplashActiviy";

	private ServiceBindHelper mServiceHelper;
	private ServiceBindCallback mBindCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash);

		// Check whether has default user
		LocalUser user = LocalUserUtils.getDefaultUser(this);
		// With no stored user, or one that fails isValid, login starts once the service connects;
		// the callback is kept in a field so onDestroy can unregister it.
		if (user == null || !user.isValid()) {
			mBindCallback = new ServiceBindCallback();
			ServiceBindHelper.instance(this).register(mBindCallback);
		} else {
			startNextActivityDelayed();
		}
	}

	private void startNextActivityDelayed() {
		// Posts this activity as the Runnable, so run() fires on the main thread after
		// DELAY_DURATION_NEXT_ACTIVITY.
		new Handler().postDelayed(this, DELAY_DURATION_NEXT_ACTIVITY);
	}

	@Override
	public void run() {
		startNextActivity();
	}

	private void startNextActivity() {
		// showGuideIfNeeded returns false, so MainActivity is always started here.
		if (!showGuideIfNeeded()) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		}
	}

	private boolean showGuideIfNeeded() {
		return false;
	}

	@Override
	protected void onDestroy() {
		// Only non-null on the login path, so the cached-user path never touches the bind helper.
		if (mBindCallback != null) {
			ServiceBindHelper.instance(this).unregister(mBindCallback);
		}

		super.onDestroy();
	}

	/**
	 * Acts as the listener for two steps: the HTTP authenticate call (RequestListener) and the
	 * service login (IRequestListener). One onException serves both, so either failure ends the
	 * splash screen.
	 */
	private class LoginProxyWrapper extends IRequestListener.Stub
			implements RequestListener<AuthResp> {

		private ILogin mLoginProxy;
		private OauthType mAuthType;
		private String mOpenId;

		/**
		 * Resolves the ILogin proxy once and reuses it; reads mServiceHelper, so it may only run
		 * after onServiceConnected has set it.
		 */
		private void ensureProxy() throws RemoteException {
			if (mLoginProxy == null) {
				IBinder lbinder = mServiceHelper.findBinderByName(ILogin.class);
				mLoginProxy = ILogin.Stub.asInterface(lbinder);
			}
		}

		public void doLogin() throws RemoteException {
			ensureProxy();

			OauthClient client = OauthClientFactory.defaultClient(SplashActivity.this);
			mAuthType = client.getType();
			// The type and uid are kept in fields because onComplete(AuthResp) passes them on to
			// loginx.
			mOpenId = client.getAccessToken().getUid();

			AuthenticateAPI aapi = new AuthenticateAPI();
			AuthRequest request = new AuthRequest();
			request.setOpenid(mOpenId);
			aapi.authenticate(request, this);
		}

		@Override // RequestListener
		public void onComplete(AuthResp resp) {
			try {
				// Second step: the server's user id from the auth response goes with the stored
				// type and open id, and this object is the callback, so success lands in
				// onComplete(Bundle).
				mLoginProxy.loginx(mAuthType.value, resp.getUserid(),
						mOpenId, null, this);
			} catch (RemoteException e) {
				Log.e(TAG, e.getMessage());
				ToastUtils.makeText(SplashActivity.this, e.getMessage()).show();
				finish();
			}
		}

		@Override // IRequestListener
		public void onComplete(Bundle data) {
			try {
				// Third step, after service login: fetch statistics before leaving the splash.
				new DataLauncher().launch();
			} catch (RemoteException e) {
				Log.e(TAG, e.getMessage());
				ToastUtils.makeText(SplashActivity.this, e.getMessage()).show();
				finish();
			}
		}

		@Override // RequestListener/IRequestListener
		public void onException(int error, String errorDesc) {
			ToastUtils.makeText(SplashActivity.this, errorDesc).show();
			finish();
		}

	}

	/**
	 * Last step of the login chain: fetches the online user count through the IStatistics binder,
	 * caches it, then starts the next screen.
	 */
	private class DataLauncher extends IRequestListener.Stub {

		private IStatistics mStatisticsProxy;

		private void ensureProxy() throws RemoteException {
			if (mStatisticsProxy == null) {
				IBinder sbinder = mServiceHelper.findBinderByName(IStatistics.class);
				mStatisticsProxy = IStatistics.Stub.asInterface(sbinder);
			}
		}

		public void launch() throws RemoteException {
			ensureProxy();

			mStatisticsProxy.getOnlineUserCount(this);
		}

		@Override // IRequestListener
		public void onException(int error, String errorDesc) throws RemoteException {
			// A statistics failure does not block startup; the app still moves on after the delay.
			startNextActivityDelayed();
		}

		@Override // IRequestListener
		public void onComplete(Bundle data) throws RemoteException {
			LastSaveStatesManager mgr = new LastSaveStatesManager(SplashActivity.this);
			EntityWrapper ew = new EntityWrapper(data);
			OnlinePopulationResp resp = ew.toEntity(OnlinePopulationResp.class);
			// The count is stored only when the response carries one; the next screen starts
			// either way.
			if (resp.getQuan() != null) {
				mgr.setLastOnlineUserCount(resp.getQuan());
			}

			startNextActivityDelayed();
		}

	}

	/**
	 * Starts the login chain when the service binds; registered only when no valid local user
	 * exists.
	 */
	private class ServiceBindCallback implements ServiceBindHelper.Callback {

		private LoginProxyWrapper mLoginProxy;

		@Override // ServiceBindHelper.Callback
		public void onServiceConnected(ServiceBindHelper helper) {
			try {
				// Must be assigned before doLogin, since ensureProxy reads mServiceHelper to find
				// the binder.
				mServiceHelper = helper;

				mLoginProxy = new LoginProxyWrapper();
				mLoginProxy.doLogin();
			} catch (RemoteException e) {
				Log.e(TAG, e.getMessage());
				ToastUtils.makeText(SplashActivity.this, e.getMessage()).show();
				finish();
			}
		}

		@Override // ServiceBindHelper.Callback
		public void onServiceDisconnected(ServiceBindHelper helper) {
			// Drops only the wrapper; mServiceHelper keeps the helper reference.
			mLoginProxy = null;
		}

	}

}
