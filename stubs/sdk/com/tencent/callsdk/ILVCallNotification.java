// Stand-in for the Tencent call SDK's ILVCallNotification: a notification posted into a call
// (ILVCallManager.postNotification) to its targets.
package com.tencent.callsdk;

import java.util.ArrayList;
import java.util.List;

public class ILVCallNotification {

    private int notifId;
    private String notifDesc = "";
    private List<String> targets = new ArrayList<>();
    private String userInfo = "";
    String sender;
    long timeStamp;

    public int getNotifId() {
        return notifId;
    }

    public void setNotifId(int notifId) {
        this.notifId = notifId;
    }

    public String getNotifDesc() {
        return notifDesc;
    }

    public void setNotifDesc(String notifDesc) {
        this.notifDesc = notifDesc;
    }

    public List<String> getTargets() {
        return targets;
    }

    public void setTargets(List<String> targets) {
        this.targets = new ArrayList<>(targets);
    }

    public String getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    /** Who posted it (null before). */
    public String getSender() {
        return sender;
    }

    /** When it was posted, in seconds since the epoch (0 before). */
    public long getTimeStamp() {
        return timeStamp;
    }

    @Override
    public String toString() {
        return "ILVCallNotification{id=" + notifId + ", desc=" + notifDesc + ", targets=" + targets
                + ", userInfo=" + userInfo + ", timeStamp=" + timeStamp + "}";
    }
}
