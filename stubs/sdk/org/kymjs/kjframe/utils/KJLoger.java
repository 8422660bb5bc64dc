// Stand-in for KJFrame's org.kymjs.kjframe.utils.KJLoger (not served by any registry): logging
// through android.util.Log.
package org.kymjs.kjframe.utils;

import android.util.Log;

public final class KJLoger {

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void exception(Exception e) {
        Log.e("KJLoger", String.valueOf(e), e);
    }
}
