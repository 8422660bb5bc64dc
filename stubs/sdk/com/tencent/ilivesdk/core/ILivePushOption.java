// Stand-in for the Tencent iLive SDK's ILivePushOption: how a room's stream is pushed out. The
// options are accepted and not used: the push here makes a placeholder address only.
package com.tencent.ilivesdk.core;

public class ILivePushOption {

    public enum Encode {
        HLS
    }

    public ILivePushOption channelName(String name) {
        return this;
    }

    public ILivePushOption encode(Encode encode) {
        return this;
    }
}
