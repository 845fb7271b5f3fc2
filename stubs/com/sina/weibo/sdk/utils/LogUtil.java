/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), which is not served: its log helper.
 */
package com.sina.weibo.sdk.utils;

import android.util.Log;

public class LogUtil {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
