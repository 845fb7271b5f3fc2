/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), which is not served: the web authorisation
 * the app's WeiboAuthEx extends, with the app information it reads.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public class WeiboAuth {

    /** Type asking for a token; the app adds its package name and key hash for it. */
    public static final int OBTAIN_AUTH_TOKEN = 1;

    public WeiboAuth(Context context, AuthInfo authInfo) {
    }

    /** The stand-in has no web page of its own: subclasses show one. */
    public void authorize(WeiboAuthListener listener, int type) {
        // Here the listener at once gets a WeiboException and no page opens, whereas the SDK shows
        // its own web authorisation dialog.
        if (listener != null) {
            listener.onWeiboException(new WeiboException("No web authorisation"));
        }
    }

    /**
     * The application's key, redirect URL and scope, plus its package name and key hash.
     */
    public static class AuthInfo {

        private static final String KEY_APP_KEY = "appKey";
        private static final String KEY_REDIRECT_URL = "redirectUri";
        private static final String KEY_SCOPE = "scope";
        private static final String KEY_PACKAGE_NAME = "packagename";
        private static final String KEY_KEY_HASH = "key_hash";

        private String mAppKey = "";
        private String mRedirectUrl = "";
        private String mScope = "";
        private String mPackageName = "";
        private String mKeyHash = "";

        public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
            mAppKey = appKey;
            mRedirectUrl = redirectUrl;
            mScope = scope;
            mPackageName = context.getPackageName();
            // The stand-in checks no signature: the package name stands for the key hash.
            mKeyHash = Integer.toHexString(mPackageName.hashCode());
        }

        private AuthInfo() {
        }

        public String getAppKey() {
            return mAppKey;
        }

        public String getRedirectUrl() {
            return mRedirectUrl;
        }

        public String getScope() {
            return mScope;
        }

        public String getPackageName() {
            return mPackageName;
        }

        public String getKeyHash() {
            return mKeyHash;
        }

        /** The information as a bundle, to pass to the web authorisation page. */
        public Bundle getAuthBundle() {
            Bundle b = new Bundle();
            b.putString(KEY_APP_KEY, mAppKey);
            b.putString(KEY_REDIRECT_URL, mRedirectUrl);
            b.putString(KEY_SCOPE, mScope);
            b.putString(KEY_PACKAGE_NAME, mPackageName);
            b.putString(KEY_KEY_HASH, mKeyHash);
            return b;
        }

        /** Reads back a bundle made by getAuthBundle. */
        public static AuthInfo parseBundleData(Context context, Bundle data) {
            AuthInfo info = new AuthInfo();
            if (data != null) {
                info.mAppKey = data.getString(KEY_APP_KEY, "");
                info.mRedirectUrl = data.getString(KEY_REDIRECT_URL, "");
                info.mScope = data.getString(KEY_SCOPE, "");
                info.mPackageName = data.getString(KEY_PACKAGE_NAME, "");
                info.mKeyHash = data.getString(KEY_KEY_HASH, "");
            }
            return info;
        }
    }
}
