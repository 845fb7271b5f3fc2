/*
 * Stand-in for the QQ connect SDK (com.tencent.tauth), which is not served: login authorises at
 * once with an open id and an access token of its own making, so the app's flow runs to its end.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry point of QQ login. After login answers, the instance holds the app id, open id, access
 * token and the seconds the token lives.
 */
public class Tencent {

    /** Lifetime of a made-up token, in seconds (90 days). */
    private static final long EXPIRES_IN = 7776000L;

    private final String appId;
    private String openId;
    private String accessToken;
    private long expiresIn;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * Authorises and answers listener.onComplete on the main looper with
     * {ret, openid, access_token, expires_in}. Returns 0 (started).
     */
    public int login(Activity activity, String scope, final IUiListener listener) {
        // scope is ignored and nothing is shown; the QQ SDK asks the user through QQ or a web page
        // and may answer onError or onCancel instead.
        final JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            response.put("openid", UUID.randomUUID().toString().replace("-", "").toUpperCase());
            response.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
            response.put("expires_in", EXPIRES_IN);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                openId = response.optString("openid");
                accessToken = response.optString("access_token");
                expiresIn = response.optLong("expires_in");
                listener.onComplete(response);
            }
        });
        return 0;
    }

    public String getAppId() {
        return appId;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** Seconds the token lives from when it was given. */
    public long getExpiresIn() {
        return expiresIn;
    }
}
