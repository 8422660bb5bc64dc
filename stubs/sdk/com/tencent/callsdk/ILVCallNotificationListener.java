// Stand-in for the Tencent call SDK's ILVCallNotificationListener: told of a notification posted
// into a call to this user.
package com.tencent.callsdk;

public interface ILVCallNotificationListener {

    void onRecvNotification(int callid, ILVCallNotification notification);
}
