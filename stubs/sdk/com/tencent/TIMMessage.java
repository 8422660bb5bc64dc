// Stand-in for the Tencent IM SDK's TIMMessage: a message made of elements. The sender and the
// time are set when the message is sent into a conversation (TIMConversation.sendMessage).
package com.tencent;

import com.tencent.ilivesdk.core.ILiveLoginManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

public class TIMMessage {

    private static final AtomicLong lastId = new AtomicLong();

    private final List<TIMElem> elements = new ArrayList<>();
    private final String msgId = String.valueOf(lastId.incrementAndGet());
    TIMConversation conversation;
    String sender = ILiveLoginManager.getInstance().getMyUserId();
    long timestamp = System.currentTimeMillis() / 1000;

    public int addElement(TIMElem elem) {
        elements.add(elem);
        return 0;
    }

    /** The element at index i, or null when there is none. */
    public TIMElem getElement(int i) {
        return i >= 0 && i < elements.size() ? elements.get(i) : null;
    }

    public long getElementCount() {
        return elements.size();
    }

    /** Unique in the process. */
    public String getMsgId() {
        return msgId;
    }

    /** Seconds since the epoch. */
    public long timestamp() {
        return timestamp;
    }

    /** Whether the user logged in now (ILiveLoginManager) sent this message. */
    public boolean isSelf() {
        return Objects.equals(sender, ILiveLoginManager.getInstance().getMyUserId());
    }

    public String getSender() {
        return sender;
    }

    public TIMUserProfile getSenderProfile() {
        return new TIMUserProfile(sender);
    }

    /** The conversation that the message was sent into, or null before it is sent. */
    public TIMConversation getConversation() {
        return conversation;
    }

    public TIMGroupReceiveMessageOpt getRecvFlag() {
        return TIMGroupReceiveMessageOpt.ReceiveAndNotify;
    }
}
