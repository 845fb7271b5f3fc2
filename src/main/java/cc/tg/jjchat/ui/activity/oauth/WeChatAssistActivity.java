/*
 * Sends a WeChat authorisation request and turns the outcome into an activity result when the user
 * comes back. The outcome is not delivered to this activity directly. It is read from the public
 * static flag and token, which onCreate resets, and onResume maps flag to RESULT_OK with the
 * token, RESULT_CANCELED, or RESULT_ERROR with a message under EXTRA_ERROR. If WeChat is missing
 * or too old, no request is sent and the activity ends with an error.
 */
package cc.tg.jjchat.ui.activity.oauth;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import cc.tg.jjchat.oauth.WeChatAccessToken;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeChatAssistActivity extends Activity {

	public static final String EXTRA_ERROR = "cc.tg.jjchat.ui.activity.oauth.extra.ERROR";

	public static final int RESULT_ERROR = RESULT_FIRST_USER;

	private IWXAPI api;
	private ProgressDialog dialog;

	/**
	 * Marks the resume that follows launch, which must not be read as a return from WeChat.
	 */
	private boolean isFirst;
	/**
	 * Outcome code read in onResume: -1 pending, 0 success, 1 denied, 2 cancel, 3 token failure, 4
	 * not installed, 5 version too old; any other value is an unknown error.
	 */
	public static int flag;
	public static WeChatAccessToken token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		flag = -1;
		isFirst = true;

		token = new WeChatAccessToken();
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);

		// These early exits call onResume directly to finish at once; no dialog is shown on these
		// paths, which is why cases 4 and 5 do not dismiss it.
		if (!api.isWXAppInstalled()) {
			flag = 4;
			onResume();
			return;
		} else if (!api.isWXAppSupportAPI()) {
			flag = 5;
			onResume();
			return;
		}

		// 将应用的appId注册到微信
		api.registerApp("YOUR_WECHAT_APP_ID");
		// Requests the snsapi_userinfo scope; state is a fixed string.
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "none";

		api.sendReq(req);
		// The dialog stays up until a later onResume dismisses it in every branch except 4 and 5.
		dialog = ProgressDialog.show(this, null,
				"请稍后，正在获取用户信息……");
	}

	@Override
	protected void onResume() {
		super.onResume();

		switch (flag) {
			// A later resume while flag is still -1 means the user came back with no outcome,
			// which is treated as a cancel.
			case -1:
				// 第一次onResume()为启动时触发，跳过
				if (isFirst) {
					isFirst = false;
				} else {
					dialog.dismiss();
					setResult(RESULT_CANCELED);
					finish();
				}
				break;
			case 0: // success
				dialog.dismiss();
				Intent intent = new Intent();
				// The token is returned under a literal key, not an EXTRA_ constant, so callers
				// must use this exact name.
				intent.putExtra("weChatAccessToken", token);
				setResult(RESULT_OK, intent);
				finish();
				break;
			case 1: // auth_denied
				dialog.dismiss();
				intent = new Intent();
				intent.putExtra(EXTRA_ERROR, "用户拒绝授权");
				setResult(RESULT_ERROR, intent);
				finish();
				break;
			case 2:
				dialog.dismiss();
				setResult(RESULT_CANCELED);
				finish();
				break;
			case 3: // 获取token失败
				dialog.dismiss();
				intent = new Intent();
				intent.putExtra(EXTRA_ERROR, "获取token失败");
				setResult(RESULT_ERROR, intent);
				finish();
				break;
			case 4:
				intent = new Intent();
				intent.putExtra(EXTRA_ERROR, "请先安装微信");
				setResult(RESULT_ERROR, intent);
				finish();
				break;
			case 5: // 微信版本过低
				intent = new Intent();
				intent.putExtra(EXTRA_ERROR, "当前版本微信不支持该功能，请下载最新版本");
				setResult(RESULT_ERROR, intent);
				finish();
				break;
			default:
				dialog.dismiss();
				intent = new Intent();
				intent.putExtra(EXTRA_ERROR, "未知错误");
				setResult(RESULT_ERROR, intent);
				finish();
				break;
		}
	}

}
