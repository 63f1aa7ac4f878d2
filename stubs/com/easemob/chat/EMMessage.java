/* Stand-in for the Easemob chat SDK (not served on Maven Central): a text message only. */
package com.easemob.chat;

public class EMMessage {
	public enum ChatType {
		Chat, GroupChat
	}

	private final ChatType mChatType;
	private final String mFrom;
	private final String mTo;
	private final String mText;

	/**
	 * to: 单聊为对方用户名, 群聊为群组id
	 */
	public EMMessage(ChatType chatType, String from, String to, String text) {
		mChatType = chatType;
		mFrom = from;
		mTo = to;
		mText = text;
	}

	public ChatType getChatType() {
		return mChatType;
	}

	public String getFrom() {
		return mFrom;
	}

	public String getTo() {
		return mTo;
	}

	public String getText() {
		return mText;
	}
}
