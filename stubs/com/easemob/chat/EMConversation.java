/* Stand-in for the Easemob chat SDK (not served on Maven Central): messages kept in memory. */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	private final String mUserName;
	private final List<EMMessage> mMessages = new ArrayList<EMMessage>();

	EMConversation(String userName) {
		mUserName = userName;
	}

	/** 单聊为对方用户名, 群聊为群组id */
	public String getUserName() {
		return mUserName;
	}

	public synchronized void addMessage(EMMessage message) {
		mMessages.add(message);
	}

	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(mMessages);
	}

	synchronized void clear() {
		mMessages.clear();
	}
}
