/*
 * Contract for one login provider: authorize starts the flow from a host activity, whose result
 * must be passed to authorizeCallBack, and the holder then reports the stored token.
 */
package cc.tg.jjchat.oauth;

import android.app.Activity;
import android.content.Intent;

public interface OauthClient {
    OauthType getType();
    AccessToken getAccessToken();
    AccessTokenHolder getHolder();
    boolean isAuthorized();
    void getAccountInfo();
	void authorize(Activity host, int requestCode);
	void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
