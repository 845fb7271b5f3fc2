/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), which is not served: there is no Weibo app to
 * sign in through, so authorisation always falls back to the web authorisation of the WeiboAuth
 * given, whose result (request code 32973) authorizeCallBack hands to the listener.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {

    /** Request code of the web authorisation's result. */
    private static final int REQUEST_CODE_SSO_AUTH = 32973;

    private final WeiboAuth mWeiboAuth;
    private WeiboAuthListener mAuthListener;

    public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
        mWeiboAuth = weiboAuth;
    }

    public void authorize(WeiboAuthListener listener) {
        mAuthListener = listener;
        mWeiboAuth.authorize(listener, WeiboAuth.OBTAIN_AUTH_TOKEN);
    }

    /**
     * Reads the web authorisation's result: RESULT_OK with the redirect's parameters as extras
     * (an "error" among them means failure, "access_denied" a refusal), anything else a cancel.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SSO_AUTH || mAuthListener == null) {
            return;
        }
        Bundle values = data == null ? null : data.getExtras();
        if (resultCode != Activity.RESULT_OK || values == null) {
            mAuthListener.onCancel();
            return;
        }
        String error = values.getString("error");
        if (TextUtils.isEmpty(error)) {
            error = values.getString("error_code");
        }
        if (TextUtils.isEmpty(error)) {
            mAuthListener.onComplete(values);
        } else if ("access_denied".equals(error)) {
            mAuthListener.onCancel();
        } else {
            String description = values.getString("error_description");
            mAuthListener.onWeiboException(new WeiboException(
                    TextUtils.isEmpty(description) ? error : error + ": " + description));
        }
    }
}
