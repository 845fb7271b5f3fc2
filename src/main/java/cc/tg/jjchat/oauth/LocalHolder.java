/*
 * Bridges a provider's token object to LocalTokenManager: update copies fields through the
 * subclass extractors into preferences, then exposes the manager and fires the callback.
 */
package cc.tg.jjchat.oauth;

abstract class LocalHolder<T> extends AccessTokenHolder {
	private AccessToken mToken = null;
	
	public void update(LocalTokenManager tm, T data) {
		// Null data leaves preferences untouched, but the steps below still run.
		if (data != null) {
			tm.update(getType(), getUid(data), getToken(data), getRefreshToken(data), getExpiresTime(data));
		}
		synchronized (this) {
			// Exposes the manager itself, so later reads see whatever preferences hold at that
			// time.
			mToken = tm;
		}
		// Runs on the caller's thread after the lock is released.
		notifyCallback();
	}
	
	protected abstract OauthType getType();
	
	protected abstract String getUid(T data);
	
	/**
	 * These defaults suit providers without a real token: null strings and a zero expiry.
	 */
	protected String getToken(T data) {
		return null;
	}

	protected String getRefreshToken(T data) {
		return null;
	}

	protected long getExpiresTime(T data) {
		return 0;
	}

	@Override
	public synchronized AccessToken getAccessToken() {
		// Null until the first update on this instance.
		return mToken;
	}
}
