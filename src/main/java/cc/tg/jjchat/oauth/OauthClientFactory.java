/*
 * Creates a fresh provider client for a given type, or for whichever provider the stored
 * preferences name.
 */
package cc.tg.jjchat.oauth;

import android.content.Context;

public final class OauthClientFactory {
	
	public static OauthClient newClient(Context context, OauthType type) {
		BaseOauthClient client = null;
		if (type == OauthType.SinaWeibo) {
			client = new WBOauthClient(context);
		} else if (type == OauthType.TencentQQ) {
			client = new QQOauthClient(context);
		} else if (type == OauthType.TGJiji) {
			client = new JijiOauthClient(context);
		} else if (type == OauthType.WeChat) {
			client = new WeChatOauthClient(context);
		} else {
			// All four constants are handled above, so only a null type reaches this.
			throw new IllegalArgumentException();
		}
		
		return client;
	}
	
	public static OauthClient defaultClient(Context context) {
		// With empty preferences the stored type reads as TGJiji, so the default is then a
		// JijiOauthClient.
		LocalTokenManager tm = new LocalTokenManager(context);
		return newClient(context, tm.getType());
	}
}
