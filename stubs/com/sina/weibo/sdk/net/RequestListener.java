/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), which is not served: the answer to an OpenAPI
 * request.
 */
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {

    /** response is the JSON text of the answer. */
    void onComplete(String response);

    void onWeiboException(WeiboException e);
}
