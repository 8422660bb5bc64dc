// Stand-in for KJFrame's org.kymjs.kjframe.ui.KJActivityStack (not served by any registry):
// the stack of open activities; the app's base activity pushes itself when created and pops
// itself when destroyed. It also keeps the application context of the last pushed activity,
// which ViewInject.toast uses when no activity is open.
package org.kymjs.kjframe.ui;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class KJActivityStack {

    private static final KJActivityStack INSTANCE = new KJActivityStack();

    private final List<Activity> activities = new ArrayList<>();
    private Context appContext;

    private KJActivityStack() {
    }

    public static KJActivityStack create() {
        return INSTANCE;
    }

    /** Pushes an activity onto the stack. An activity of another Application (a new process,
     *  or a new test) means the activities on the stack are gone: they are dropped. */
    public synchronized void addActivity(Activity activity) {
        Context app = activity.getApplicationContext();
        if (appContext != null && appContext != app) {
            activities.clear();
        }
        activities.remove(activity);
        activities.add(activity);
        appContext = app;
    }

    /** The activity pushed last and still on the stack, or null. */
    public synchronized Activity topActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /** Removes an activity from the stack and finishes it if it is not finishing already. */
    public synchronized void finishActivity(Activity activity) {
        if (activity != null && activities.remove(activity) && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /** The top activity, else the application context last seen, else null. */
    synchronized Context currentContext() {
        Activity top = topActivity();
        return top != null ? top : appContext;
    }
}
