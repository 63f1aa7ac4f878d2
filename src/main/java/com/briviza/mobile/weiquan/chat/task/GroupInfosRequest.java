/*
 * Volley request description for one group's details. The constructor stores the two ids, and
 * create builds a StringRequest to Config.getGroupInfosUrl that reports through the listener from
 * useInterfaceListener.
 */
package com.briviza.mobile.weiquan.chat.task;

import com.android.volley.Request;
import com.android.volley.core.RequestInterface;
import com.android.volley.request.StringRequest;
import com.briviza.mobile.weiquan.chat.bean.ChatUserResult;
import com.briviza.mobile.weiquan.constants.Config;

/**
 * 获取群组信息 (群名和成员)
 */
public class GroupInfosRequest extends RequestInterface<String, ChatUserResult> {

	private String userId;
	private String groupId;

	public GroupInfosRequest(String userId, String groupId) {
		this.userId = userId;
		this.groupId = groupId;
	}

	@Override
	public Request<String> create() {
		// The address is built when create runs, so it uses the base address and quan id current
		// at that moment.
		return new StringRequest(Config.getGroupInfosUrl(userId, groupId), useInterfaceListener());
	}
}
