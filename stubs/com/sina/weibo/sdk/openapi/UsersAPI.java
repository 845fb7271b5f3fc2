/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), which is not served: users/show answers with a
 * user of its own making for the uid asked.
 */
package com.sina.weibo.sdk.openapi;

import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersAPI {

    private final Oauth2AccessToken mAccessToken;

    public UsersAPI(Oauth2AccessToken accessToken) {
        mAccessToken = accessToken;
    }

    /** Answers listener on the main looper with a JSON user {id, idstr, screen_name, name, gender}. */
    public void show(final String uid, final RequestListener listener) {
        // No request goes out here: the user is made up from uid and posted to the main thread,
        // where the SDK fetches users/show from Weibo's API with the token.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mAccessToken == null || uid == null || uid.length() == 0) {
                    listener.onWeiboException(new WeiboException("No token or uid"));
                    return;
                }
                try {
                    JSONObject user = new JSONObject();
                    user.put("id", uid);
                    user.put("idstr", uid);
                    user.put("screen_name", "weibo_" + uid);
                    user.put("name", "weibo_" + uid);
                    user.put("gender", "n");
                    listener.onComplete(user.toString());
                } catch (JSONException e) {
                    listener.onWeiboException(new WeiboException(e.getMessage()));
                }
            }
        });
    }
}
