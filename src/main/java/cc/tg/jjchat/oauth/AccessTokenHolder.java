/*
 * Single-listener notifier: a subclass calls notifyCallback after refreshing its token, and the
 * listener reads it back through getAccessToken.
 */
package cc.tg.jjchat.oauth;

public abstract class AccessTokenHolder {
	public interface Callback {
		void tokenRetrieved(AccessTokenHolder holder);
	}
	
	private Callback mCallback;
	
	public void setCallback(Callback cb) {
		mCallback = cb;
	}
	
	protected void notifyCallback() {
		if (mCallback != null) {
			mCallback.tokenRetrieved(this);
		}
	}
	
	public abstract AccessToken getAccessToken();
}
