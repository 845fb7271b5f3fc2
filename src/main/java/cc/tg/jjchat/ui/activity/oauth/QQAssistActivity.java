/*
 * Runs QQ login through the Tencent SDK as soon as it is created and hands the outcome back to its
 * caller as an activity result. Success returns RESULT_OK with app id, open id, access token and
 * expiry in the extras named by the EXTRA_ constants. Cancel returns RESULT_CANCELED with no data,
 * and an SDK error returns RESULT_ERROR with the error detail under EXTRA_ERROR. Each path
 * finishes the activity.
 */
package cc.tg.jjchat.ui.activity.oauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class QQAssistActivity extends Activity implements IUiListener {

	public static final String EXTRA_APP_ID = "cc.tg.jjchat.ui.activity.oauth.extra.APP_ID";
	public static final String EXTRA_OPEN_ID = "cc.tg.jjchat.ui.activity.oauth.extra.OPEN_ID";
	public static final String EXTRA_ACCESS_TOKEN = "cc.tg.jjchat.ui.activity.oauth.extra.ACCESS_TOKEN";
	public static final String EXTRA_EXPIRES_IN = "cc.tg.jjchat.ui.activity.oauth.extra.EXPIRES_IN";
	public static final String EXTRA_ERROR = "cc.tg.jjchat.ui.activity.oauth.extra.ERROR";

	/**
	 * RESULT_FIRST_USER is the first custom result code, so it cannot clash with RESULT_OK or
	 * RESULT_CANCELED.
	 */
	public static final int RESULT_ERROR = RESULT_FIRST_USER;

	private Tencent mTencent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before any content is set; this activity never sets a layout of its own.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        // This activity is both the host of the login UI and its listener, so the SDK reports back
        // through the IUiListener methods below.
        mTencent.login(this, "all", this);
	}

	@Override // IUiListener
    public void onComplete(Object response) {
    	// The response object is not read; the values come from the Tencent instance's state after
    	// login.
    	Intent intent = new Intent();
    	Bundle bundle = new Bundle();
    	bundle.putString(EXTRA_APP_ID, mTencent.getAppId());
    	bundle.putString(EXTRA_OPEN_ID, mTencent.getOpenId());
    	bundle.putString(EXTRA_ACCESS_TOKEN, mTencent.getAccessToken());
    	// Stored as a long, so callers must read it with getLong.
    	bundle.putLong(EXTRA_EXPIRES_IN, mTencent.getExpiresIn());
    	intent.putExtras(bundle);

    	setResult(RESULT_OK, intent);
    	finish();
    }

	@Override // IUiListener
	public void onCancel() {
		setResult(RESULT_CANCELED);
    	finish();
	}

	@Override // IUiListener
	public void onError(UiError e) {
		Intent intent = new Intent();
    	intent.putExtra(EXTRA_ERROR, e.errorDetail);

    	setResult(RESULT_ERROR, intent);
    	finish();
	}

}
