/*
 * Runs Weibo authorisation through the SDK's SsoHandler as soon as it is created and returns the
 * outcome as an activity result. On success the SDK's Bundle is passed back unchanged with
 * RESULT_OK. Cancel gives RESULT_CANCELED, and an exception gives RESULT_WEIBOEXCEPTION with its
 * message under EXTRA_ERROR. onActivityResult must forward to the handler, or authorisation done
 * in a separate activity never reaches the listener.
 */
package cc.tg.jjchat.ui.activity.oauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import cc.tg.jjchat.oauth.WeiboAuthEx;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

public class WBAssistActivity extends Activity implements WeiboAuthListener {

	/**
	 * Its key string differs from the EXTRA_ERROR of the other helper activities, so callers must
	 * read it with this class's constant.
	 */
	public static final String EXTRA_ERROR = "cc.tg.jjchat.ui.activity.oauth.ERROR";

	/**
	 * Same value as the other helpers' error codes, RESULT_FIRST_USER, which sits outside
	 * RESULT_OK and RESULT_CANCELED.
	 */
	public static final int RESULT_WEIBOEXCEPTION = RESULT_FIRST_USER;
	private WeiboAuth mWeiboAuth;
	public SsoHandler mSsoHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		init();
	}

	public void init() {
		//Sina weibo
		mWeiboAuth = new WeiboAuthEx(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
				"follow_app_official_microblog");

		mSsoHandler = new SsoHandler(this, mWeiboAuth);
		// Starts authorisation; the result arrives later through the WeiboAuthListener methods.
		mSsoHandler.authorize(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Hands the returned result to the SDK, which then calls onComplete, onCancel or
		// onWeiboException.
		mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
	}

	@Override // WeiboAuthListener
	public void onComplete(Bundle values) {
		Intent intent = new Intent();
		// Copies the SDK's values unchanged, so callers read them with the SDK's own keys.
		intent.putExtras(values);

		setResult(RESULT_OK, intent);
		finish();
	}

	@Override // WeiboAuthListener
	public void onCancel() {
		setResult(RESULT_CANCELED);
    	finish();
	}

	@Override // WeiboAuthListener
	public void onWeiboException(WeiboException e) {
		Intent intent = new Intent();
    	intent.putExtra(EXTRA_ERROR, e.getMessage());

    	setResult(RESULT_WEIBOEXCEPTION, intent);
    	finish();
	}

}
