// Stand-in for KJFrame's org.kymjs.kjframe.ui.ViewInject (not served by any registry): toasts
// and the exit confirmation dialog. toast(String) takes no context: it uses the top activity of
// KJActivityStack, else the application context that KJActivityStack recorded from the last
// pushed activity; with neither, the text is only logged. Called off the main thread, the toast
// is posted to the main looper.
package org.kymjs.kjframe.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

public class ViewInject {

    private static final ViewInject INSTANCE = new ViewInject();

    private ViewInject() {
    }

    public static ViewInject create() {
        return INSTANCE;
    }

    /** Shows a short Toast with the text. */
    public static void toast(final String msg) {
        final Context context = KJActivityStack.create().currentContext();
        if (context == null) {
            Log.i("ViewInject", "toast without context: " + msg);
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(
                    () -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show());
        }
    }

    /** Shows a dialog with the message; OK runs l, Cancel only closes it. */
    public void getExitDialog(Context cxt, String msg, DialogInterface.OnClickListener l) {
        new AlertDialog.Builder(cxt)
                .setMessage(msg)
                .setPositiveButton("确定", l)
                .setNegativeButton("取消", null)
                .create()
                .show();
    }
}
