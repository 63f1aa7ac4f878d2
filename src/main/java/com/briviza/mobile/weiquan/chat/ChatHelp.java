/*
 * Singleton holding the application context that logs the user into Easemob and joins group chats.
 * loginToChat starts the library's login and only logs the outcome. addToGroup joins on a new
 * thread, then posts back to the activity's UI thread, either to open ChatActivity in group mode
 * or to show a toast with the error.
 */
package com.briviza.mobile.weiquan.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.briviza.mobile.weiquan.log.DebugLog;

/**
 * 环信登录和加入圈子群聊
 */
public class ChatHelp {
	private static final String TAG = "ChatHelp";
	/**
	 * Request code passed to startActivityForResult for the opened group chat; the calling
	 * activity receives it in onActivityResult.
	 */
	private static final int REQUEST_CODE_CHAT = 100;

	private static ChatHelp instance;
	private Context mContext;

	private ChatHelp(Context context) {
		mContext = context;
	}

	public static synchronized ChatHelp getInstance(Context context) {
		if (instance == null) {
			// The application context is kept instead of the passed one, so the singleton never
			// holds an activity; later calls ignore their context argument.
			instance = new ChatHelp(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * 以用户id登录环信 (账号和密码都用用户id)
	 */
	public void loginToChat(String userId) {
		EMChatManager.getInstance().login(userId, userId, new EMCallBack() {
			@Override
			public void onSuccess() {
				DebugLog.i(TAG, "登录聊天成功");
			}

			@Override
			public void onError(int code, String message) {
				// A failure is only logged, and only while DebugLog is enabled; nothing retries
				// the login.
				DebugLog.w(TAG, "登录聊天失败: " + message);
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	/**
	 * 加入群组后打开群聊 (startActivityForResult); 加入在后台线程进行
	 */
	public void addToGroup(final Activity activity, final String groupId) {
		new Thread(new Runnable() {
			public void run() {
				try {
					// joinGroup is a synchronous call that throws EaseMobException on failure; the
					// chat opens only if it returns normally.
					EMGroupManager.getInstance().joinGroup(groupId);
					// Starting an activity and showing a toast both belong on the UI thread, so
					// each outcome is posted back through runOnUiThread.
					activity.runOnUiThread(new Runnable() {
						public void run() {
							Intent intent = new Intent(activity, ChatActivity.class);
							intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
							intent.putExtra("groupId", groupId);
							activity.startActivityForResult(intent, REQUEST_CODE_CHAT);
						}
					});
				} catch (final EaseMobException e) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							// The toast uses the stored application context, with the exception
							// message appended to the prompt.
							Toast.makeText(mContext, "加入群聊失败: " + e.getMessage(), Toast.LENGTH_LONG)
									.show();
						}
					});
				}
			}
		}).start();
	}
}
