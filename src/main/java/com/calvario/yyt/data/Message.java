/*
 * Holds one chat message, with getters and setters for every field. It keeps the sender nickname,
 * whether this side sent it, the text, a long timestamp, an int message type, an isNow flag and a
 * duration.
 */
package com.calvario.yyt.data;

public class Message {
	private String nickname; //用户昵称
	private boolean isMine; // 是否是我发送的消息
	private String content; // 聊天内容
	private long timestamp; // 聊天时间
	private int msgtype; //消息类型
	private boolean isNow;
    private long duration;

	/**
	 * Sets every field except duration, which stays 0 until setDuration is called. Code that reads
	 * duration therefore depends on it being set after construction.
	 */
	public Message(String nickname, boolean isMine, String content,
			long timestamp, int msgtype, boolean isNow) {
		this.nickname = nickname;
		this.isMine = isMine;
		this.content = content;
		this.timestamp = timestamp;
		this.msgtype = msgtype;
		this.isNow = isNow;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/**
	 * The boolean accessors follow the isX/setX pattern: isMine pairs with setMine, and isNow with
	 * setNow.
	 */
	public boolean isMine() {
		return isMine;
	}

	public void setMine(boolean isMine) {
		this.isMine = isMine;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getMsgtype() {
		return msgtype;
	}

	public void setMsgtype(int msgtype) {
		this.msgtype = msgtype;
	}

	public boolean isNow() {
		return isNow;
	}

	public void setNow(boolean isNow) {
		this.isNow = isNow;
	}

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
