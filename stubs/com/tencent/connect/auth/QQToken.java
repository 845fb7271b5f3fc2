/*
 * Stand-in for the QQ connect SDK (com.tencent.connect.auth), which is not served: the token the
 * app's QQOauthClient rebuilds and stores.
 */
package com.tencent.connect.auth;

/**
 * A QQ access token. The expiry is kept as an absolute time in milliseconds.
 */
public class QQToken {

    private final String appId;
    private String openId;
    private String accessToken;
    private long expireTime;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /** expiresIn is the seconds the token lives from now, as a decimal string. */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expireTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** The absolute expiry time in milliseconds since the epoch, despite the name. */
    public long getExpireTimeInSecond() {
        return expireTime;
    }
}
