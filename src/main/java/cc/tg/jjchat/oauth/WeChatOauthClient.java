/*
 * WeChat login client: authorize opens WeChatAssistActivity for a result. A successful result
 * carries a parcelable WeChatAccessToken, which is stored through the holder and followed by a
 * success toast. An error result shows the activity's error text, any other code is treated as a
 * cancellation, and the request code is not checked. The holder maps openid to uid and turns the
 * relative expires_in into an absolute expiry at the moment of storing.
 */
package cc.tg.jjchat.oauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cc.tg.jjchat.R;
import cc.tg.jjchat.ui.activity.oauth.WeChatAssistActivity;
import cc.tg.jjchat.util.ToastUtils;

public class WeChatOauthClient extends BaseOauthClient {

private LocalHolder<WeChatAccessToken> mLocalHolder = new LocalHolder<WeChatAccessToken>() {
		@Override
		protected OauthType getType() {
			return OauthType.WeChat;
		}

		@Override
		protected String getUid(WeChatAccessToken data) {
			return data.getOpenid();
		}
		
		@Override
		protected String getToken(WeChatAccessToken data) {
			return data.getAccess_token();
		}
		
		@Override
		protected String getRefreshToken(WeChatAccessToken data) {
			return data.getRefresh_token();
		}
		
		@Override
		protected long getExpiresTime(WeChatAccessToken data) {
			// expires_in is a lifetime in seconds; the stored expiry is an absolute time in ms.
			return System.currentTimeMillis() + data.getExpires_in() * 1000;
		}
	};
	
	WeChatOauthClient(Context context) {
		super(context);
	}
	
	@Override
	public OauthType getType() {
		return OauthType.WeChat;
	}

	@Override
	public AccessTokenHolder getHolder() {
		return mLocalHolder;
	}

	@Override
	public void authorize(Activity host, int requestCode) {
		Intent i = new Intent(host, WeChatAssistActivity.class);
		host.startActivityForResult(i, requestCode);
	}
	
	@Override
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		
		if (resultCode == Activity.RESULT_OK) {
			// Successfully redirected
			WeChatAccessToken token = data.getParcelableExtra("weChatAccessToken");
			updateToken(token);
		} else if (resultCode == WeChatAssistActivity.RESULT_ERROR) {
			// Authorize failed
			String error = data.getStringExtra(WeChatAssistActivity.EXTRA_ERROR);
			ToastUtils.makeText(getContext(), error).show();
		} else {
			// Authorization canceled by the user
			ToastUtils.makeText(getContext(), R.string.toast_auth_canceled).show();
		}

	}
	
	private void updateToken(WeChatAccessToken values) {
        
        // A null token skips the preferences write, but the callback and the success toast still
        // follow.
        mLocalHolder.update(getLocalTokenManager(), values);
        
        ToastUtils.makeText(getContext(), R.string.toast_auth_success).show();
	}
	
	@Override
	public void getAccountInfo() {
	}
}
