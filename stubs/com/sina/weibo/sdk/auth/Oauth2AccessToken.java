/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), which is not served: the access token parsed
 * from an authorisation's values.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * A Weibo access token. The expiry is kept as an absolute time in milliseconds.
 */
public class Oauth2AccessToken {

    private String uid = "";
    private String token = "";
    private String refreshToken = "";
    private long expiresTime;

    /**
     * Reads "uid", "access_token", "refresh_token" and "expires_in" (seconds from now, as a
     * string or a number) from values.
     */
    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        Oauth2AccessToken t = new Oauth2AccessToken();
        if (values != null) {
            t.uid = valueOf(values, "uid");
            t.token = valueOf(values, "access_token");
            t.refreshToken = valueOf(values, "refresh_token");
            String expiresIn = valueOf(values, "expires_in");
            if (!TextUtils.isEmpty(expiresIn)) {
                try {
                    t.expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
                } catch (NumberFormatException e) {
                    t.expiresTime = 0;
                }
            }
        }
        return t;
    }

    private static String valueOf(Bundle values, String key) {
        Object v = values.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    /** True when there is a token and it has not expired. */
    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getExpiresTime() {
        return expiresTime;
    }
}
