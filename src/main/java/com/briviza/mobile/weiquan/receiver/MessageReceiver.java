/*
 * Handles two broadcast actions from the Baidu push service and ignores every other action. A
 * notification click reads a JSON payload, maps its first recognised key to a push_type of 1, 2 or
 * 3 and an id, and opens MainTabsActivity with these as extras. A RECEIVE broadcast reads a bind
 * response, and onBind then records the bind and, if a user is logged in, sends the push ids
 * together with the stored location through the default Volley queue. JSON parse errors are
 * printed and dropped, so no activity starts and no upload is sent.
 */
package com.briviza.mobile.weiquan.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.Listener;
import com.android.volley.core.RequestManager;
import com.briviza.mobile.weiquan.MainTabsActivity;
import com.briviza.mobile.weiquan.app.AppContext;
import com.briviza.mobile.weiquan.log.DebugLog;
import com.briviza.mobile.weiquan.request.WeiQuanRequest;
import com.briviza.mobile.weiquan.utils.SettingUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends BroadcastReceiver {
    // 接收百度推送消息的BroadcastReceiver

    public static final String TAG = MessageReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent.getAction().equals("com.baidu.android.pushservice.action.notification.CLICK")) {
            // 获取消息内容
            String customContentString = intent
                    .getStringExtra("extra_extra_custom_content");
            onNotificationClicked(context, customContentString);
        } else if (intent.getAction().equals("com.baidu.android.pushservice.action.RECEIVE")) {
            // A missing error extra counts as 0, so only a non-zero code or a missing content
            // array skips the parse.
            int errorCode = intent.getIntExtra("error_msg", 0);
            byte[] content = intent.getByteArrayExtra("content");
            if (errorCode == 0 && content != null) {
                try {
                    // The bytes are decoded with the platform default charset.
                    String message = new String(content);
                    JSONObject messageJo = new JSONObject(message);
                    String request_id = messageJo.optString("request_id");
                    // getJSONObject throws when response_params is absent, which skips onBind; the
                    // optString reads return "" for missing keys.
                    JSONObject resonse = messageJo.getJSONObject("response_params");
                    String appid = resonse.optString("appid");
                    String channel_id = resonse.optString("channel_id");
                    String user_id = resonse.optString("user_id");
                    // Because of the check above, errorCode is always 0 on this call.
                    onBind(context, errorCode, appid, user_id, channel_id, request_id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 用户点击诸如通知打开应用的对应操作
    public void onNotificationClicked(Context context, String customContentString) {
        // A null or empty payload does nothing.
        if (!TextUtils.isEmpty(customContentString)) {
            try {
                JSONObject customJson = new JSONObject(customContentString);
                // The keys are tested in order, and only the first match is used. For example, a
                // payload with both quan_id and posts_id gives push_type 1 with tagId only. A
                // payload with none of the three keys launches nothing.
                if (customJson.has("quan_id")) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("push_type", 1);
                    bundle.putString("tagId", customJson.getString("quan_id"));
                    dispatchMessage(context, bundle);
                } else if(customJson.has("posts_id")) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("push_type", 2);
                    bundle.putString("sayId", customJson.getString("posts_id"));
                    dispatchMessage(context, bundle);
                } else if(customJson.has("quan_category_id")) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("push_type", 3);
                    bundle.putString("quanId", customJson.getString("quan_category_id"));
                    dispatchMessage(context, bundle);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * The receiver's Context is not an Activity, so the launch needs FLAG_ACTIVITY_NEW_TASK;
     * without it, startActivity throws.
     */
    private void dispatchMessage(Context context, Bundle bundle) {
        Intent launchIntent = new Intent(context, MainTabsActivity.class);
        launchIntent.putExtras(bundle);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launchIntent);
    }

   
    // 百度推送返回
    public void onBind(Context context, int errorCode, String appid, String userId, String channelId,
            String requestId) {
        String responseString = "onBind errorCode=" + errorCode + " appid=" + appid + " userId="
                + userId + " channelId=" + channelId + " requestId=" + requestId;
        // The log line echoes every argument.
        DebugLog.v(TAG, "updateContent >> " + responseString);
        // The bind flag is only ever set to true here and is never cleared on a failure code.
        if (errorCode == 0) {
            SettingUtils.setBind(context, true);
        }
        // With no logged-in user, nothing is sent and the push ids are not kept by this method.
        if (AppContext.getInstance().isLogin()) {
            String user_Id = AppContext.getInstance().getLoginUserId();
            String location = SettingUtils.getLocationString(context);
            // The login user id comes first, then the push userId, channelId and appid, which is a
            // different order from onBind's own parameters. The listener only logs the response
            // body on success.
            RequestManager.queue().useDefaultQueue().addRequest(new WeiQuanRequest.UploadPushRequest(user_Id, userId, channelId, appid, location), new Listener<String>() {
                @Override
                public void onSuccess(String content) {
                    DebugLog.i(content);
                }
            });
        }
        
    }

}
