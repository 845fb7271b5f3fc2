package cc.tg.jjchat.oauth;

public enum OauthType {
	/**
	 * value is what gets persisted under "type". Renumbering would change how existing stored
	 * logins are read back.
	 */
	TGJiji(Integer.valueOf(0)), SinaWeibo(Integer.valueOf(1)), TencentQQ(Integer.valueOf(2)),WeChat(Integer.valueOf(3));
	public final Integer value;
	private OauthType(Integer v) {
		value = v;
	}
}
