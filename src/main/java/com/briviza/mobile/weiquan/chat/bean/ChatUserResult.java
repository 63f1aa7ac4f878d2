/*
 * Parsed group-details response built by ChatJsonUtils.
 */
package com.briviza.mobile.weiquan.chat.bean;

import java.util.ArrayList;

/**
 * 群组信息接口的结果, code 为 0 表示成功
 */
public class ChatUserResult {
	/**
	 * Starts at -1, so an empty response or one without code never reads as success; userList
	 * stays null when data holds no users.
	 */
	private int code = -1;
	private ArrayList<ChatUserItem> userList;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public ArrayList<ChatUserItem> getUserList() {
		return userList;
	}

	public void setUserList(ArrayList<ChatUserItem> userList) {
		this.userList = userList;
	}
}
