/*
 * Login providers; value is the integer persisted as the stored type.
 */
package cc.tg.jjchat.oauth;

public enum OauthType {
	TGJiji(0), SinaWeibo(1), TencentQQ(2),WeChat(3);
	public final Integer value;
	private OauthType(Integer v) {
		value = v;
	}
}
