// Stand-in for the Tencent call SDK's ILVIncomingListener: told of a call made to this user.
package com.tencent.callsdk;

public interface ILVIncomingListener {

    void onNewIncomingCall(int callId, int callType, ILVIncomingNotification notification);
}
