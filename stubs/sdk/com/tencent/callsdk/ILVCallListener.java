// Stand-in for the Tencent call SDK's ILVCallListener: told when a call this user is in ends for
// this user.
package com.tencent.callsdk;

public interface ILVCallListener {

    /**
     * endResult: 1 the caller hung up before anyone answered, 3 the one called refused, 4 someone
     * hung up.
     */
    void onCallEnd(int callId, int endResult, String endInfo);
}
