/*
 * Shared base for provider clients: each keeps one lazily created LocalTokenManager over the
 * shared preferences file, and counts as authorized only when the stored login belongs to its own
 * provider and is still valid.
 */
package cc.tg.jjchat.oauth;

import android.content.Context;

public abstract class BaseOauthClient implements OauthClient {
	private Context mContext;
	private LocalTokenManager mTokenMgr;
	
	BaseOauthClient(Context context) {
		mContext = context;
	}
	
	protected Context getContext() {
		return mContext;
	}
	
	@Override
	public AccessToken getAccessToken() {
		// Returns the manager itself, a live view of preferences rather than a copy; null when
		// isAuthorized is false.
		return isAuthorized() ? getLocalTokenManager() : null;
	}
	
	protected LocalTokenManager getLocalTokenManager() {
		if (mTokenMgr == null) {
			mTokenMgr = new LocalTokenManager(mContext);
		}
		return mTokenMgr;
	}
	
	@Override
	public boolean isAuthorized() {
		AccessToken token = getLocalTokenManager();
		// All providers write the same preferences, so a stored Weibo login makes isAuthorized
		// false for the QQ client.
		return token.getType() == getType() && token.isSessionValid();
	}
}
