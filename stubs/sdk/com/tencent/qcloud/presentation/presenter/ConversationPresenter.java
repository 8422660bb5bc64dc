// Stand-in for the Tencent IM presentation layer's ConversationPresenter: lists the current
// user's IM conversations for a ConversationView and passes MessageEvent's new messages to it.
package com.tencent.qcloud.presentation.presenter;

import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.qcloud.presentation.event.MessageEvent;
import com.tencent.qcloud.presentation.viewfeatures.ConversationView;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ConversationPresenter implements Observer {

    private final ConversationView view;

    public ConversationPresenter(ConversationView view) {
        this.view = view;
        MessageEvent.getInstance().addObserver(this);
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof MessageEvent) {
            view.updateMessage((TIMMessage) data);
        }
    }

    /** The current user's conversations (TIMManager's list). */
    public List<TIMConversation> getConversation() {
        return TIMManager.getInstance().getConversionList();
    }

    /** Hands the view each listed conversation's last message, if it has one. */
    public void updateConversation(List<TIMConversation> list) {
        for (TIMConversation conversation : list) {
            List<TIMMessage> last = conversation.getLastMsgs(1);
            if (!last.isEmpty()) {
                view.updateMessage(last.get(0));
            }
        }
    }

    /** Takes the conversation off the current user's list; false when there is none. */
    public boolean delConversation(TIMConversationType type, String id) {
        return TIMManager.getInstance().deleteConversation(type, id);
    }
}
