/*
 * Base for conversation-list entries: subclasses fill identify, type and name and report avatar,
 * summary and last-message time, and equality, hashing and ordering are derived from those values.
 */
package com.calvario.yyt.ui.message.txynewmsg;

import com.tencent.TIMConversationType;

/**
 * 会话列表中的一个会话，按最后一条消息的时间从新到旧排序
 */
public abstract class Conversation implements Comparable<Conversation> {

    //会话对象id（群的IM群号）
    protected String identify;

    //会话类型
    protected TIMConversationType type;

    //会话对象名称
    protected String name;

    public String getIdentify() {
        return identify;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    /**
     * 头像地址
     */
    public abstract String getAvatar();

    /**
     * 最后一条消息摘要
     */
    public abstract String getLastMessageSummary();

    /**
     * 最后一条消息时间（秒），没有消息时为0
     */
    public abstract long getLastMessageTime();

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Conversation)) return false;
        Conversation that = (Conversation) o;
        // Equal only when both the peer id and the type match; a null identify never equals
        // anything but the same instance.
        return identify != null && identify.equals(that.identify) && type == that.type;
    }

    @Override
    public int hashCode() {
        int result = identify == null ? 0 : identify.hashCode();
        return 31 * result + (type == null ? 0 : type.hashCode());
    }

    @Override
    public int compareTo(Conversation another) {
        // Newer sorts first: if this time is 100 and the other is 200, the gap is 100 and this
        // returns 1, placing this after the other; conversations with time 0 sink to the end.
        long timeGap = another.getLastMessageTime() - getLastMessageTime();
        if (timeGap > 0) return 1;
        else if (timeGap < 0) return -1;
        return 0;
    }
}
