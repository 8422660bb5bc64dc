// Stand-in for the Tencent call SDK's ILVCallListener: told when a call this user is in connects,
// when it ends for this user, and of faults.
package com.tencent.callsdk;

public interface ILVCallListener {

    void onCallEstablish(int callId);

    /**
     * endResult: 1 the caller hung up before anyone answered, 3 the one called refused, 4 someone
     * hung up.
     */
    void onCallEnd(int callId, int endResult, String endInfo);

    /** A device or network fault in a call; this stand-in raises none. */
    void onException(int iExceptionId, int errCode, String errMsg);
}
