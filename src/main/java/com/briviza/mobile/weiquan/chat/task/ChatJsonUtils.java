/*
 * Turns the group-details response text into a ChatUserResult, taking the code and the users array
 * and ignoring every other field.
 */
package com.briviza.mobile.weiquan.chat.task;

import com.briviza.mobile.weiquan.chat.bean.ChatUserItem;
import com.briviza.mobile.weiquan.chat.bean.ChatUserResult;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 群聊接口的json解析
 */
public class ChatJsonUtils {

	/**
	 * 群组信息: {"code":0,"msg":"","data":{"group_name":"..","users":[{"user_id","nick_name","face"}]}}
	 * 空内容时 code 保持 -1
	 */
	public static ChatUserResult getGroupDetailsInfo(String content) {
		ChatUserResult result = new ChatUserResult();
		if (content == null || content.length() == 0)
			return result;
		// Only null and empty input are screened; text that is not JSON, or a top-level array,
		// throws from JsonParser or getAsJsonObject.
		JsonObject json = new JsonParser().parse(content).getAsJsonObject();
		if (json.has("code")) {
			result.setCode(json.get("code").getAsInt());
		}
		JsonElement data = json.get("data");
		// Users are read only when data is an object that holds users. Otherwise userList stays
		// null while code may still be set, e.g. {"code":0} gives code 0 and no list.
		if (data != null && data.isJsonObject() && data.getAsJsonObject().has("users")) {
			// The anonymous TypeToken keeps the generic element type, so Gson builds ChatUserItem
			// objects instead of maps.
			ArrayList<ChatUserItem> users = new Gson().fromJson(data.getAsJsonObject().get("users"),
					new TypeToken<ArrayList<ChatUserItem>>() {
					}.getType());
			result.setUserList(users);
		}
		return result;
	}
}
