/*
 * One private message as parsed from the server. ChatAdapter sorts by add_time and then id, and
 * tells the two sides apart by from's user_id.
 */
package com.briviza.mobile.weiquan.bean;

import java.io.Serializable;

/**
 * 私信聊天记录
 * 
 */
public class ChatModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * This is null for a message sent locally that the server has not yet returned.
	 */
	private String id;
	private String text;
	private String add_time;
	private User from;// 发送者

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public User getFrom() {
		return from;
	}

	public void setFrom(User from) {
		this.from = from;
	}
}
