// Stand-in for the Tencent call SDK's ILVCallOption: how a call is made or accepted.
package com.tencent.callsdk;

public class ILVCallOption {

    int callType = 1;
    String customParam = "";

    public ILVCallOption(String hostId) {
    }

    /** Accepted; no tips are shown here. */
    public ILVCallOption callTips(String tips) {
        return this;
    }

    /** The kind of call (1, the default, for audio; 2 for video), told to the ones called. */
    public ILVCallOption setCallType(int callType) {
        this.callType = callType;
        return this;
    }

    /** Text that the ones called get as the incoming notification's user info. */
    public ILVCallOption customParam(String param) {
        customParam = param;
        return this;
    }
}
