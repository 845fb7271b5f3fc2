/*
 * Sign-in screen with five provider buttons, of which only Weibo and QQ start an authorization;
 * WeChat, Facebook and Twitter just show a toast. onCreate registers with ServiceBindHelper, and
 * onServiceConnected stores the ILogin proxy used at the last step. Choosing Weibo or QQ creates
 * an OauthClient; its result is forwarded from onActivityResult and arrives in tokenRetrieved,
 * which shows a progress dialog and sends the token to AuthenticateAPI. LoginRequestListener
 * passes the server's user id to the login service and, once that replies, closes the screen.
 * mProgressDialog, mLoginProxy and mOauthClient carry state between these callbacks.
 */
package cc.tg.jjchat.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cc.tg.jjchat.R;
import cc.tg.jjchat.manager.LocalUserUtils;
import cc.tg.jjchat.model.login.AuthResp;
import cc.tg.jjchat.model.login.OAuthRequest;
import cc.tg.jjchat.net.RequestListener;
import cc.tg.jjchat.net.http.AuthenticateAPI;
import cc.tg.jjchat.oauth.AccessToken;
import cc.tg.jjchat.oauth.AccessTokenHolder;
import cc.tg.jjchat.oauth.OauthClient;
import cc.tg.jjchat.oauth.OauthClientFactory;
import cc.tg.jjchat.oauth.OauthType;
import cc.tg.jjchat.service.ServiceBindHelper;
import cc.tg.jjchat.service.interfaces.ILogin;
import cc.tg.jjchat.service.interfaces.IRequestListener;
import cc.tg.jjchat.util.ToastUtils;

public class OauthActivity extends Activity implements View.OnClickListener,
		AccessTokenHolder.Callback, ServiceBindHelper.Callback {
	private static final String TAG = "Jiji/OauthActivity";
	private ImageView imgWeibo;
	private ImageView imgQQ;
	private ImageView imgWechat;
	private ImageView imgFacebook;
	private ImageView imgTwitter;

	private ImageView imgClose;
	private CheckBox loginCheck;

	/** login Ruler */
	private TextView loginRuler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_oauths);
		initView();
		// Matched by unregister in onDestroy; mLoginProxy remains null until a connection is
		// reported.
		ServiceBindHelper.instance(this).register(this);
	}

	private void initView() {
		imgClose = (ImageView) findViewById(R.id.btnClose);
		imgClose.setOnClickListener(this);

		loginRuler = (TextView) findViewById(R.id.loginRuler);
		loginRuler.setOnClickListener(this);

		imgWeibo = (ImageView) findViewById(R.id.loginWeibo);
		imgWeibo.setOnClickListener(this);

		imgQQ = (ImageView) findViewById(R.id.loginQQ);
		imgQQ.setOnClickListener(this);

		imgWechat = (ImageView) findViewById(R.id.loginWechat);
		imgWechat.setOnClickListener(this);

		imgFacebook = (ImageView) findViewById(R.id.loginFacebook);
		imgFacebook.setOnClickListener(this);

		imgTwitter = (ImageView) findViewById(R.id.loginTwitter);
		imgTwitter.setOnClickListener(this);

		loginCheck = (CheckBox) findViewById(R.id.loginCheck);
		// Unchecking the agreement box swaps all five buttons to their "no" images and makes them
		// unclickable; checking restores the normal images and clickability. Only changes trigger
		// this, so the initial look comes from the layout.
		loginCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked == false) {
					imgWeibo.setImageResource(R.drawable.n_login_no_weibo);
					imgWeibo.setClickable(false);

					imgQQ.setImageResource(R.drawable.n_login_no_qq);
					imgQQ.setClickable(false);

					imgWechat.setImageResource(R.drawable.n_login_no_wechat);
					imgWechat.setClickable(false);

					imgFacebook
							.setImageResource(R.drawable.n_login_no_facebook);
					imgFacebook.setClickable(false);

					imgTwitter
							.setImageResource(R.drawable.n_login_no_twitter);
					imgTwitter.setClickable(false);
				} else {
					imgWeibo.setImageResource(R.drawable.n_login_weibo);
					imgWeibo.setClickable(true);

					imgQQ.setImageResource(R.drawable.n_login_qq);
					imgQQ.setClickable(true);

					imgWechat.setImageResource(R.drawable.n_login_wechat);
					imgWechat.setClickable(true);

					imgFacebook.setImageResource(R.drawable.n_login_facebook);
					imgFacebook.setClickable(true);

					imgTwitter.setImageResource(R.drawable.n_login_twitter);
					imgTwitter.setClickable(true);
				}
			}

		});
	}

	@Override
	public void onServiceConnected(ServiceBindHelper helper) {
		try {
			// Wraps the binder registered for ILogin as an AIDL proxy; a RemoteException is only
			// printed and leaves mLoginProxy unchanged.
			IBinder lbinder = helper.findBinderByName(ILogin.class);
			mLoginProxy = ILogin.Stub.asInterface(lbinder);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.btnClose) {
			finish();
		} else if (v.getId() == R.id.loginRuler) {
			// TODO: 打开《隐私和注册协议》页面
			ToastUtils.makeText(this, "TODO: 打开《隐私和注册协议》页面").show();
		} else {
			// Only the Weibo and QQ cases fall through to create a client; the other three return
			// after a toast, so no OauthClient is built for them.
			OauthType type = null;
			int requestCode = 0;
			switch (v.getId()) {
			case R.id.loginWeibo:
				type = OauthType.SinaWeibo;
				requestCode = REQUEST_WEIBO_OAUTH;
				break;
			case R.id.loginQQ:
				type = OauthType.TencentQQ;
				requestCode = REQUEST_QQ_OAUTH;
				break;
			case R.id.loginWechat:
				ToastUtils.makeText(this, R.string.toast_webchat_opening).show();
				return;
			case R.id.loginFacebook:
				ToastUtils.makeText(this, R.string.toast_facebook_nopen).show();
				return;
			case R.id.loginTwitter:
				ToastUtils.makeText(this, R.string.toast_twitter_nopen).show();
				return;
			}

			// Replaces any previous client, so onActivityResult forwards results to the provider
			// chosen last.
			mOauthClient = OauthClientFactory.newClient(this, type);
			// The callback is set before authorize so a retrieved token reaches tokenRetrieved.
			mOauthClient.getHolder().setCallback(this);
			mOauthClient.authorize(this, requestCode);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Nothing is forwarded if no provider has been started yet.
		if (mOauthClient != null) {
			mOauthClient.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Shown in tokenRetrieved and dismissed by the listener callback that finishes or fails the
	 * login.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Set when the service connects and nulled when it disconnects; read by LoginRequestListener
	 * once the server answers.
	 */
	private ILogin mLoginProxy;
	private OauthClient mOauthClient;
	/**
	 * Request codes passed to authorize and returned through onActivityResult.
	 */
	private static final int REQUEST_WEIBO_OAUTH = 32973;
	private static final int REQUEST_QQ_OAUTH = 10100;

	@Override
	public void tokenRetrieved(AccessTokenHolder holder) {
		String title = getString(R.string.login_title);
		String message = getString(R.string.prompt_loading);
		// The dialog covers both the HTTP authentication and the later login-service call.
		mProgressDialog = ProgressDialog.show(this, title, message);
		AccessToken token = holder.getAccessToken();
		// Built from the token's type value, uid and token string; the listener holds on to it so
		// loginx can reuse those fields.
		OAuthRequest request = new OAuthRequest();
		request.setRegtype(token.getType().value);
		request.setOpenid(token.getUid());
		request.setToken(token.getToken());
		new AuthenticateAPI().authenticate(request, new LoginRequestListener(
				request));
	}

	/**
	 * Listens twice: as RequestListener<AuthResp> for the HTTP authentication result, then as an
	 * IRequestListener stub handed to the login service, which answers through onComplete(Bundle).
	 */
	private class LoginRequestListener extends IRequestListener.Stub implements
			RequestListener<AuthResp> {
		public OAuthRequest mRequest;

		LoginRequestListener(OAuthRequest request) {
			mRequest = request;
		}

		@Override
		public void onComplete(Bundle data) throws RemoteException {
			mProgressDialog.dismiss();
			// An incomplete default profile sends the user to tag selection before this screen
			// closes; a complete one just closes it.
			if (!LocalUserUtils.isDefaultUserProfileCompleted(OauthActivity.this)) {
				Intent intent = new Intent(OauthActivity.this,
						NewChoiceDesireTagsActivity.class);
				startActivity(intent);
			}
			finish();
		}

		@Override
		public void onComplete(AuthResp resp) {
			// Without the login service (not bound yet, or gone) the sign-in fails as any other.
			if (mLoginProxy == null) {
				onException(-1, "");
				return;
			}
			try {
				// Sends the server-assigned user id together with regtype, openid and token from
				// the original request; passing this makes the service reply to
				// onComplete(Bundle).
				mLoginProxy.loginx(mRequest.getRegtype(), resp.getUserid(),
						mRequest.getOpenid(), mRequest.getToken(), this);
			} catch (RemoteException e) {
				e.printStackTrace();
				// A failed remote call is reported like any other error, closing the dialog.
				onException(-1, "");
			}
		}

		@Override
		public void onException(int error, String errorDesc) {
			// Formats code and description as "code: description", e.g. -1 with "" becomes "-1: ",
			// then logs it and shows it as a toast.
			String errorMessage = new StringBuilder().append(error).append(": ")
					.append(errorDesc).toString();
			Log.e(TAG, errorMessage);
			ToastUtils.makeText(OauthActivity.this, errorMessage).show();
			mProgressDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// Reverses the registration made in onCreate.
		ServiceBindHelper.instance(this).unregister(this);
		super.onDestroy();
	}

	@Override
	public void onServiceDisconnected(ServiceBindHelper helper) {
		mLoginProxy = null;
	}

}
