/*
 * Converts any AccessToken into the Weibo SDK's token type by packing its fields into a Bundle
 * under the keys that parseAccessToken reads.
 */
package cc.tg.jjchat.oauth;

import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class AccessTokenUtils {
	public static Oauth2AccessToken toWeiboToken(AccessToken token) {
		Bundle args = new Bundle();
		args.putString("uid", token.getUid());
        args.putString("access_token", token.getToken());
        // The expiry from getExpiresTime is passed through unchanged under the expires_in key.
        args.putLong("expires_in", token.getExpiresTime());
        args.putString("refresh_token", token.getRefreshToken());
        return Oauth2AccessToken.parseAccessToken(args);
	}
}
