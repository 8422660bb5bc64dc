/*
 * Wraps one IM SDK TIMMessage so lists and notifications can read sender, time and a summary
 * without handling SDK elements. Each subclass constructor sets the protected message field, and
 * each subclass supplies getSummary.
 */
package com.calvario.yyt.ui.message.fragment.txymsg;

import com.tencent.TIMMessage;
import com.tencent.TIMUserProfile;

/**
 * 聊天消息：包装一条IM消息，供会话列表、聊天界面和通知栏使用
 */
public abstract class Message {

    /**
     * Set by each subclass constructor; the other getters dereference it, so it must be non-null
     * before they are called.
     */
    protected TIMMessage message;

    public TIMMessage getMessage() {
        return message;
    }

    /**
     * 是否是自己发送的消息
     */
    public boolean isSelf() {
        return message.isSelf();
    }

    /**
     * 发送者的资料
     */
    public TIMUserProfile getSenderProfile() {
        return message.getSenderProfile();
    }

    /**
     * 发送者昵称，没有资料时用帐号
     */
    public String getSenderName() {
        TIMUserProfile profile = message.getSenderProfile();
        // An empty nickname counts as missing, so the sender account id is returned instead.
        if (profile != null && profile.getNickName() != null && !profile.getNickName().equals("")) {
            return profile.getNickName();
        }
        return message.getSender();
    }

    /**
     * 消息时间（秒）
     */
    public long getTimestamp() {
        return message.timestamp();
    }

    /**
     * 消息摘要，用于会话列表和通知栏
     */
    public abstract String getSummary();
}
