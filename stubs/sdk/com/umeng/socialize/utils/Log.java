// Stand-in for Umeng share's com.umeng.socialize.utils.Log (not served by any registry): hands
// on to android.util.Log.
package com.umeng.socialize.utils;

public final class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }
}
