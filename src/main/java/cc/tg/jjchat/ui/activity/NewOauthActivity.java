/*
 * Lets the user sign in through Weibo, QQ or WeChat, then turns the third-party token into an app
 * login. Registering with ServiceBindHelper in onCreate leads to onServiceConnected, which stores
 * the ILogin proxy. A provider click builds an OauthClient whose result comes back through
 * onActivityResult to tokenRetrieved. That method shows a progress dialog and posts the token to
 * AuthenticateAPI, and LoginRequestListener then hands the returned user id to the login service
 * before closing the screen. mProgressDialog, mLoginProxy and mOauthClient are the state these
 * callbacks share.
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

public class NewOauthActivity extends Activity implements ServiceBindHelper.Callback, View.OnClickListener,
		AccessTokenHolder.Callback {
	private static final String TAG = "NewOauthActivity";
	private ImageView loginWeiboBtn;
	private ImageView loginQQBtn;
	private ImageView loginWeChatBtn;
	private ImageView closeBtn;
	private CheckBox loginCheck;

	private TextView userAgreementText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_activity_oauths);
		initView();
		// Paired with unregister in onDestroy; mLoginProxy stays null until the helper reports a
		// connection.
		ServiceBindHelper.instance(this).register(this);
	}

	private void initView() {
		closeBtn = (ImageView) findViewById(R.id.btnClose);
		closeBtn.setOnClickListener(this);

		loginWeChatBtn = (ImageView) findViewById(R.id.loginWeChat);
		loginWeChatBtn.setOnClickListener(this);

		loginWeiboBtn = (ImageView) findViewById(R.id.loginWeibo);
		loginWeiboBtn.setOnClickListener(this);

		loginQQBtn = (ImageView) findViewById(R.id.loginQQ);
		loginQQBtn.setOnClickListener(this);

		loginCheck = (CheckBox) findViewById(R.id.loginCheck);
		// The three provider buttons follow the agreement box: enabled while checked, disabled
		// while not. The listener fires only on changes, so the starting state comes from the
		// layout.
		loginCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				loginWeChatBtn.setEnabled(isChecked);
				loginWeiboBtn.setEnabled(isChecked);
				loginQQBtn.setEnabled(isChecked);
			}
		});

		userAgreementText = (TextView) findViewById(R.id.oauths_textview_02);
		userAgreementText.setOnClickListener(this);
		
		
	}

	@Override
	public void onServiceConnected(ServiceBindHelper helper) {
		try {
			// Finds the binder published under the ILogin interface and wraps it as an AIDL proxy;
			// on RemoteException mLoginProxy keeps its previous value.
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
		} else if (v.getId() == R.id.oauths_textview_02) {
			// TODO: 打开《隐私和注册协议》页面
			ToastUtils.makeText(this, "TODO: 打开《隐私和注册协议》页面").show();
		} else {
			// Each provider button maps to an OauthType and a request code; the code is what
			// onActivityResult later receives for that authorization.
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
			case R.id.loginWeChat:
				type = OauthType.WeChat;
				requestCode = REQUEST_WECHAT_OAUTH;
				break;
			}

			// A new client replaces any earlier one, so only the most recently chosen provider
			// gets results forwarded from onActivityResult.
			mOauthClient = OauthClientFactory.newClient(this, type);
			// The callback is attached before authorize so tokenRetrieved is reached once the
			// holder receives a token.
			mOauthClient.getHolder().setCallback(this);
			mOauthClient.authorize(this, requestCode);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results that arrive before any provider was clicked are ignored.
		if (mOauthClient != null) {
			mOauthClient.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Created in tokenRetrieved and dismissed by whichever LoginRequestListener callback ends the
	 * attempt.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Set on service connection and cleared on disconnection; LoginRequestListener reads it only
	 * when the server answers.
	 */
	private ILogin mLoginProxy;
	private OauthClient mOauthClient;
	/**
	 * Request codes handed to authorize and echoed back through onActivityResult.
	 */
	private static final int REQUEST_WEIBO_OAUTH = 32973;
	private static final int REQUEST_QQ_OAUTH = 10100;

	private static final int REQUEST_WECHAT_OAUTH = 1111111111;

	@Override
	public void tokenRetrieved(AccessTokenHolder holder) {
		String title = getString(R.string.login_title);
		String message = getString(R.string.prompt_loading);
		// The dialog stays up across both the HTTP authentication and the login-service call.
		mProgressDialog = ProgressDialog.show(this, title, message);
		AccessToken token = holder.getAccessToken();
		// The listener keeps this same request, so regtype, openid and token can be reused for
		// loginx after the server replies.
		OAuthRequest request = new OAuthRequest();
		request.setRegtype(token.getType().value);
		request.setOpenid(token.getUid());
		request.setToken(token.getToken());
		new AuthenticateAPI().authenticate(request, new LoginRequestListener(
				request));
	}

	/**
	 * Serves two stages: as RequestListener<AuthResp> it receives the HTTP result, and as an
	 * IRequestListener stub it is passed to the login service, which replies through
	 * onComplete(Bundle).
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
			// Users whose default profile is incomplete are sent to tag selection first; either
			// way this screen finishes.
			if (!LocalUserUtils.isDefaultUserProfileCompleted(NewOauthActivity.this)) {
				Intent intent = new Intent(NewOauthActivity.this,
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
				// Joins the user id from the server response with the original request's fields,
				// and passes this listener so the service's reply lands in onComplete(Bundle).
				mLoginProxy.loginx(mRequest.getRegtype(), resp.getUserid(),
						mRequest.getOpenid(), mRequest.getToken(), this);
			} catch (RemoteException e) {
				e.printStackTrace();
				onException(-1, "");
			}
		}

		@Override
		public void onException(int error, String errorDesc) {
			// For example, error -1 with an empty description yields "-1: ".
			String errorMessage = new StringBuilder().append(error).append(": ")
					.append(errorDesc).toString();
			Log.e(TAG, errorMessage);
			ToastUtils.makeText(NewOauthActivity.this, errorMessage).show();
			mProgressDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// Undoes the registration made in onCreate.
		ServiceBindHelper.instance(this).unregister(this);
		super.onDestroy();
	}

	@Override
	public void onServiceDisconnected(ServiceBindHelper helper) {
		mLoginProxy = null;
	}
}
