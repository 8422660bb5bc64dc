// Stand-in for JPush's cn.jpush.android.api.JPushInterface (old API, not served by any
// registry). There is no push service: init and resumePush have nothing to do, and
// setAliasAndTags always succeeds, answering gotResult(0, alias, tags) on the main thread.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {

    public static void init(Context context) {
    }

    public static void resumePush(Context context) {
    }

    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.gotResult(0, alias, tags));
    }
}
