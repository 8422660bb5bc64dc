/*
 * Counts resumed activities through lifecycle callbacks to tell whether the app is in the
 * foreground. get() lazily creates one instance bound to the current Application and registers it.
 * It seeds the count from the process importance, so a first call made while an activity is
 * already resumed still reports foreground.
 */
package com.calvario.yyt.ui.message.txynewmsg;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.os.Bundle;

import com.calvario.yyt.MyApplication;

/**
 * 应用前后台状态：有界面处于resumed时为前台
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    private static Foreground instance;

    private Application application;
    private int resumed;

    /**
     * 第一次调用时注册到应用上，当时的状态取自进程的重要性
     */
    public static Foreground get() {
        Application app = (Application) MyApplication.getContext().getApplicationContext();
        // A different Application object causes a new instance to be built and registered instead
        // of reusing the old one.
        if (instance == null || instance.application != app) {
            instance = new Foreground();
            instance.application = app;
            ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(info);
            // Starts at 1 or 0, because resumes that happened before registration were never
            // counted.
            instance.resumed = info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ? 1 : 0;
            app.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public boolean isForeground() {
        return resumed > 0;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumed++;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Guarded so a pause whose resume was never counted cannot drive the count below zero.
        if (resumed > 0) {
            resumed--;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
