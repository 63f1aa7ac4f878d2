/*
 * Builds every server request address and holds app-wide switches set at startup. Each public
 * method passes a path plus alternating parameter names and values to url. url prefixes the base
 * address read from a system property at call time, encodes each value as UTF-8 and always ends
 * with app_quan_id from setQuanId. Booleans go through flag as 1 or 0. Because the base address
 * and quan id are read on each call, addresses built earlier keep the values in force at that
 * time.
 */
package com.briviza.mobile.weiquan.constants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 服务器地址与应用开关
 * 基础地址取自系统属性 weiquan.base_url（每次拼接时读取），默认本机 8080 端口。
 */
public class Config {

	/**
	 * Public so startup code can set this property to point every address at another server; the
	 * value must end with a slash, because paths are appended directly.
	 */
	public static final String BASE_URL_PROPERTY = "weiquan.base_url";
	private static final String DEFAULT_BASE_URL = "http://127.0.0.1:8080/";

	/**
	 * Null until setQuanId runs; url then sends an empty app_quan_id.
	 */
	private static String mQuanId;
	/**
	 * Both switches start false until their setters run.
	 */
	private static boolean mDebug;
	private static boolean mEasemob;

	/**
	 * Public static QQ and WeiXin settings with no setters here; other code assigns them directly,
	 * and they are null until then.
	 */
	public static String mQQAppId;
	public static String mQQSecret;
	public static String mWeiXinAppId;
	public static String mWeiXinAppSecret;

	/**
	 * Takes effect only for addresses built after this call.
	 */
	public static void setQuanId(String quanId) {
		mQuanId = quanId;
	}

	public static String getQuanId() {
		return mQuanId;
	}

	public static void setDebug(boolean debug) {
		mDebug = debug;
	}

	public static boolean isDebug() {
		return mDebug;
	}

	public static void setEasemob(boolean easemob) {
		mEasemob = easemob;
	}

	public static boolean isOpenEasemob() {
		return mEasemob;
	}

	/**
	 * Read on every call, so changing the property redirects every address built afterwards.
	 */
	private static String getBaseUrl() {
		return System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
	}

	/**
	 * 拼接地址：path 后跟成对的参数名与值（UTF-8 编码），最后带上 app_quan_id
	 */
	private static String url(String path, String... params) {
		// The query always starts with '?', because app_quan_id is appended even when no other
		// parameters are given.
		StringBuilder sb = new StringBuilder(getBaseUrl()).append(path).append('?');
		// Stepping by two pairs each name with its value; with an odd count, the last lone name is
		// dropped, because i + 1 must stay in range. Example: url("api/search/suggest", "word", "a
		// b") with quan id 7 gives base + api/search/suggest?word=a+b&app_quan_id=7.
		for (int i = 0; i + 1 < params.length; i += 2) {
			// Only values are encoded; names are literal constants from this class.
			sb.append(params[i]).append('=').append(encode(params[i + 1])).append('&');
		}
		sb.append("app_quan_id=").append(encode(mQuanId));
		return sb.toString();
	}

	private static String encode(String value) {
		// A null value becomes an empty parameter such as page= rather than the text null.
		if (value == null)
			return "";
		try {
			// URLEncoder uses form encoding: a space becomes +, and characters other than letters,
			// digits and .-*_ become %XX escapes of their UTF-8 bytes, three escapes for a typical
			// Chinese character.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch returns the raw value only in
			// theory.
			return value;
		}
	}

	/**
	 * Turns true into 1 and false into 0 for the server's flag parameters.
	 */
	private static String flag(boolean value) {
		return value ? "1" : "0";
	}

	// 全局数据
	public static String getGlobalUrl() {
		return url("api/global");
	}

	// 检测更新
	public static String getCheckUpdateUrl() {
		return url("api/app/check_update");
	}

	// 上传推送绑定
	public static String uploadPushIdUrl(String user_id, String baidu_user_id, String channel_id,
			String app_id, String location) {
		// All five values go into the query; a null one is sent empty, not omitted.
		return url("api/push/bind", "user_id", user_id, "baidu_user_id", baidu_user_id,
				"channel_id", channel_id, "app_id", app_id, "location", location);
	}

	// ---- 搜索 ----
	public static String getSearchWordUrl(String word) {
		// word is encoded, so spaces and non-ASCII search text survive in the query.
		return url("api/search/suggest", "word", word);
	}

	public static String addSearchWordUrl(String word, String match) {
		return url("api/search/add_word", "word", word, "match", match);
	}

	public static String getSearchKeyUrl() {
		return url("api/search/hot_keys");
	}

	// stp: 0 圈和说说 1 只有说说 2 只有圈
	public static String getSearchResultUrl(String user_id, String key_word, String stp, String page) {
		// stp and page are passed through as strings; no range check happens here.
		return url("api/search", "user_id", user_id, "key_word", key_word, "stp", stp, "page", page);
	}

	// ---- 用户 ----
	// type: true 注册（号码须未注册） false 找回密码（号码须已注册）
	public static String getSendCodeUrl(String mobile, boolean type) {
		// flag maps type true to type=1 and false to type=0.
		return url("api/user/send_code", "mobile", mobile, "type", flag(type));
	}

	public static String getTestCodeUrl(String mobile, String sign_key) {
		return url("api/user/test_code", "mobile", mobile, "sign_key", sign_key);
	}

	/**
	 * The nick name may hold non-ASCII text; encode turns it into percent escapes of its UTF-8
	 * bytes.
	 */
	public static String getRegisterUrl(String user_name, String user_pass, String nick_name) {
		return url("api/user/register", "user_name", user_name, "user_pass", user_pass,
				"nick_name", nick_name);
	}

	public static String getResetPassUrl(String user_name, String sign_key, String user_pass) {
		return url("api/user/reset_pass", "user_name", user_name, "sign_key", sign_key,
				"user_pass", user_pass);
	}

	public static String getLoginUrl(String user_name, String user_pass) {
		return url("api/user/login", "user_name", user_name, "user_pass", user_pass);
	}

	public static String getUpdatePhotoUrl(String user_id) {
		return url("api/user/update_face", "user_id", user_id);
	}

	public static String getUpdateNameUrl(String user_id, String nick_name) {
		return url("api/user/update_name", "user_id", user_id, "nick_name", nick_name);
	}

	public static String getUpdateSignUrl(String user_id, String signature) {
		return url("api/user/update_sign", "user_id", user_id, "signature", signature);
	}

	// 新旧密码放在 POST 表单里，不进地址
	public static String getUpdatePassUrl(String user_id) {
		return url("api/user/update_pass", "user_id", user_id);
	}

	public static String getUserSayListUrl(String user_id, String friend_user_id, String page) {
		return url("api/user/says", "user_id", user_id, "friend_user_id", friend_user_id, "page", page);
	}

	public static String getUserQuanUrl(String user_id, String page) {
		return url("api/user/quans", "user_id", user_id, "page", page);
	}

	public static String getLikeSayListUrl(String user_id, String page) {
		return url("api/user/likes", "user_id", user_id, "page", page);
	}

	public static String getFeedBackUrl(String user_id, String text) {
		return url("api/feedback", "user_id", user_id, "text", text);
	}

	// ---- 圈子 ----
	public static String getQuanTypeUrl() {
		return url("api/quan/types");
	}

	public static String getQuanListUrl(String user_id, String tag_id, String page) {
		// A null tag_id or page still appears as an empty parameter, e.g. tag_id=&page=.
		return url("api/quan/list", "user_id", user_id, "tag_id", tag_id, "page", page);
	}

	public static String getQuanInfoUrl(String user_id, String quan_id) {
		return url("api/quan/info", "user_id", user_id, "quan_id", quan_id);
	}

	public static String getRecommendUrl() {
		return url("api/quan/recommend");
	}

	// 关注圈子
	public static String addQuanNoticeUrl(String user_id, String quan_id) {
		return url("api/quan/follow", "user_id", user_id, "quan_id", quan_id);
	}

	public static String deleteQuanNoticeUrl(String user_id, String quan_id) {
		return url("api/quan/unfollow", "user_id", user_id, "quan_id", quan_id);
	}

	// ---- 说说 ----
	public static String getQuanItemsUrl(String user_id, String quan_id, String page, String tag_id,
			String search_key) {
		// Five parameters in a fixed order; search_key is encoded like the other values, so a null
		// key is sent as search_key=.
		return url("api/say/list", "user_id", user_id, "quan_id", quan_id, "page", page,
				"tag_id", tag_id, "search_key", search_key);
	}

	public static String getQuanDetailUrl(String user_id, String quan_id, String say_id) {
		return url("api/say/detail", "user_id", user_id, "quan_id", quan_id, "say_id", say_id);
	}

	public static String getQuanCommentUrl(String user_id, String quan_id, String say_id, String page) {
		return url("api/say/comments", "user_id", user_id, "quan_id", quan_id, "say_id", say_id,
				"page", page);
	}

	public static String addQuanCommentUrl(String user_id, String quan_id, String say_id, String pid,
			String msg_user_id, String text) {
		// pid and msg_user_id are passed through as given; null ones are sent empty.
		return url("api/say/add_comment", "user_id", user_id, "quan_id", quan_id, "say_id", say_id,
				"pid", pid, "msg_user_id", msg_user_id, "text", text);
	}

	public static String addQuanLikeUrl(String user_id, String quan_id, String say_id,
			String msg_user_id) {
		return url("api/say/like", "user_id", user_id, "quan_id", quan_id, "say_id", say_id,
				"msg_user_id", msg_user_id);
	}

	public static String deleteQuanLikeUrl(String user_id, String quan_id, String say_id) {
		return url("api/say/unlike", "user_id", user_id, "quan_id", quan_id, "say_id", say_id);
	}

	public static String deleteQuanDetailUrl(String user_id, String quan_id, String say_id) {
		return url("api/say/delete", "user_id", user_id, "quan_id", quan_id, "say_id", say_id);
	}

	// 发布说说（multipart：title、text 与图片）
	public static String postQuanSayUrl(String pid, String user_id, String quan_id, String tags,
			String text) {
		return url("api/say/post", "pid", pid, "user_id", user_id, "quan_id", quan_id, "tags", tags,
				"text", text);
	}

	// ---- 私信与提醒 ----
	public static String getMessageUrl(String user_id, String page) {
		return url("api/letter/conversations", "user_id", user_id, "page", page);
	}

	// is_bottom 1: 取 min_id 之前更早的私信
	public static String getLetterListUrl(String user_id, String friend_user_id, boolean isBottom,
			String min_id) {
		// isBottom true gives is_bottom=1, with min_id as the bound; false gives is_bottom=0,
		// while min_id is still sent.
		return url("api/letter/list", "user_id", user_id, "friend_user_id", friend_user_id,
				"is_bottom", flag(isBottom), "min_id", min_id);
	}

	public static String getSendLetterUrl(String user_id, String to_user_id, String text) {
		return url("api/letter/send", "user_id", user_id, "to_user_id", to_user_id, "text", text);
	}

	public static String getNoticeUrl(String user_id, boolean isBottom, String min_id) {
		// Same is_bottom and min_id rule as getLetterListUrl.
		return url("api/notice/list", "user_id", user_id, "is_bottom", flag(isBottom), "min_id", min_id);
	}

	public static String getMsgCountUrl(String user_id) {
		return url("api/notice/count", "user_id", user_id);
	}

	// ---- 首页 ----
	public static String getIndexDataUrl(String user_id) {
		return url("api/index", "user_id", user_id);
	}

	public static String getIndexMoreDataUrl(String user_id, String page, String module_id) {
		return url("api/index/more", "user_id", user_id, "page", page, "module_id", module_id);
	}

	// ---- 跳蚤市场 ----
	public static String getMarketIndexUrl(String user_id, String page) {
		return url("api/market/index", "user_id", user_id, "page", page);
	}

	public static String getMarketTypeUrl(String user_id) {
		return url("api/market/types", "user_id", user_id);
	}

	public static String getMarketImgListUrl(String user_id, String page) {
		return url("api/market/img_list", "user_id", user_id, "page", page);
	}

	public static String getMarketListUrl(String user_id, String page) {
		return url("api/market/list", "user_id", user_id, "page", page);
	}

	public static String getMarketDetailUrl(String user_id, String id) {
		return url("api/market/detail", "user_id", user_id, "id", id);
	}

	// ---- 环信群组 ----
	public static String getGroupInfosUrl(String userId, String groupId) {
		// Example: getGroupInfosUrl("u1", "g1") gives base +
		// api/group/info?user_id=u1&group_id=g1&app_quan_id= followed by the encoded quan id;
		// GroupInfosRequest calls this.
		return url("api/group/info", "user_id", userId, "group_id", groupId);
	}
}
