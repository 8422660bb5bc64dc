/*
 * Conversation entry seeded from a TIMConversation's type, peer and latest local message. The
 * other fields are filled afterwards through setters. The name uses dgname when it is set, the
 * avatar is dgportrait, and the summary prefers the IM message over dglastmsg.
 */
package com.calvario.yyt.ui.message.txynewmsg;

import com.calvario.yyt.ui.message.fragment.txymsg.Message;
import com.calvario.yyt.ui.message.fragment.txymsg.MessageFactory;
import com.tencent.TIMConversation;
import com.tencent.TIMMessage;

import java.util.List;

/**
 * 普通会话：IM会话加上服务器的群资料（群名、头像、病历等）
 */
public class NomalConversation extends Conversation {

    //最后一条消息
    private Message lastMessage;

    /**
     * Set only through the setters below; of these fields, only dgname, dgportrait and dglastmsg
     * are read in this class.
     */
    String dgid;
    String dggroupid;
    String dgportrait;
    String dgname;
    String dgmrecordid;
    int dgmembernum;
    String dglastmsg;
    String dglastmsgname;
    String dgtype;

    public NomalConversation(TIMConversation conversation) {
        type = conversation.getType();
        identify = conversation.getPeer();
        // 取本地最后一条消息
        List<TIMMessage> last = conversation.getLastMsgs(1);
        if (last != null && !last.isEmpty()) {
            // MessageFactory returns null for non-text messages, which leaves lastMessage null, so
            // the summary falls back to dglastmsg and the time reads 0.
            lastMessage = MessageFactory.getMessage(last.get(0));
        }
    }

    /**
     * Replacing the cached message changes both the summary and the sort time; null reverts to the
     * dglastmsg summary and a time of 0.
     */
    public void setLastMessage(Message lastMessage) {
        this.lastMessage = lastMessage;
    }

    @Override
    public String getName() {
        return dgname != null ? dgname : identify;
    }

    @Override
    public String getAvatar() {
        return dgportrait;
    }

    /**
     * 没有IM消息时用服务器记录的最后一条消息
     */
    @Override
    public String getLastMessageSummary() {
        if (lastMessage != null) {
            return lastMessage.getSummary();
        }
        // Never returns null, so rows get an empty string when neither source has text.
        return dglastmsg == null ? "" : dglastmsg;
    }

    @Override
    public long getLastMessageTime() {
        return lastMessage == null ? 0 : lastMessage.getTimestamp();
    }

    public void setDgid(String dgid) {
        this.dgid = dgid;
    }

    public void setDggroupid(String dggroupid) {
        this.dggroupid = dggroupid;
    }

    public void setDgportrait(String dgportrait) {
        this.dgportrait = dgportrait;
    }

    public void setDgname(String dgname) {
        this.dgname = dgname;
    }

    public void setDgmrecordid(String dgmrecordid) {
        this.dgmrecordid = dgmrecordid;
    }

    public void setDgmembernum(int dgmembernum) {
        this.dgmembernum = dgmembernum;
    }

    public void setDglastmsg(String dglastmsg) {
        this.dglastmsg = dglastmsg;
    }

    public void setDglastmsgname(String dglastmsgname) {
        this.dglastmsgname = dglastmsgname;
    }

    public void setDgtype(String dgtype) {
        this.dgtype = dgtype;
    }
}
