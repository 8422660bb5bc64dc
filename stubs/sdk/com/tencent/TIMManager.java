// Stand-in for the Tencent IM SDK's TIMManager: the conversations of this process, one per type
// and peer. The conversation list is that of the user logged in through ILiveLoginManager.
package com.tencent;

import com.tencent.ilivesdk.core.ILiveLoginManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TIMManager {

    private static final TIMManager instance = new TIMManager();

    private final Map<String, TIMConversation> conversations = new LinkedHashMap<>();

    private TIMManager() {
    }

    public static TIMManager getInstance() {
        return instance;
    }

    /** The conversation of this type with this peer (a user id or a group id), made when new. */
    public synchronized TIMConversation getConversation(TIMConversationType type, String peer) {
        String key = type + "|" + peer;
        TIMConversation conversation = conversations.get(key);
        if (conversation == null) {
            conversation = new TIMConversation(type, peer);
            conversations.put(key, conversation);
        }
        return conversation;
    }

    /** The conversations, oldest made first, less those the current user deleted. */
    public synchronized List<TIMConversation> getConversionList() {
        String me = ILiveLoginManager.getInstance().getMyUserId();
        List<TIMConversation> list = new ArrayList<>();
        for (TIMConversation conversation : conversations.values()) {
            if (!conversation.deletedBy.contains(me)) {
                list.add(conversation);
            }
        }
        return list;
    }

    /**
     * Takes the conversation off the current user's list (its messages stay; a new one brings it
     * back). False when there is no such conversation.
     */
    public synchronized boolean deleteConversation(TIMConversationType type, String peer) {
        TIMConversation conversation = conversations.get(type + "|" + peer);
        if (conversation == null) {
            return false;
        }
        conversation.deletedBy.add(ILiveLoginManager.getInstance().getMyUserId());
        return true;
    }
}
