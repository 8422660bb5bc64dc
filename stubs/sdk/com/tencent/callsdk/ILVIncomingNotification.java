// Stand-in for the Tencent call SDK's ILVIncomingNotification: what a user is told of a call
// made to them.
package com.tencent.callsdk;

import java.util.ArrayList;
import java.util.List;

public class ILVIncomingNotification {

    private final String sender;
    private final ArrayList<String> targets;
    private final long timeStamp;
    private final String userInfo;

    ILVIncomingNotification(String sender, List<String> targets, long timeStamp, String userInfo) {
        this.sender = sender;
        this.targets = new ArrayList<>(targets);
        this.timeStamp = timeStamp;
        this.userInfo = userInfo;
    }

    /** The caller's id. */
    public String getSender() {
        return sender;
    }

    /** Everybody invited into the call (an ArrayList). */
    public List<String> getTargets() {
        return targets;
    }

    /** When the call was made, in seconds since the epoch. */
    public long getTimeStamp() {
        return timeStamp;
    }

    /** The caller's ILVCallOption.customParam ("" when none). */
    public String getUserInfo() {
        return userInfo;
    }
}
