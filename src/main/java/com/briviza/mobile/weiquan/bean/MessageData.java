/*
 * One row of the private-message list: the other user's id, nickname and face image, plus the last
 * message's text and time and the unread count. All fields stay strings as the server sends them,
 * so the count needs parsing before any arithmetic.
 */
package com.briviza.mobile.weiquan.bean;

import java.io.Serializable;

/**
 * 私信会话项
 * 
 */
public class MessageData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * This identifies the other side of the conversation, not the current user.
	 */
	private String friend_user_id;
	private String friend_nick_name;
	private String friend_face_img;
	private String text;// 最后一条私信
	private String add_time;
	private String msg_count;// 未读条数

	public String getFriend_user_id() {
		return friend_user_id;
	}

	public void setFriend_user_id(String friend_user_id) {
		this.friend_user_id = friend_user_id;
	}

	public String getFriend_nick_name() {
		return friend_nick_name;
	}

	public void setFriend_nick_name(String friend_nick_name) {
		this.friend_nick_name = friend_nick_name;
	}

	public String getFriend_face_img() {
		return friend_face_img;
	}

	public void setFriend_face_img(String friend_face_img) {
		this.friend_face_img = friend_face_img;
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

	public String getMsg_count() {
		return msg_count;
	}

	public void setMsg_count(String msg_count) {
		this.msg_count = msg_count;
	}
}
