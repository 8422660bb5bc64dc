// Stand-in for the Tencent IM SDK's TIMGroupManager: creating a group makes its conversation in
// this process (TIMManager) and hands the new group id to the callback on the main thread.
package com.tencent;

import com.tencent.ilivesdk.core.ILiveLoginManager;

import java.util.List;

public class TIMGroupManager {

    private static final TIMGroupManager instance = new TIMGroupManager();

    private int lastGroup;

    private TIMGroupManager() {
    }

    public static TIMGroupManager getInstance() {
        return instance;
    }

    /** The members are not kept: this stand-in does not track who is in a group. */
    public void createGroup(String type, List<String> members, String name, final TIMValueCallBack<String> cb) {
        if (ILiveLoginManager.getInstance().getMyUserId() == null) {
            TIMConversation.post(new Runnable() {
                @Override
                public void run() {
                    cb.onError(6014, "not logged in");
                }
            });
            return;
        }
        final String groupId;
        synchronized (this) {
            groupId = "@TGS#" + (++lastGroup);
        }
        TIMManager.getInstance().getConversation(TIMConversationType.Group, groupId);
        TIMConversation.post(new Runnable() {
            @Override
            public void run() {
                cb.onSuccess(groupId);
            }
        });
    }
}
