/*
 * Network check; it reports whether the device has an active network that is connected, using
 * ConnectivityManager.
 */
package com.calvario.yyt.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 推送相关的工具方法。
 */
public class ExampleUtil {

    /** 当前是否有可用网络 */
    public static boolean isConnected(Context context) {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conn.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so that case gives false
        // and not an exception.
        return info != null && info.isConnected();
    }
}
