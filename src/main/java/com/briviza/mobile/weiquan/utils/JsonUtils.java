/*
 * Turns a JSON response string into a Result whose payload is chosen by a type string matched
 * against the RESULT_TYPE constants. parse first copies the top-level code, msg and is_end fields.
 * It then reads any quan and say search blocks into one QuanResult. Finally, when a data field
 * exists, it converts that field in the branch matching the type. Most branches map data straight
 * to a bean or list with Gson, using anonymous TypeTokens so list element types survive erasure.
 * Detail, comment detail and square data go through private helpers that walk the tree by hand,
 * and every scalar goes through optString.
 */
package com.briviza.mobile.weiquan.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.briviza.mobile.weiquan.bean.ChatModel;
import com.briviza.mobile.weiquan.bean.GlobalModel;
import com.briviza.mobile.weiquan.bean.MarketBean;
import com.briviza.mobile.weiquan.bean.MarketModel;
import com.briviza.mobile.weiquan.bean.MarketType;
import com.briviza.mobile.weiquan.bean.MessageData;
import com.briviza.mobile.weiquan.bean.QuanBean;
import com.briviza.mobile.weiquan.bean.QuanDetail;
import com.briviza.mobile.weiquan.bean.QuanImgItem;
import com.briviza.mobile.weiquan.bean.QuanItemDetail;
import com.briviza.mobile.weiquan.bean.QuanItemModel;
import com.briviza.mobile.weiquan.bean.QuanModel;
import com.briviza.mobile.weiquan.bean.QuanResult;
import com.briviza.mobile.weiquan.bean.QuanType;
import com.briviza.mobile.weiquan.bean.RemindData;
import com.briviza.mobile.weiquan.bean.Result;
import com.briviza.mobile.weiquan.bean.SearchBean;
import com.briviza.mobile.weiquan.bean.UpdateBean;
import com.briviza.mobile.weiquan.bean.User;
import com.briviza.mobile.weiquan.bean.UserBean;
import com.briviza.mobile.weiquan.bean.UserModel;
import com.briviza.mobile.weiquan.model.QuanMaster;
import com.briviza.mobile.weiquan.model.QuanNewItem;
import com.briviza.mobile.weiquan.model.QuanNewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * json解析
 * 
 */
public class JsonUtils {

	// 解析类型
	public static final String RESULT_TYPE_GLOBAL = "result_global"; // 全局搜索
	public static final String RESULT_TYPE_SEARCH_SUGGEST = "result_suggest"; // 联想
	public static final String RESULT_TYPE_UPDATE = "check_upate"; // 检测更新
	public static final String RESULT_TYPE_UPDATE_PHOTO = "update_photo"; // 上传头像
	public static final String RESULT_TYPE_SEARCH_KEY = "serach_keys"; // 热门搜索
	public static final String RESULT_TYPE_LOGIN = "result_login"; // 登陆
	public static final String RESULT_TYPE_CATEGORY = "result_type"; // 圈子分类
	public static final String RESULT_TYPE_LIST = "result_list"; // 圈子列表
	public static final String RESULT_TYPE_DETAIL = "result_detail"; // 圈子详情
	public static final String RESULT_TYPE_ITEMS = "result_items"; // 说说列表
	public static final String RESULT_TYPE_COMMENTS = "result_comments"; // 评论列表
	public static final String RESULT_TYPE_USERS = "result_users"; // 关注列表
	public static final String RESULT_TYPE_MESSAGE = "result_message"; // 通知消息列表
	public static final String RESULT_TYPE_REMIND = "result_remind"; // 提醒消息列表
	public static final String RESULT_TYPE_RECOMMEND = "recommend_quan"; // 推荐圈列表
	public static final String RESULT_TYPE_CHAT = "result_chat";// 聊天室
	public static final String RESULT_TYPE_NOTICE_COUNT = "notice_count";// 消息与私信条数

	public static final String RESULT_TYPE_MARKET_INDEX = "market_index"; // 跳蚤市场首页数据
	public static final String RESULT_TYPE_MARKET_CATEGORY = "market_type"; // 跳蚤市场分类
	public static final String RESULT_TYPE_MARKET_IMAGE_LIST = "market_imglist"; // 跳蚤市场图片列表
	public static final String RESULT_TYPE_COMMENT_DETAIL = "result_comments_detail"; // 新版说说详情
	public static final String RESULT_TYPE_INDEX_MORE = "index_more_data";// 新版广场

	/**
	 * Homepage type, whose data is an array of square sections turned into a list of QuanNewModel,
	 * each built as for RESULT_TYPE_INDEX_MORE.
	 */
	public static final String RESULT_TYPE_QUAN_INDEX = "quan_homepage";

	/**
	 * 解析json
	 */
	public static Result parse(String content, String type) {
		// The Result starts empty, so null or empty content returns one with no code, message or
		// data set.
		Result result = new Result();

		if (content == null || content.length() == 0)
			return result;
		// 处理JSON数据
		JsonParser parser = new JsonParser();
		// The content must be a JSON object at the top level, since the parsed element is taken as
		// an object straight away.
		JsonElement element = parser.parse(content);
		JsonObject json = element.getAsJsonObject();
		// Status fields are copied as strings when present, and a JSON null value stores null
		// rather than being skipped.
		if (json.has("code")) {
			result.setCode(optString(json.get("code")));
		}
		if (json.has("msg")) {
			result.setMessage(optString(json.get("msg")));
		}
		if (json.has("is_end")) {
			result.setFinished(optString(json.get("is_end")));
		}
		// 解析搜索到的圈，说
		QuanResult searchResult = null;
		// The quan and say search blocks are read whatever type was passed. Both fill the same
		// QuanResult, so a response with both yields one object holding the totals, end flags and
		// lists for each.
		if (json.has("quan") && json.get("quan").isJsonObject()) {
			searchResult = new QuanResult();
			JsonObject tempJson = json.getAsJsonObject("quan");
			searchResult.setQuanTotal(optString(tempJson.get("total")));
			searchResult.setQuan_end(optString(tempJson.get("is_end")));
			List<QuanModel> dataList = new Gson().fromJson(tempJson.get("data"), new TypeToken<List<QuanModel>>() {
			}.getType());
			searchResult.setQuanList(dataList);
			result.setData(searchResult);
		}

		if (json.has("say") && json.get("say").isJsonObject()) {
			if (searchResult == null) {
				searchResult = new QuanResult();
			}
			JsonObject tempJson = json.getAsJsonObject("say");
			searchResult.setSayTotal(optString(tempJson.get("total")));
			searchResult.setSay_end(optString(tempJson.get("is_end")));
			List<QuanItemModel> dataList = new Gson().fromJson(tempJson.get("data"), new TypeToken<List<QuanItemModel>>() {
			}.getType());
			searchResult.setSayList(dataList);
			result.setData(searchResult);
		}

		// 封装数据
		if (json.has("data")) {
			// 组装
			Gson gson = new Gson();
			JsonElement temp;
			temp = json.get("data");
			// The type is compared with equals against each constant in turn. A type that matches
			// none leaves data untouched, keeping a search result if one was read.
			if (type.equals(RESULT_TYPE_GLOBAL)) {
				// 全局搜索
				GlobalModel globalBean = gson.fromJson(temp, new TypeToken<GlobalModel>() {
				}.getType());
				result.setData(globalBean);
			} else if (type.equals(RESULT_TYPE_SEARCH_SUGGEST)) {
				// 联想
				List<SearchBean> dataList = gson.fromJson(temp, new TypeToken<List<SearchBean>>() {
				}.getType());
				result.setData(dataList);
			} else if (type.equals(RESULT_TYPE_UPDATE)) {
				// 更新
				UpdateBean updateBean = gson.fromJson(temp, new TypeToken<UpdateBean>() {
				}.getType());
				result.setData(updateBean);
			} else if (type.equals(RESULT_TYPE_UPDATE_PHOTO)) {
				// 更新头像
				result.setData(optString(temp.getAsJsonObject().get("face")));
			} else if (type.equals(RESULT_TYPE_SEARCH_KEY)) {
				// 查询热词
				List<String> list = gson.fromJson(temp, new TypeToken<List<String>>() {
				}.getType());
				result.setData(list);
			} else if (type.equals(RESULT_TYPE_LOGIN)) {
				// 登陆
				User user = gson.fromJson(temp, new TypeToken<User>() {
				}.getType());
				result.setData(user);
			} else if (type.equals(RESULT_TYPE_CATEGORY)) {
				// 圈子分类
				List<QuanType> list = gson.fromJson(temp, new TypeToken<List<QuanType>>() {
				}.getType());
				result.setData(list);
			} else if (type.equals(RESULT_TYPE_LIST)) {
				// 圈子列表
				List<QuanModel> list = gson.fromJson(temp, new TypeToken<List<QuanModel>>() {
				}.getType());
				result.setData(list);
			} else if (type.equals(RESULT_TYPE_DETAIL)) {
				// 圈子详情
				result.setData(parseDetail(gson, temp));
			} else if (type.equals(RESULT_TYPE_ITEMS)) {
				// 说说列表
				List<QuanItemModel> dataList = gson.fromJson(temp, new TypeToken<List<QuanItemModel>>() {
				}.getType());
				result.setData(dataList);
			} else if (type.equals(RESULT_TYPE_COMMENTS)) {
				// 评论列表
				List<UserBean> dataList = gson.fromJson(temp, new TypeToken<List<UserBean>>() {
				}.getType());
				result.setData(dataList);
			} else if (type.equals(RESULT_TYPE_USERS)) {
				// 用户列表,关注
				json = temp.getAsJsonObject();
				// For the users type the list sits one level deeper, under data.list, so the outer
				// json variable is reused to hold the data object.
				List<UserModel> dataList = gson.fromJson(json.get("list"), new TypeToken<List<UserModel>>() {
				}.getType());
				result.setData(dataList);
			} else if (type.equals(RESULT_TYPE_MESSAGE)) {
				// 通知消息列表
				List<MessageData> dataList = gson.fromJson(temp, new TypeToken<List<MessageData>>() {
				}.getType());
				result.setData(dataList);
			} else if (type.equals(RESULT_TYPE_REMIND)) {
				// 提醒消息列表
				List<RemindData> dataList = gson.fromJson(temp, new TypeToken<List<RemindData>>() {
				}.getType());
				result.setData(dataList);
			} else if (type.equals(RESULT_TYPE_RECOMMEND)) {
				// 圈列表
				List<QuanBean> dataList = gson.fromJson(temp, new TypeToken<List<QuanBean>>() {
				}.getType());
				result.setData(dataList);
			} else if (type.equals(RESULT_TYPE_CHAT)) {
				// 聊天室
				List<ChatModel> dataList = gson.fromJson(temp, new TypeToken<List<ChatModel>>() {
				}.getType());
				result.setData(dataList);
			} else if (type.equals(RESULT_TYPE_NOTICE_COUNT)) {
				// The two counts become a two-element array, index 0 for msg_count and index 1 for
				// letter_count; for example {"msg_count":3,"letter_count":1} gives {"3","1"}.
				json = temp.getAsJsonObject();
				String[] data = { optString(json.get("msg_count")), optString(json.get("letter_count")) };
				result.setData(data);
			} else if (type.equals(RESULT_TYPE_MARKET_INDEX)) {
				// 跳蚤圈首页数据
				MarketModel marketIndex = gson.fromJson(temp, new TypeToken<MarketModel>() {
				}.getType());
				result.setData(marketIndex);
			} else if (type.equals(RESULT_TYPE_MARKET_CATEGORY)) {
				// 跳蚤市场分类
				List<MarketType> dataList = gson.fromJson(temp, new TypeToken<List<MarketType>>() {
				}.getType());
				result.setData(dataList);
			} else if (type.equals(RESULT_TYPE_MARKET_IMAGE_LIST)) {
				// 跳蚤市场图片列表
				List<MarketBean> dataList = gson.fromJson(temp, new TypeToken<List<MarketBean>>() {
				}.getType());
				result.setData(dataList);
			} else if (type.equals(RESULT_TYPE_COMMENT_DETAIL)) {
				// 说说新版详情(评论)
				result.setData(parseDetailComment(gson, temp));
			} else if (type.equals(RESULT_TYPE_INDEX_MORE)) {
				result.setData(parseIndexData(gson, temp));
			} else if (type.equals(RESULT_TYPE_QUAN_INDEX)) {
				// A JSON null data returns early, keeping the status fields and any search result
				// but setting no list. Otherwise each array element is parsed as one section, in
				// array order.
				if (temp.isJsonNull())
					return result;
				JsonArray array = temp.getAsJsonArray();
				List<QuanNewModel> dataList = new ArrayList<QuanNewModel>();
				for (int i = 0; i < array.size(); i++) {
					dataList.add(parseIndexData(gson, array.get(i)));
				}
				result.setData(dataList);
			}
		}
		return result;
	}

	/**
	 * Maps JSON null to Java null and any other primitive to its string form, so a number such as
	 * 3 comes back as "3".
	 */
	private static String optString(JsonElement element) {
		if (!element.isJsonNull()) {
			return element.getAsString();
		} else {
			return null;
		}
	}

	/*
	 * 广场更多数据
	 */
	private static QuanNewModel parseIndexData(Gson gson, JsonElement temp) {
		// The whole section object is mapped onto QuanNewModel, and its data field is then parsed
		// a second time into the list type that the section's type field selects.
		JsonElement dataField = temp.getAsJsonObject().get("data");
		QuanNewModel model = gson.fromJson(temp, new TypeToken<QuanNewModel>() {
		}.getType());

		// At most one list setter runs per section. For example {"type":"master","data":[...]}
		// fills the master list with QuanMaster items, while a type not named here gets no list
		// from this method.
		if("top_banner".equals(model.getType())) {
			List<QuanNewItem> _list = gson.fromJson(dataField, new TypeToken<List<QuanNewItem>>() {
			}.getType());
			model.setmTopBanners(_list);
		} else if("type_list".equals(model.getType())) {
			List<QuanNewItem> _list = gson.fromJson(dataField, new TypeToken<List<QuanNewItem>>() {
			}.getType());
			model.setmTypeLists(_list);
		} else if("today_hot".equals(model.getType())) {
			List<QuanNewItem> _list = gson.fromJson(dataField, new TypeToken<List<QuanNewItem>>() {
			}.getType());
			model.setmTodayHots(_list);
		} else if("vquan".equals(model.getType())) {
			List<QuanNewItem> _list = gson.fromJson(dataField, new TypeToken<List<QuanNewItem>>() {
			}.getType());
			model.setmVquans(_list);
		} else if("master".equals(model.getType())) {
			List<QuanMaster> _list = gson.fromJson(dataField, new TypeToken<List<QuanMaster>>() {
			}.getType());
			model.setmMaster(_list);
		} else if("new_say".equals(model.getType())) {
			List<QuanItemModel> _list = gson.fromJson(dataField, new TypeToken<List<QuanItemModel>>() {
			}.getType());
			model.setmNewSay(_list);
		} else if("music_score".equals(model.getType())) {
			List<QuanItemModel> _list = gson.fromJson(dataField, new TypeToken<List<QuanItemModel>>() {
			}.getType());
			model.setmMusicScore(_list);
		} else if("say_title".equals(model.getType())) {
			List<QuanItemModel> _list = gson.fromJson(dataField, new TypeToken<List<QuanItemModel>>() {
			}.getType());
			model.setmSayTitle(_list);
		}
		return model;
	}

	/*
	 * 圈子详情
	 */
	private static QuanDetail parseDetail(Gson gson, JsonElement temp) {
		// Builds QuanDetail by hand instead of with Gson. nav_tags and tags are mapped as QuanType
		// lists, then the fields of detail and of detail.author are copied flat onto the same
		// object. So data must hold a detail object, and detail must hold an author object.
		JsonObject json = temp.getAsJsonObject();
		QuanDetail detail = new QuanDetail();
		List<QuanType> dataList = gson.fromJson(json.get("nav_tags"), new TypeToken<List<QuanType>>() {
		}.getType());
		detail.setNav_tags(dataList);
		List<QuanType> tags = gson.fromJson(json.get("tags"), new TypeToken<List<QuanType>>() {
		}.getType());
		detail.setTags(tags);
		// json is reassigned step by step, first to the detail object and later to its author
		// object, so the order of these reads matters.
		json = json.get("detail").getAsJsonObject();
		detail.setName(optString(json.get("name")));
		detail.setSay_list_type(optString(json.get("say_list_type")));
		detail.setIntr(optString(json.get("intr")));
		detail.setLogo(optString(json.get("logo")));
		detail.setSay_count(optString(json.get("say_count")));
		detail.setComment_count(optString(json.get("comment_count")));
		detail.setIs_care(optString(json.get("is_care")));
		detail.setOpen_say(optString(json.get("open_say")));
		detail.setGroup_id(optString(json.get("group_id")));
		// 抽取发布区
		json = json.get("author").getAsJsonObject();
		detail.setUser_id(optString(json.get("user_id")));
		detail.setNick_name(optString(json.get("nick_name")));
		return detail;
	}

	/*
	 * 说说新版详情(评论)
	 */
	private static QuanItemDetail parseDetailComment(Gson gson, JsonElement temp) {
		// Gson fills the top-level fields first, and the text array is then walked by hand to add
		// content items in array order.
		QuanItemDetail itemDetail = gson.fromJson(temp, new TypeToken<QuanItemDetail>() {
		}.getType());
		JsonObject json = temp.getAsJsonObject();
		// A null text value adds no content. Otherwise each array element can yield a text item
		// followed by an image or video item, all carrying the detail's title.
		if (!json.get("text").isJsonNull()) {
			JsonArray array = json.getAsJsonArray("text");
			for (int i = 0; i < array.size(); i++) {
				JsonObject _json = array.get(i).getAsJsonObject();
				QuanImgItem _tempItem = new QuanImgItem();
				_tempItem.setTitle(itemDetail.getTitle());

				if (_json.has("text")) {
					String text = optString(_json.get("text"));
					// Text made only of newline, tab and carriage-return characters is skipped:
					// "\n\r" becomes "" and is dropped, while a single space is kept as a text
					// item.
					if (text == null || (text.replaceAll("[\n\t\r]", "").length() <= 0)) {
						// ignore
					} else {
						_tempItem.setText(text);
						_tempItem.setType(QuanImgItem.QUAN_ITEM_TYPE_TEXT);
						itemDetail.addContent(_tempItem);
						// 同一元素还带图片或视频时，它另起一项，不改写这段文字
						_tempItem = new QuanImgItem();
						_tempItem.setTitle(itemDetail.getTitle());
					}
				}
				if (_json.has("img")) {
					_json = _json.getAsJsonObject("img");
					// The image item takes the source address and the S640X640 value from the img
					// object before being added.
					_tempItem.setType(QuanImgItem.QUAN_ITEM_TYPE_IMAGE);
					_tempItem.setSource(optString(_json.get("source")));
					_tempItem.setS640x640(optString(_json.get("S640X640")));
					itemDetail.addContent(_tempItem);
				}
				if (_json.has("video")) {
					_json = _json.getAsJsonObject("video");
					// A video item stores its cover image from img and its address from v_url.
					_tempItem.setType(QuanImgItem.QUAN_ITEM_TYPE_VIDEO);
					_tempItem.setVideoImg(optString(_json.get("img")));
					_tempItem.setV_url(optString(_json.get("v_url")));
					itemDetail.addContent(_tempItem);
				}

			}
		}
		return itemDetail;
	}

}
