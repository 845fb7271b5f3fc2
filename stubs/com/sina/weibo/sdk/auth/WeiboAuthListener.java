/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), which is not served: the answer to an
 * authorisation.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {

    /** values holds the redirect's parameters: access_token, expires_in, uid... */
    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
