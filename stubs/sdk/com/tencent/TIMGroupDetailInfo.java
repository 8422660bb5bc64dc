// Stand-in for the Tencent IM SDK's TIMGroupDetailInfo: a group's details.
package com.tencent;

public class TIMGroupDetailInfo {

    private final String groupId;

    TIMGroupDetailInfo(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }
}
