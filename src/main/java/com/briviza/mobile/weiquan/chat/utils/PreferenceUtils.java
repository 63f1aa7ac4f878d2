/*
 * Singleton over the private chat_settings preferences that reads four message switches:
 * notification, sound, vibrate and speaker. The first getInstance call fixes the preferences file
 * through the application context. Each getter reads the stored boolean on every call and returns
 * true when the key has never been written.
 */
package com.briviza.mobile.weiquan.chat.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 聊天的消息提醒设置, 未设置时都为开
 */
public class PreferenceUtils {
	private static final String PREFERENCE_NAME = "chat_settings";
	private static final String KEY_MSG_NOTIFICATION = "setting_msg_notification";
	private static final String KEY_MSG_SOUND = "setting_msg_sound";
	private static final String KEY_MSG_VIBRATE = "setting_msg_vibrate";
	private static final String KEY_MSG_SPEAKER = "setting_msg_speaker";

	/**
	 * Created lazily, under the class lock, in getInstance.
	 */
	private static PreferenceUtils instance;
	private SharedPreferences mPreferences;

	private PreferenceUtils(Context context) {
		mPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized PreferenceUtils getInstance(Context context) {
		if (instance == null) {
			// The application context is used so that the singleton never holds a caller's
			// activity; later context arguments are ignored.
			instance = new PreferenceUtils(context.getApplicationContext());
		}
		return instance;
	}

	public boolean getSettingMsgNotification() {
		return mPreferences.getBoolean(KEY_MSG_NOTIFICATION, true);
	}

	public boolean getSettingMsgSound() {
		return mPreferences.getBoolean(KEY_MSG_SOUND, true);
	}

	public boolean getSettingMsgVibrate() {
		return mPreferences.getBoolean(KEY_MSG_VIBRATE, true);
	}

	public boolean getSettingMsgSpeaker() {
		return mPreferences.getBoolean(KEY_MSG_SPEAKER, true);
	}
}
