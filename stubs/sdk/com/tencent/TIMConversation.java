// Stand-in for the Tencent IM SDK's TIMConversation: a chat (with a user or a group) kept in this
// process. TIMManager hands out one object per type and peer, so every user in the process who
// opens the same group shares it. A message sent into it is stored here, its sender and time are
// set, and then, on the main thread, the callback gets onSuccess and MessageEvent's observers get
// the message (once: callers need not post it to MessageEvent again).
package com.tencent;

import android.os.Handler;
import android.os.Looper;

import com.tencent.ilivesdk.core.ILiveLoginManager;
import com.tencent.qcloud.presentation.event.MessageEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TIMConversation {

    private final TIMConversationType type;
    private final String peer;
    private final List<TIMMessage> messages = new ArrayList<>();
    /** Users who deleted this conversation from their list; a new message brings it back. */
    final Set<String> deletedBy = new HashSet<>();

    /** An empty conversation of no kind (data.GroupItem is built this way by fastjson). */
    public TIMConversation() {
        this(TIMConversationType.Invalid, "");
    }

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public String getPeer() {
        return peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    /**
     * Sends as the user logged in through ILiveLoginManager. Without a login (code 6014) or into a
     * conversation of no kind (code 6017) it fails with onError.
     */
    public void sendMessage(final TIMMessage msg, final TIMValueCallBack<TIMMessage> cb) {
        final String me = ILiveLoginManager.getInstance().getMyUserId();
        if (me == null || type == TIMConversationType.Invalid) {
            final int code = me == null ? 6014 : 6017;
            post(new Runnable() {
                @Override
                public void run() {
                    if (cb != null) cb.onError(code, code == 6014 ? "not logged in" : "invalid conversation");
                }
            });
            return;
        }
        msg.conversation = this;
        msg.sender = me;
        msg.timestamp = System.currentTimeMillis() / 1000;
        messages.add(msg);
        deletedBy.clear();
        post(new Runnable() {
            @Override
            public void run() {
                if (cb != null) cb.onSuccess(msg);
                MessageEvent.getInstance().onNewMessage(msg);
            }
        });
    }

    /**
     * Up to count stored messages sent before lastMsg (the latest ones when lastMsg is null, none
     * when lastMsg is not in this conversation), newest first, handed to cb on the main thread.
     */
    public void getMessage(int count, TIMMessage lastMsg, final TIMValueCallBack<List<TIMMessage>> cb) {
        int end = lastMsg == null ? messages.size() : messages.indexOf(lastMsg);
        final List<TIMMessage> result = newest(end, count);
        post(new Runnable() {
            @Override
            public void run() {
                cb.onSuccess(result);
            }
        });
    }

    /** Up to count of the latest stored messages, newest first. */
    public List<TIMMessage> getLastMsgs(long count) {
        return newest(messages.size(), count);
    }

    /** Up to count of the messages before index end, newest first (none for end -1). */
    private List<TIMMessage> newest(int end, long count) {
        List<TIMMessage> result = new ArrayList<>();
        for (int i = end - 1; i >= 0 && result.size() < count; i--) {
            result.add(messages.get(i));
        }
        return result;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
