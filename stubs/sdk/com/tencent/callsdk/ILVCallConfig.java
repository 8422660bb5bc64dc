// Stand-in for the Tencent call SDK's ILVCallConfig: how the call SDK is set up (ILVCallManager.init).
package com.tencent.callsdk;

public class ILVCallConfig {

    ILVCallNotificationListener notificationListener;

    public ILVCallConfig setNotificationListener(ILVCallNotificationListener listener) {
        notificationListener = listener;
        return this;
    }

    /** Accepted; here a call rings until it is answered, refused or ended. */
    public ILVCallConfig setTimeOut(long seconds) {
        return this;
    }

    /** Accepted; here a user in a call is still told of other calls. */
    public ILVCallConfig setAutoBusy(boolean autoBusy) {
        return this;
    }
}
