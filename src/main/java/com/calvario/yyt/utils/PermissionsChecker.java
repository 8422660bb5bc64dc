/*
 * Checks runtime permissions against the calling process's pid and uid. judgePermissions answers
 * true as soon as one of the given permissions is denied.
 */
package com.calvario.yyt.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * 权限检测器。
 */
public class PermissionsChecker {

    private final Context mContext;

    public PermissionsChecker(Context context) {
        // The application context is kept so that the checker does not hold on to an Activity.
        mContext = context.getApplicationContext();
    }

    /**
     * 判断权限集合，只要缺少其中一个权限就返回true。
     */
    public boolean judgePermissions(String... permissions) {
        // The check stops at the first missing permission. With an empty argument list the result
        // is false.
        for (String permission : permissions) {
            if (lacksPermission(permission)) {
                return true;
            }
        }
        return false;
    }

    private boolean lacksPermission(String permission) {
        return mContext.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_DENIED;
    }
}
