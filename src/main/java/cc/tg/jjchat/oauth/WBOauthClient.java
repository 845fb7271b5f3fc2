/*
 * Sina Weibo login client. authorize records the request code and opens WBAssistActivity.
 * authorizeCallBack acts only on results with that code: it parses the returned extras with the
 * Weibo SDK and stores the token through the holder only when the SDK reports the session valid.
 * The stored values are copied field for field from the SDK token. getAccountInfo converts the
 * holder's token back into an SDK token to query the user's profile by uid.
 */
package cc.tg.jjchat.oauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cc.tg.jjchat.R;
import cc.tg.jjchat.ui.activity.oauth.WBAssistActivity;
import cc.tg.jjchat.util.ToastUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;

public class WBOauthClient extends BaseOauthClient {

	private LocalHolder<Oauth2AccessToken> mLocalHolder = new LocalHolder<Oauth2AccessToken>() {
		@Override
		protected OauthType getType() {
			return OauthType.SinaWeibo;
		}

		@Override
		protected String getUid(Oauth2AccessToken data) {
			return data.getUid();
		}
		
		@Override
		protected String getToken(Oauth2AccessToken data) {
			return data.getToken();
		}
		
		@Override
		protected String getRefreshToken(Oauth2AccessToken data) {
			return data.getRefreshToken();
		}
		
		@Override
		protected long getExpiresTime(Oauth2AccessToken data) {
			return data.getExpiresTime();
		}
	};
	/**
	 * Starts at 0 and is set by authorize; a result delivered to a different instance matches only
	 * when its request code is 0.
	 */
	private int mAuthRequestCode = 0;
	
	WBOauthClient(Context context) {
		super(context);
	}
	
	@Override
	public OauthType getType() {
		return OauthType.SinaWeibo;
	}

	@Override
	public AccessTokenHolder getHolder() {
		return mLocalHolder;
	}

	@Override
	public void authorize(Activity host, int requestCode) {
		mAuthRequestCode = requestCode;
		Intent i = new Intent(host, WBAssistActivity.class);
		host.startActivityForResult(i, requestCode);
	}
	
	@Override
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		// Other request codes fall through untouched, so the host can pass every result here.
		if (requestCode == mAuthRequestCode) {
			if (resultCode == Activity.RESULT_OK) {
				// Successfully redirected
				updateToken(data.getExtras());
			} else if (resultCode == WBAssistActivity.RESULT_WEIBOEXCEPTION) {
				// Authorize failed
				String error = data.getStringExtra(WBAssistActivity.EXTRA_ERROR);
				ToastUtils.makeText(getContext(), error).show();
			} else {
				// Authorization canceled by the user
				ToastUtils.makeText(getContext(), R.string.toast_auth_canceled).show();
			}
		}
		
	}
	
	private void updateToken(Bundle values) {
        // parseAccessToken reads the token fields from the same extras bundle that the error path
        // reads "code" from.
        Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
        
        // Only a session the SDK reports as valid is stored; otherwise the previous preferences
        // stay as they were.
        if (token.isSessionValid()) {
    		mLocalHolder.update(getLocalTokenManager(), token);
    		ToastUtils.makeText(getContext(), R.string.toast_auth_success).show();
        } else {
        	StringBuilder error = new StringBuilder();
    		String code = values.getString("code");
    		error.append(getContext().getString(R.string.toast_auth_failed));
            if (!TextUtils.isEmpty(code)) {
            	// With code "E1" the toast reads the failure text followed by " (E1)"; without a
            	// code only the failure text is shown.
            	error.append(" (").append(code).append(")");
            }
            
            ToastUtils.makeText(getContext(), error.toString()).show();
        }
	}
	
	@Override
	public void getAccountInfo() {
		// Null until updateToken has succeeded on this same instance, since a fresh holder has no
		// token.
		AccessToken token = getHolder().getAccessToken();
		if (token != null) {
			// Rebuilds an SDK token from the stored fields so that UsersAPI can authenticate the
			// request.
			Oauth2AccessToken oat = AccessTokenUtils.toWeiboToken(token);
			UsersAPI uapi = new UsersAPI(oat);
			uapi.show(token.getUid(), new RequestListener() {
				
				@Override
				public void onWeiboException(WeiboException e) {
				}
				
				@Override
				public void onComplete(String response) {
				}
			});
		}
	}
}
