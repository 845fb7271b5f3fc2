/*
 * Read-only view of one stored login: its provider, user id, token, refresh token and expiry.
 */
package cc.tg.jjchat.oauth;

public interface AccessToken {
	OauthType getType();
	String getUid();
	String getToken();
	String getRefreshToken();
	long getExpiresTime();
	boolean isSessionValid();
}
