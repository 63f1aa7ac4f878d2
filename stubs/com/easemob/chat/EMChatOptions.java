/* Stand-in for the Easemob chat SDK (not served on Maven Central): only records the options. */
package com.easemob.chat;

public class EMChatOptions {
	private boolean mAcceptInvitationAlways = true;
	private boolean mUseRoster;
	private boolean mNotifyBySoundAndVibrate = true;
	private boolean mNoticeBySound = true;
	private boolean mNoticedByVibrate = true;
	private boolean mUseSpeaker = true;
	private OnNotificationClickListener mNotificationClickListener;

	public void setAcceptInvitationAlways(boolean value) {
		mAcceptInvitationAlways = value;
	}

	public void setUseRoster(boolean value) {
		mUseRoster = value;
	}

	public void setNotifyBySoundAndVibrate(boolean value) {
		mNotifyBySoundAndVibrate = value;
	}

	public void setNoticeBySound(boolean value) {
		mNoticeBySound = value;
	}

	public void setNoticedByVibrate(boolean value) {
		mNoticedByVibrate = value;
	}

	public void setUseSpeaker(boolean value) {
		mUseSpeaker = value;
	}

	public void setOnNotificationClickListener(OnNotificationClickListener listener) {
		mNotificationClickListener = listener;
	}
}
