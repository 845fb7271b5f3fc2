/*
 * Receives the WeChat SDK's callbacks through onCreate and onNewIntent, turns each response into a
 * number in WeChatAssistActivity.flag and finishes once it has an outcome, either at once or when
 * the token request returns. Flag 0 means a token was stored, 1 a denied sign-in, 2 a cancel and 3
 * any other failure.
 */
package cc.tg.jjchat.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cc.tg.jjchat.ServerConstants;
import cc.tg.jjchat.net.RequestListener;
import cc.tg.jjchat.net.http.WeChatAPI;
import cc.tg.jjchat.oauth.WeChatAccessToken;
import cc.tg.jjchat.ui.activity.oauth.WeChatAssistActivity;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Receives WeChat's answer to the sign-in request of WeChatAssistActivity. An authorisation code
 * is exchanged for a token at the token page; the outcome is left in WeChatAssistActivity.flag
 * (and token on success), which it reads when it resumes, and this activity finishes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "Jiji/WXEntryActivity";

	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		api = WXAPIFactory.createWXAPI(this, APP_ID, false);
		// handleIntent passes an SDK message in the intent on to onReq or onResp; when it reports
		// false, nothing else would close this screen, so it finishes here.
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent keeps getIntent in step with the latest delivery.
		setIntent(intent);
		if (!api.handleIntent(intent, this)) {
			finish();
		}
	}

	@Override // IWXAPIEventHandler
	public void onReq(BaseReq req) {
		// Requests coming from WeChat are not handled; the screen just closes.
		finish();
	}

	@Override // IWXAPIEventHandler
	public void onResp(BaseResp resp) {
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				// A successful response of any other type leaves flag as it was and goes on to
				// finish.
				if (resp instanceof SendAuth.Resp) {
					requestToken(((SendAuth.Resp) resp).code);
					// Returning skips the finish below; the token callback sets flag and finishes
					// the activity instead.
					return;
				}
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				WeChatAssistActivity.flag = 1;
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				WeChatAssistActivity.flag = 2;
				break;
			default:
				// No code, so no token.
				WeChatAssistActivity.flag = 3;
				break;
		}
		finish();
	}

	/**
	 * Exchanges the code for a token. The answer comes on the main thread.
	 */
	private void requestToken(String code) {
		// Only the code is escaped; the constants are appended as they are.
		String url = ServerConstants.WebServer.WECHAT_TOKEN_PAGE
				+ "?appid=" + APP_ID
				+ "&secret=" + APP_SECRET
				+ "&code=" + Uri.encode(code)
				+ "&grant_type=authorization_code";
		new WeChatAPI(url).syncAccessToken(new RequestListener<WeChatAccessToken>() {

			@Override
			public void onComplete(WeChatAccessToken response) {
				// The token service answers errors with 200 and an errcode, so no token means failure.
				if (TextUtils.isEmpty(response.getAccess_token())) {
					WeChatAssistActivity.flag = 3;
				} else {
					WeChatAssistActivity.token = response;
					WeChatAssistActivity.flag = 0;
				}
				finish();
			}

			@Override
			public void onException(int error, String errDesc) {
				Log.e(TAG, "token: " + error + " " + errDesc);
				WeChatAssistActivity.flag = 3;
				finish();
			}
		});
	}
}
