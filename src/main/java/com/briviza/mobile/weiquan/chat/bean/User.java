/*
 * Plain chat contact made of a username and a nickname, with no checks; both stay null until set.
 */
package com.briviza.mobile.weiquan.chat.bean;

/**
 * 聊天联系人
 */
public class User {
	private String username;
	private String nick;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}
}
