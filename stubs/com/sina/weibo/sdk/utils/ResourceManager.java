/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), which is not served: the SDK's own texts,
 * looked up by number.
 */
package com.sina.weibo.sdk.utils;

import android.content.Context;

public class ResourceManager {

    /** 2 is the "network not available" text; any other number gives an empty string. */
    public static String getString(Context context, int id) {
        return id == 2 ? "Network is not available" : "";
    }
}
