/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), which is not served: the network checks made
 * before the web authorisation.
 */
package com.sina.weibo.sdk.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkHelper {

    /** True when the app's manifest asks for android.permission.INTERNET. */
    public static boolean hasInternetPermission(Context context) {
        return context.getPackageManager().checkPermission(Manifest.permission.INTERNET,
                context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
