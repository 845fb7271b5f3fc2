/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), which is not served: the error handed to the
 * app's auth and request listeners.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public WeiboException(String message) {
        super(message);
    }
}
