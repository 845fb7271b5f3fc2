/*
 * QQ login client: authorize opens QQAssistActivity for a result. On success, authorizeCallBack
 * turns the result's extras into a QQToken, stores it through the holder and shows a toast. An
 * error result shows the activity's error text, and any other result code is treated as a
 * cancellation. The QQ open id becomes the stored uid, and the refresh token is stored as empty.
 */
package cc.tg.jjchat.oauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cc.tg.jjchat.R;
import cc.tg.jjchat.ui.activity.oauth.QQAssistActivity;
import cc.tg.jjchat.util.ToastUtils;

import com.tencent.connect.auth.QQToken;

public class QQOauthClient extends BaseOauthClient {
	
	private LocalHolder<QQToken> mLocalHolder = new LocalHolder<QQToken>() {
		@Override
		protected OauthType getType() {
			return OauthType.TencentQQ;
		}
		
		@Override
		protected String getUid(QQToken data) {
			return data.getOpenId();
		}
		
		@Override
		protected String getToken(QQToken data) {
			return data.getAccessToken();
		}
		
		@Override
		protected String getRefreshToken(QQToken data) {
			// QQ results carry no refresh token here, so an empty string is stored.
			return "";
		}
		
		@Override
		protected long getExpiresTime(QQToken data) {
			return data.getExpireTimeInSecond();
		}
	};
	
	QQOauthClient(Context context) {
		super(context);
	}

	@Override
	public OauthType getType() {
		return OauthType.TencentQQ;
	}

	@Override
	public AccessTokenHolder getHolder() {
		return mLocalHolder;
	}

	@Override
	public void authorize(Activity host, int requestCode) {
		Intent i = new Intent(host, QQAssistActivity.class);
		host.startActivityForResult(i, requestCode);
	}
	
	@Override
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		// The request code is not checked, so the caller must forward only this client's results.
		if (resultCode == Activity.RESULT_OK) {
			// Successfully redirected
			updateToken(data.getExtras());
		} else if (resultCode == QQAssistActivity.RESULT_ERROR) {
			// Authorize failed
			String error = data.getStringExtra(QQAssistActivity.EXTRA_ERROR);
			// The error result is expected to carry its message under EXTRA_ERROR.
			ToastUtils.makeText(getContext(), error).show();
		} else {
			// Authorization canceled by the user
			ToastUtils.makeText(getContext(), R.string.toast_auth_canceled).show();
		}
	}
	
	private void updateToken(Bundle values) {
		String appId = values.getString(QQAssistActivity.EXTRA_APP_ID);
		String openId = values.getString(QQAssistActivity.EXTRA_OPEN_ID);
		String accessToken = values.getString(QQAssistActivity.EXTRA_ACCESS_TOKEN);
		// Read as a long, but it reaches the QQToken only as its decimal string.
		long tokenExpires = values.getLong(QQAssistActivity.EXTRA_EXPIRES_IN);
		
		QQToken token = new QQToken(appId);
		token.setOpenId(openId);
		token.setAccessToken(accessToken, String.valueOf(tokenExpires));
		
		// The holder writes preferences and notifies its callback before the success toast is
		// shown.
		mLocalHolder.update(getLocalTokenManager(), token);
		ToastUtils.makeText(getContext(), R.string.toast_auth_success).show();
	}

	@Override
	public void getAccountInfo() {
	}

}
