// Stand-in for the Tencent iLive SDK's ILiveSDK: setting the SDK up. Nothing needs setting up here.
package com.tencent.ilivesdk;

import android.content.Context;

public class ILiveSDK {

    private static final ILiveSDK instance = new ILiveSDK();

    private ILiveSDK() {
    }

    public static ILiveSDK getInstance() {
        return instance;
    }

    public void initSdk(Context context, int appId, int accountType) {
    }
}
