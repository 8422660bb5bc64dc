// Stand-in for the Tencent IM presentation layer's ConversationView: what a conversation list
// screen is told by ConversationPresenter.
package com.tencent.qcloud.presentation.viewfeatures;

import com.tencent.TIMGroupCacheInfo;
import com.tencent.TIMMessage;

public interface ConversationView {

    /** A new message (or null: redraw). */
    void updateMessage(TIMMessage message);

    void updateGroupInfo(TIMGroupCacheInfo groupInfo);

    void removeConversation(String identify);

    void refresh();
}
