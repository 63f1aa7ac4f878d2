/* Stand-in for Baidu push's PushManager (not served on Maven Central): binds locally, no push server. */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class PushManager {

	private static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";

	// 本进程内的推送身份
	private static final String sUserId = UUID.randomUUID().toString().replace("-", "");
	private static final String sChannelId = String.valueOf(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE);

	/** 绑定：向本应用的接收者广播绑定结果，appid 为传入的 apiKey */
	public static void startWork(Context context, int loginValue, String apiKey) {
		JSONObject content = new JSONObject();
		try {
			JSONObject params = new JSONObject();
			params.put("appid", apiKey);
			params.put("channel_id", sChannelId);
			params.put("user_id", sUserId);
			content.put("request_id", UUID.randomUUID().toString());
			content.put("response_params", params);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		Intent intent = new Intent(ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra("error_msg", 0);
		intent.putExtra("content", content.toString().getBytes());
		context.sendBroadcast(intent);
	}
}
