/*
 * Read-only group member record that Gson fills from the users array in ChatJsonUtils; the field
 * names match the JSON keys user_id, nick_name and face.
 */
package com.briviza.mobile.weiquan.chat.bean;

import java.io.Serializable;

/**
 * 群成员
 */
public class ChatUserItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String user_id;
	private String nick_name;
	private String face;

	public String getUser_id() {
		return user_id;
	}

	public String getNick_name() {
		return nick_name;
	}

	public String getFace() {
		return face;
	}
}
