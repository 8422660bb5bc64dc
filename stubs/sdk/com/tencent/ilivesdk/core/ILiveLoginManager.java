// Stand-in for the Tencent iLive SDK's ILiveLoginManager: the user logged in to iLive, and so to
// Tencent IM and the call SDK, in this process. A login always succeeds; the callback gets
// onSuccess on the main thread, while the user counts as logged in as soon as iLiveLogin returns.
package com.tencent.ilivesdk.core;

import android.os.Handler;
import android.os.Looper;

import com.tencent.ilivesdk.ILiveCallBack;

public class ILiveLoginManager {

    private static final ILiveLoginManager instance = new ILiveLoginManager();

    private volatile String myUserId;

    private ILiveLoginManager() {
    }

    public static ILiveLoginManager getInstance() {
        return instance;
    }

    public void iLiveLogin(String id, String userSig, final ILiveCallBack callBack) {
        myUserId = id;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) callBack.onSuccess(null);
            }
        });
    }

    /** The logged-in user's id, or null before any login. */
    public String getMyUserId() {
        return myUserId;
    }
}
