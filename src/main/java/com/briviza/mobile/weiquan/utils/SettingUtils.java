/*
 * Keeps the app's local settings in the default SharedPreferences. These are the logged-in user's
 * profile fields, a comma-joined search history of up to six words, the push bind flag, a location
 * string and whether the user has rated the app. Every write goes through commitOrApply, and
 * readers fall back to an empty string or false when a key is missing.
 */
package com.briviza.mobile.weiquan.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.briviza.mobile.weiquan.bean.User;

import java.util.Arrays;
import java.util.LinkedList;

public class SettingUtils {
	/*---用户信息----*/
	private static final String PREFERENCE_USER_ID = "user_id";
	private static final String PREFERENCE_USER_NAME = "user_name";
	private static final String PREFERENCE_NICK_NAME = "nick_name";
	private static final String PREFERENCE_USER_FACE = "user_face";
	private static final String PREFERENCE_USER_SIGNATURE = "signature";

	private static final String PREFERENCE_BAIDU_LOCATION = "baidu_lbs";
	/**搜索关键字历史记录**/
	private static final String PREFERENCE_SEARCH_WORDS = "words";
	/**消息推送绑定标识**/
	private static final String PREFERENCE_PUSH_BIND_FLAGS = "bind_flag";
	/**是否评过分**/
	private static final String PREFERENCE_RATE_SCORE = "rateScore";

	private SettingUtils() {
	}

	/**存储用户**/
	@SuppressLint("CommitPrefEdits")
	public static void storeUser(Context context, User user) {
		// Lint is suppressed because the editor is committed in commitOrApply rather than here.
		// All five profile fields go through one editor, so they are saved together.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PREFERENCE_USER_ID, user.getUser_id());
		editor.putString(PREFERENCE_USER_NAME, user.getUser_name());
		editor.putString(PREFERENCE_NICK_NAME, user.getNick_name());
		editor.putString(PREFERENCE_USER_FACE, user.getUser_face());
		editor.putString(PREFERENCE_USER_SIGNATURE, user.getSignature());
		commitOrApply(editor);
	}

	/**获取用户**/
	public static User getUser(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Missing keys read as empty strings, so with no stored user this returns a User whose
		// fields are all empty rather than null.
		User user = new User();
		user.setUser_id(prefs.getString(PREFERENCE_USER_ID, ""));
		user.setUser_name(prefs.getString(PREFERENCE_USER_NAME, ""));
		user.setNick_name(prefs.getString(PREFERENCE_NICK_NAME, ""));
		user.setUser_face(prefs.getString(PREFERENCE_USER_FACE, ""));
		user.setSignature(prefs.getString(PREFERENCE_USER_SIGNATURE, ""));
		return user;
	}
	
	/**
	 * 保存历史搜索关键字
	 * 
	 * @param searchKey 搜索关键字
	 */
	public static void storeHistoryWords(Context context, String searchKey) {
		// Words are kept oldest first. A word already present is neither added again nor moved,
		// and nothing is written.
		LinkedList<String> historyWords = getHistoryWords(context);
		if (!historyWords.contains(searchKey)) {
			// At six words the oldest is dropped before the new one is appended; for example
			// a,b,c,d,e,f plus g is stored as b,c,d,e,f,g.
			if (historyWords.size() >= 6) {
				historyWords.removeFirst();
			}
			historyWords.addLast(searchKey);
			StringBuilder sb = new StringBuilder();
			for (String word : historyWords) {
				sb.append(word + ",");
			}
			// The list is never empty here, since a word was just appended, so there is always a
			// trailing comma to remove. Words are joined with commas, so a word containing a comma
			// reads back as separate words.
			sb.deleteCharAt(sb.length() - 1);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(PREFERENCE_SEARCH_WORDS, sb.toString());
			commitOrApply(editor);
		}

	}
	
	/**
	 * 获取历史搜索关键字
	 */
	public static LinkedList<String> getHistoryWords(Context context) {
		LinkedList<String> historyWords = new LinkedList<String>();
		String words = PreferenceManager.getDefaultSharedPreferences(context).getString(PREFERENCE_SEARCH_WORDS, "");
		// An empty stored string gives an empty list instead of a list holding one empty word.
		if (words.length() > 0) {
			historyWords.addAll(Arrays.asList(words.split(",")));
		}
		return historyWords;
	}
	
	/**清空所有配置文件**/
	public static void clearAll(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		// Removes every key in the default preferences file, including the user, history, bind,
		// location and rating values.
		editor.clear();
		commitOrApply(editor);
	}
	
	/**
	 * 清除历史搜索关键字
	 */
	public static void clearHistoryWords(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		// Writes an empty string rather than removing the key, and getHistoryWords reads that as
		// no history.
		editor.putString(PREFERENCE_SEARCH_WORDS, "");
		commitOrApply(editor);
	}
	
	/**获取绑定标示**/
	public static boolean isBind(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREFERENCE_PUSH_BIND_FLAGS, false);
	}

	/**设置绑定标示**/
	public static void setBind(Context context, boolean flag) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(PREFERENCE_PUSH_BIND_FLAGS, flag);
		commitOrApply(editor);
	}
	
	/**获取当前地址**/
	public static String getLocationString(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(PREFERENCE_BAIDU_LOCATION, "");
	}

	/**设置当前地址**/
	public static void setLocationString(Context context, String location) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(PREFERENCE_BAIDU_LOCATION, location);
		commitOrApply(editor);
	}
	
	/**获取评分状态**/
	public static boolean isRateScore(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREFERENCE_RATE_SCORE, false);
	}
	
	/**存储评分**/
	public static void saveRateState(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		// Only ever stores true; nothing in this class sets the flag back to false except
		// clearAll.
		editor.putBoolean(PREFERENCE_RATE_SCORE, true);
		commitOrApply(editor);
	}

	/**提交，apply或者commit**/
	@TargetApi(9)
	public static void commitOrApply(SharedPreferences.Editor editor) {
		// Below API 9 only the synchronous commit exists. From API 9, apply updates memory at once
		// and writes to disk in the background, and TargetApi keeps lint from flagging that call.
		if (Build.VERSION.SDK_INT < 9) {
			editor.commit();
		} else {
			editor.apply();
		}
	}

}
