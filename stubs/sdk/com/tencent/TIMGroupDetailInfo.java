// Stand-in for the Tencent IM SDK's TIMGroupDetailInfo: a group's details. Only a
// TIMGroupCacheInfo would hand one out, and nothing makes one here.
package com.tencent;

public class TIMGroupDetailInfo {

    public String getGroupId() {
        return null;
    }
}
