/* Stand-in for the Easemob chat SDK (not served on Maven Central): current user and conversations in memory. */
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();

	private final EMChatOptions mChatOptions = new EMChatOptions();
	private final List<EMConnectionListener> mConnectionListeners = new ArrayList<EMConnectionListener>();
	private final Map<String, EMConversation> mConversations = new HashMap<String, EMConversation>();
	// 未登录时为空串
	private String mCurrentUser = "";

	public static EMChatManager getInstance() {
		return instance;
	}

	public EMChatOptions getChatOptions() {
		return mChatOptions;
	}

	public synchronized void addConnectionListener(EMConnectionListener listener) {
		mConnectionListeners.add(listener);
	}

	/**
	 * 没有账号库: 任一非空用户名都能登录, 密码不作校验
	 */
	public void login(String username, String password, EMCallBack callback) {
		if (username == null || username.length() == 0) {
			callback.onError(-1, "username is empty");
			return;
		}
		List<EMConnectionListener> listeners;
		synchronized (this) {
			mCurrentUser = username;
			listeners = new ArrayList<EMConnectionListener>(mConnectionListeners);
		}
		callback.onSuccess();
		for (EMConnectionListener listener : listeners) {
			listener.onConnected();
		}
	}

	public synchronized String getCurrentUser() {
		return mCurrentUser;
	}

	/**
	 * 单聊传对方用户名, 群聊传群组id; 没有时新建
	 */
	public synchronized EMConversation getConversation(String username) {
		EMConversation conversation = mConversations.get(username);
		if (conversation == null) {
			conversation = new EMConversation(username);
			mConversations.put(username, conversation);
		}
		return conversation;
	}

	/** 清空消息, 会话保留 */
	public synchronized boolean clearConversation(String username) {
		EMConversation conversation = mConversations.get(username);
		if (conversation != null) {
			conversation.clear();
		}
		return true;
	}

	synchronized void deleteConversation(String username) {
		mConversations.remove(username);
	}
}
