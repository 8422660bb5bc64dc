// Stand-in for the Tencent IM SDK's TIMGroupCacheInfo: a group's cached information.
// This in-process stand-in raises no group-information updates, so nothing hands one out.
package com.tencent;

public class TIMGroupCacheInfo {

    public TIMGroupDetailInfo getGroupInfo() {
        return null;
    }
}
