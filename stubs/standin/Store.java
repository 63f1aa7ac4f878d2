/* Stand-in for the app's server data (part of StandInServer): the in-memory state, seeded from
 * seed.json, and the JSON answer to every API path that constants.Config builds. */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

class Store {

	static final String OK = "0";
	static final String FAIL = "1";
	static final String DEFAULT_FACE = "files/face_default.png";

	// ---- 数据（字段名即 seed.json 的键） ----
	static class User { String user_id, user_name, password, nick_name, signature = "", face; }
	static class Tag { String id, text; }
	static class Quan {
		String quan_id, type_id, name, slogan, intr, logo, user_id, say_list_type, open_say, group_id;
		List<Tag> nav_tags = new ArrayList<Tag>(), tags = new ArrayList<Tag>();
	}
	static class Say {
		String id, quan_id, user_id, title, text, add_time, v_url, video_img, c_price, wantbuy_count;
		List<String> img = new ArrayList<String>(), tags = new ArrayList<String>();
	}
	static class Comment { String id, say_id, user_id, pid, text, add_time; }
	static class Like { String say_id, user_id, add_time; }
	static class Follow { String user_id, quan_id; }
	static class Letter { String id, from, to, text, add_time; boolean read; }
	static class Notice { String id, user_id, friend_id, type, say_id, text, add_time; boolean read; }
	static class Word { String word; int match; }
	static class Section { String type, title, module_id, quan_id; int size = 4; List<JsonObject> items; }
	static class Group { String group_id, group_name, owner; List<String> members = new ArrayList<String>(); }
	static class Update { String need_update, version, notice, quan_name; }
	static class Market { String quan_id; List<JsonObject> types = new ArrayList<JsonObject>(), adverts = new ArrayList<JsonObject>(); }
	static class Seed {
		int page_size = 10;
		JsonObject global = new JsonObject();
		Map<String, String> files = new HashMap<String, String>();
		Update update = new Update();
		Market market = new Market();
		List<User> users; List<Tag> quan_types; List<Quan> quans; List<Say> says; List<Comment> comments;
		List<Like> likes; List<Follow> follows; List<Letter> letters; List<Notice> notices; List<Word> search_words;
		List<Section> index; List<Group> groups;
	}

	private final SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private final Random mRandom = new Random();
	private final File mFilesDir;
	private final Seed mSeed;
	private long mNextId = 1;
	private String mBase = "";

	final List<User> users;
	final List<Quan> quans;
	final List<Say> says;
	final List<Comment> comments;
	final List<Like> likes;
	final List<Follow> follows;
	final List<Letter> letters;
	final List<Notice> notices;
	final List<Word> words;
	final List<Section> sections;
	final List<Group> groups;
	final List<String> outbox = new ArrayList<String>();
	final Map<String, String> codes = new HashMap<String, String>(); // 手机号 -> 最近的验证码
	final Map<String, String> verified = new HashMap<String, String>(); // 手机号 -> 已验证的验证码
	final List<String> feedback = new ArrayList<String>();
	final List<Map<String, String>> pushBinds = new ArrayList<Map<String, String>>();

	Store(JsonObject seedJson, File filesDir) throws IOException {
		mFilesDir = filesDir;
		mSeed = new Gson().fromJson(seedJson, Seed.class);
		users = list(mSeed.users);
		quans = list(mSeed.quans);
		says = list(mSeed.says);
		comments = list(mSeed.comments);
		likes = list(mSeed.likes);
		follows = list(mSeed.follows);
		letters = list(mSeed.letters);
		notices = list(mSeed.notices);
		words = list(mSeed.search_words);
		sections = list(mSeed.index);
		groups = list(mSeed.groups);
		// 相对时间（如 "-2h"、"-3d"、"-30m"）换算成绝对时间；新 id 接在种子最大 id 之后
		for (Say s : says) { s.add_time = time(s.add_time); maxId(s.id); }
		for (Comment c : comments) { c.add_time = time(c.add_time); maxId(c.id); }
		for (Like l : likes) l.add_time = time(l.add_time);
		for (Letter l : letters) { l.add_time = time(l.add_time); maxId(l.id); }
		for (Notice n : notices) { n.add_time = time(n.add_time); maxId(n.id); }
		for (User u : users) maxId(u.user_id);
		for (Quan q : quans) maxId(q.quan_id);
		// 种子里的文本文件原样写出，其余引用到的 files/*.png 生成纯色图片
		for (Map.Entry<String, String> e : mSeed.files.entrySet())
			Files.write(new File(mFilesDir, e.getKey()).toPath(), e.getValue().getBytes(StandardCharsets.UTF_8));
		ensureImages(seedJson);
		ensureFile(DEFAULT_FACE);
		setUpdate(mSeed.update.need_update, mSeed.update.version, mSeed.update.notice);
	}

	private static <T> List<T> list(List<T> seed) {
		return seed == null ? new ArrayList<T>() : new ArrayList<T>(seed);
	}

	private void maxId(String id) {
		try {
			mNextId = Math.max(mNextId, Long.parseLong(id) + 1);
		} catch (NumberFormatException ignored) {
		}
	}

	private String nextId() {
		return String.valueOf(mNextId++);
	}

	private String now() {
		return mFormat.format(new Date());
	}

	private String time(String value) {
		if (value == null || !value.startsWith("-"))
			return value != null ? value : now();
		long n = Long.parseLong(value.substring(1, value.length() - 1));
		char unit = value.charAt(value.length() - 1);
		return mFormat.format(new Date(System.currentTimeMillis() - n * (unit == 'd' ? 86400000L : unit == 'h' ? 3600000L : 60000L)));
	}

	// ---- 文件 ----

	File newFile(String originalName) {
		int dot = originalName.lastIndexOf('.');
		String ext = dot >= 0 && originalName.length() - dot <= 5 ? originalName.substring(dot).toLowerCase() : "";
		return new File(mFilesDir, "upload_" + nextId() + ext);
	}

	private void ensureImages(JsonElement e) throws IOException {
		if (e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet())
				ensureImages(entry.getValue());
		} else if (e.isJsonArray()) {
			for (JsonElement item : e.getAsJsonArray())
				ensureImages(item);
		} else if (e.isJsonPrimitive() && e.getAsString().startsWith("files/")) {
			ensureFile(e.getAsString());
		}
	}

	private void ensureFile(String ref) throws IOException {
		File file = new File(mFilesDir, ref.substring("files/".length()));
		if (!file.exists() && ref.endsWith(".png"))
			Files.write(file.toPath(), png(160, 120, ref.hashCode() & 0xffffff));
	}

	/** A plain one-colour PNG. */
	static byte[] png(int w, int h, int rgb) {
		byte[] raw = new byte[h * (w * 3 + 1)];
		for (int y = 0, i = 0; y < h; y++) {
			raw[i++] = 0;
			for (int x = 0; x < w; x++) {
				raw[i++] = (byte) (rgb >> 16);
				raw[i++] = (byte) (rgb >> 8);
				raw[i++] = (byte) rgb;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!deflater.finished())
			z.write(buf, 0, deflater.deflate(buf));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' }, 0, 8);
		chunk(out, "IHDR", new byte[] { 0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		out.write(int4(data.length), 0, 4);
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		out.write(t, 0, 4);
		out.write(data, 0, data.length);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(int4((int) crc.getValue()), 0, 4);
	}

	private static byte[] int4(int v) {
		return new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
	}

	/** 检测更新的答复；需要更新时生成对应版本的安装包文件。 */
	void setUpdate(String needUpdate, String version, String notice) {
		Update u = mSeed.update;
		u.need_update = needUpdate != null ? needUpdate : "2";
		u.version = version;
		u.notice = notice;
		File apk = new File(mFilesDir, apkName());
		if (!"2".equals(u.need_update) && !apk.exists()) {
			byte[] data = new byte[256 * 1024];
			new Random(data.length).nextBytes(data);
			try {
				Files.write(apk.toPath(), data);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private String apkName() {
		return "weiquan_" + mSeed.update.version + ".apk";
	}

	// ---- 答复 ----

	/** The answer to one API path, or null when the path is unknown. */
	JsonElement answer(String path, Map<String, String> p, Map<String, File> files, String base) {
		mBase = base;
		String uid = p.get("user_id"), page = p.get("page");
		switch (path) {
		case "api/global": return ok(global());
		case "api/app/check_update": return ok(update());
		case "api/push/bind": pushBinds.add(new HashMap<String, String>(p)); return ok(null);
		case "api/search/suggest": return ok(suggest(p.get("word")));
		case "api/search/add_word": return addWord(p.get("word"), p.get("match"));
		case "api/search/hot_keys": return ok(mSeed.global.get("hot_key"));
		case "api/search": return search(uid, p.get("key_word"), p.get("stp"), page);
		case "api/user/send_code": return sendCode(p.get("mobile"), "1".equals(p.get("type")));
		case "api/user/test_code": return testCode(p.get("mobile"), p.get("sign_key"));
		case "api/user/register": return register(p.get("user_name"), p.get("user_pass"), p.get("nick_name"));
		case "api/user/reset_pass": return resetPass(p.get("user_name"), p.get("sign_key"), p.get("user_pass"));
		case "api/user/login": return login(p.get("user_name"), p.get("user_pass"));
		case "api/user/update_face": return updateFace(uid, files.get("face"));
		case "api/user/update_name": return updateUser(uid, "nick_name", p.get("nick_name"), null);
		case "api/user/update_sign": return updateUser(uid, "signature", p.get("signature"), null);
		case "api/user/update_pass": return updateUser(uid, "password", p.get("user_pass"), p.get("old_pass"));
		case "api/user/says": return userSays(p.get("friend_user_id"), page);
		case "api/user/quans": return userQuans(uid, page);
		case "api/user/likes": return userLikes(uid, page);
		case "api/feedback": return addFeedback(uid, p.get("text"));
		case "api/quan/types": return ok(tagList(list(mSeed.quan_types)));
		case "api/quan/list": return quanList(uid, p.get("tag_id"), page);
		case "api/quan/info": return quanInfo(uid, p.get("quan_id"));
		case "api/quan/recommend": return ok(recommend());
		case "api/quan/follow": return follow(uid, p.get("quan_id"), true);
		case "api/quan/unfollow": return follow(uid, p.get("quan_id"), false);
		case "api/say/list": return sayList(uid, p.get("quan_id"), page, p.get("tag_id"), p.get("search_key"));
		case "api/say/detail": return sayDetail(uid, p.get("say_id"));
		case "api/say/comments": return sayComments(p.get("say_id"), page);
		case "api/say/add_comment": return addComment(uid, p.get("say_id"), p.get("pid"), p.get("msg_user_id"), p.get("text"));
		case "api/say/like": return like(uid, p.get("say_id"), true);
		case "api/say/unlike": return like(uid, p.get("say_id"), false);
		case "api/say/delete": return deleteSay(uid, p.get("say_id"));
		case "api/say/post": return postSay(p, files);
		case "api/letter/conversations": return conversations(uid, page);
		case "api/letter/list": return letterList(uid, p.get("friend_user_id"), "1".equals(p.get("is_bottom")), p.get("min_id"));
		case "api/letter/send": return sendLetter(uid, p.get("to_user_id"), p.get("text"));
		case "api/notice/list": return noticeList(uid, "1".equals(p.get("is_bottom")), p.get("min_id"));
		case "api/notice/count": return noticeCount(uid);
		case "api/index": return ok(index(uid));
		case "api/index/more": return indexMore(uid, p.get("module_id"), page);
		case "api/market/index": return marketIndex(uid, page);
		case "api/market/types": return ok(marketTypes());
		case "api/market/img_list": return paged(saysJson(marketSays(true), uid), page);
		case "api/market/list": return paged(saysJson(marketSays(false), uid), page);
		case "api/market/detail": return marketDetail(uid, p.get("id"));
		case "api/group/info": return groupInfo(p.get("group_id"));
		default: return null;
		}
	}

	// ---- 信封、分页与 JSON ----

	/** A flat object from key, value pairs (a value is a String or a JsonElement). */
	private static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			if (kv[i + 1] instanceof JsonElement)
				o.add((String) kv[i], (JsonElement) kv[i + 1]);
			else
				o.addProperty((String) kv[i], (String) kv[i + 1]);
		}
		return o;
	}

	private static JsonObject ok(JsonElement data) {
		JsonObject o = obj("code", OK, "msg", "");
		if (data != null)
			o.add("data", data);
		return o;
	}

	private static JsonObject fail(String msg) {
		return obj("code", FAIL, "msg", msg);
	}

	private int pageNo(String page) {
		try {
			return Math.max(1, Integer.parseInt(page));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	/** One page of all (page 1-based, fixed size): {"total","is_end","data"}. */
	private JsonObject page(JsonArray all, String page) {
		int size = mSeed.page_size, from = (pageNo(page) - 1) * size;
		JsonArray slice = new JsonArray();
		for (int i = from; i < Math.min(all.size(), from + size); i++)
			slice.add(all.get(i));
		return obj("total", String.valueOf(all.size()), "is_end", from + size >= all.size() ? "1" : "0", "data", slice);
	}

	private JsonObject paged(JsonArray all, String page) {
		JsonObject block = page(all, page);
		return withEnd(block.get("data"), block);
	}

	private static JsonObject withEnd(JsonElement data, JsonObject block) {
		JsonObject o = ok(data);
		o.add("is_end", block.get("is_end"));
		return o;
	}

	/** Newest first, paged by id: is_bottom asks for the items older than min_id. */
	private JsonObject pagedById(JsonArray newestFirst, boolean isBottom, String minId) {
		JsonArray rest = new JsonArray();
		long min = isBottom && !empty(minId) ? Long.parseLong(minId) : Long.MAX_VALUE;
		for (JsonElement e : newestFirst)
			if (Long.parseLong(e.getAsJsonObject().get("id").getAsString()) < min)
				rest.add(e);
		return paged(rest, "1");
	}

	private String url(String ref) {
		return ref != null && ref.startsWith("files/") ? mBase + ref : ref;
	}

	private JsonArray urls(List<String> refs) {
		JsonArray a = new JsonArray();
		for (String r : refs)
			a.add(url(r));
		return a;
	}

	private static String count(int n) {
		return String.valueOf(n);
	}

	private static boolean contains(String text, String word) {
		return text != null && text.toLowerCase().contains(word.toLowerCase());
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	// ---- 查找 ----

	private User user(String id) {
		for (User u : users) if (u.user_id.equals(id)) return u;
		return null;
	}

	private User userByName(String name) {
		for (User u : users) if (u.user_name.equals(name)) return u;
		return null;
	}

	private Quan quan(String id) {
		for (Quan q : quans) if (q.quan_id.equals(id)) return q;
		return null;
	}

	private Say say(String id) {
		for (Say s : says) if (s.id.equals(id)) return s;
		return null;
	}

	private Comment comment(String id) {
		for (Comment c : comments) if (c.id.equals(id)) return c;
		return null;
	}

	private boolean liked(String userId, String sayId) {
		for (Like l : likes) if (l.say_id.equals(sayId) && l.user_id.equals(userId)) return true;
		return false;
	}

	private boolean following(String userId, String quanId) {
		for (Follow f : follows) if (f.quan_id.equals(quanId) && f.user_id.equals(userId)) return true;
		return false;
	}

	private int likeCount(String sayId) {
		int n = 0;
		for (Like l : likes) if (l.say_id.equals(sayId)) n++;
		return n;
	}

	private List<Comment> commentsOf(String sayId) {
		List<Comment> list = new ArrayList<Comment>();
		for (Comment c : comments) if (c.say_id.equals(sayId)) list.add(c);
		return list;
	}

	/** The posts of a quan (null = every quan), newest first. */
	private List<Say> saysOf(String quanId) {
		List<Say> list = new ArrayList<Say>();
		for (Say s : says) if (quanId == null || s.quan_id.equals(quanId)) list.add(s);
		Collections.sort(list, new Comparator<Say>() {
			@Override
			public int compare(Say a, Say b) {
				int c = b.add_time.compareTo(a.add_time);
				return c != 0 ? c : Long.compare(Long.parseLong(b.id), Long.parseLong(a.id));
			}
		});
		return list;
	}

	// ---- JSON 形状（键名 = 客户端 bean 字段名） ----

	private String face(User u) {
		return url(empty(u.face) ? DEFAULT_FACE : u.face);
	}

	/** User. */
	private JsonObject userJson(User u) {
		return obj("user_id", u.user_id, "user_name", u.user_name, "nick_name", u.nick_name,
				"user_face", face(u), "face", face(u), "signature", u.signature);
	}

	/** UserBean: a comment, or a notice's friend. */
	private JsonObject userBean(User u, String text, String addTime) {
		JsonObject o = userJson(u);
		o.addProperty("face_img", face(u));
		o.addProperty("text", text);
		o.addProperty("add_time", addTime);
		return o;
	}

	private JsonObject commentJson(Comment c) {
		JsonObject o = userBean(user(c.user_id), c.text, c.add_time);
		Comment parent = c.pid == null ? null : comment(c.pid);
		if (parent != null)
			o.add("ptext", obj("name", user(parent.user_id).nick_name, "time", parent.add_time, "text", parent.text));
		return o;
	}

	private JsonArray commentsJson(List<Comment> list) {
		JsonArray a = new JsonArray();
		for (Comment c : list)
			a.add(commentJson(c));
		return a;
	}

	private static JsonArray tagList(List<Tag> tags) {
		return new Gson().toJsonTree(tags).getAsJsonArray();
	}

	/** A post's tags as QuanType, texts from its quan's post tags. */
	private JsonArray tagsJson(Say s) {
		List<Tag> list = new ArrayList<Tag>();
		for (Tag t : quan(s.quan_id).tags)
			if (s.tags.contains(t.id))
				list.add(t);
		return tagList(list);
	}

	/** QuanItemModel; market posts (with a price) also carry the MarketBean keys. */
	private JsonObject sayJson(Say s, String userId) {
		User author = user(s.user_id);
		Quan q = quan(s.quan_id);
		JsonObject o = obj("id", s.id, "user_id", s.user_id, "nick_name", author.nick_name, "face_img", face(author),
				"quan_name", q.name, "title", s.title, "text", s.text, "img", urls(s.img), "add_time", s.add_time,
				"comment_count", count(commentsOf(s.id).size()), "like_count", count(likeCount(s.id)),
				"is_like", liked(userId, s.id) ? "1" : "2", "share_url", shareUrl(s), "tags", tagsJson(s));
		if (s.c_price != null) {
			o.addProperty("c_price", s.c_price);
			o.addProperty("quan_img", url(q.logo));
			o.addProperty("wantbuy_count", s.wantbuy_count != null ? s.wantbuy_count : "0");
			o.addProperty("cover_img", url(s.img.isEmpty() ? q.logo : s.img.get(0)));
		}
		return o;
	}

	private JsonArray saysJson(List<Say> list, String userId) {
		JsonArray a = new JsonArray();
		for (Say s : list)
			a.add(sayJson(s, userId));
		return a;
	}

	private String shareUrl(Say s) {
		return mBase + "api/say/detail?say_id=" + s.id;
	}

	/** QuanModel: new_say_count counts today's posts, quan_fans the first five followers. */
	private JsonObject quanJson(Quan q, String userId) {
		int fresh = 0;
		String today = now().substring(0, 10);
		for (Say s : says)
			if (s.quan_id.equals(q.quan_id) && s.add_time.startsWith(today))
				fresh++;
		JsonArray fans = new JsonArray();
		for (Follow f : follows)
			if (f.quan_id.equals(q.quan_id) && fans.size() < 5)
				fans.add(obj("user_face", face(user(f.user_id))));
		return obj("quan_id", q.quan_id, "quan_name", q.name, "quan_logo", url(q.logo), "quan_slogan", q.slogan,
				"new_say_count", count(fresh), "mark_type", following(userId, q.quan_id) ? "care" : "", "quan_fans", fans);
	}

	// ---- 全局、更新、搜索 ----

	/** GlobalModel: the seed's define_key, hot_key and contact, the quan types and every post tag. */
	private JsonObject global() {
		JsonObject g = mSeed.global.deepCopy();
		g.add("nav_tags", tagList(list(mSeed.quan_types)));
		Map<String, Tag> tags = new LinkedHashMap<String, Tag>();
		for (Quan q : quans)
			for (Tag t : q.tags)
				tags.put(t.id, t);
		g.add("say_tags", tagList(new ArrayList<Tag>(tags.values())));
		return g;
	}

	private JsonObject update() {
		Update u = mSeed.update;
		return obj("need_update", u.need_update, "notice", u.notice, "quan_name", u.quan_name,
				"down", "2".equals(u.need_update) ? "" : mBase + "files/" + apkName());
	}

	/** Stored search words holding the word, most matches first. */
	private JsonArray suggest(String word) {
		List<Word> found = new ArrayList<Word>();
		for (Word w : words)
			if (!empty(word) && contains(w.word, word.trim()))
				found.add(w);
		Collections.sort(found, new Comparator<Word>() {
			@Override
			public int compare(Word a, Word b) {
				return b.match - a.match;
			}
		});
		JsonArray a = new JsonArray();
		for (int i = 0; i < found.size() && i < 10; i++)
			a.add(obj("word", found.get(i).word));
		return a;
	}

	/** A searched word with its number of matches, kept for suggestions. */
	private JsonObject addWord(String word, String match) {
		if (empty(word))
			return fail("关键字不能为空");
		Word found = null;
		for (Word w : words) if (w.word.equals(word.trim())) found = w;
		if (found == null) {
			found = new Word();
			found.word = word.trim();
			words.add(found);
		}
		found.match = pageNo(match);
		return ok(null);
	}

	/** stp: "0" 圈和说说, "1" 只有说说, "2" 只有圈. */
	private JsonObject search(String userId, String key, String stp, String page) {
		if (empty(key))
			return fail("请输入关键字");
		key = key.trim();
		JsonObject o = ok(null);
		if (!"1".equals(stp)) {
			JsonArray found = new JsonArray();
			for (Quan q : quans)
				if (contains(q.name, key) || contains(q.slogan, key) || contains(q.intr, key))
					found.add(quanJson(q, userId));
			o.add("quan", page(found, page));
		}
		if (!"2".equals(stp)) {
			List<Say> found = new ArrayList<Say>();
			for (Say s : saysOf(null))
				if (contains(s.title, key) || contains(s.text, key))
					found.add(s);
			o.add("say", page(saysJson(found, userId), page));
		}
		return o;
	}

	// ---- 用户 ----

	/** register: the number must be new; otherwise (reset) it must be registered. */
	private JsonObject sendCode(String mobile, boolean register) {
		if (mobile == null || !mobile.matches("1\\d{10}"))
			return fail("手机号格式不正确");
		if (register && userByName(mobile) != null)
			return fail("该手机号已注册");
		if (!register && userByName(mobile) == null)
			return fail("该手机号尚未注册");
		String code = String.valueOf(1000 + mRandom.nextInt(9000));
		codes.put(mobile, code);
		verified.remove(mobile);
		outbox.add(mobile + ":" + code);
		System.out.println("[stand-in outbox] code for " + mobile + ": " + code);
		return ok(null);
	}

	/** A right code verifies the number; it is then the sign_key of the register or reset call. */
	private JsonObject testCode(String mobile, String code) {
		if (empty(code) || !code.equals(codes.get(mobile)))
			return fail("验证码错误");
		verified.put(mobile, code);
		return ok(obj("sign_key", code));
	}

	private JsonObject register(String mobile, String pass, String nick) {
		if (mobile == null || !verified.containsKey(mobile))
			return fail("请先验证手机号");
		if (userByName(mobile) != null)
			return fail("该手机号已注册");
		if (empty(pass) || empty(nick))
			return fail("昵称和密码不能为空");
		User u = new User();
		u.user_id = nextId();
		u.user_name = mobile;
		u.password = pass;
		u.nick_name = nick.trim();
		users.add(u);
		verified.remove(mobile);
		codes.remove(mobile);
		return ok(userJson(u));
	}

	private JsonObject resetPass(String mobile, String signKey, String pass) {
		User u = userByName(mobile);
		if (u == null)
			return fail("该手机号尚未注册");
		if (signKey == null || !signKey.equals(verified.get(mobile)))
			return fail("请先验证手机号");
		if (empty(pass))
			return fail("密码不能为空");
		u.password = pass;
		verified.remove(mobile);
		codes.remove(mobile);
		return ok(userJson(u));
	}

	private JsonObject login(String name, String pass) {
		User u = userByName(name);
		if (u == null)
			return fail("用户不存在");
		if (!u.password.equals(pass))
			return fail("密码错误");
		return ok(userJson(u));
	}

	private JsonObject updateFace(String userId, File file) {
		User u = user(userId);
		if (u == null)
			return fail("请先登录");
		if (file == null)
			return fail("没有收到图片");
		u.face = "files/" + file.getName();
		return ok(obj("face", face(u)));
	}

	private JsonObject updateUser(String userId, String field, String value, String oldPass) {
		User u = user(userId);
		if (u == null)
			return fail("请先登录");
		if ("signature".equals(field)) {
			u.signature = value != null ? value : "";
		} else if (empty(value)) {
			return fail("内容不能为空");
		} else if ("nick_name".equals(field)) {
			u.nick_name = value.trim();
		} else if (!u.password.equals(oldPass)) {
			return fail("原密码错误");
		} else {
			u.password = value;
		}
		return ok(null);
	}

	/** A person's posts as UserModel, in {"list": [...]}. */
	private JsonObject userSays(String friendId, String page) {
		JsonArray all = new JsonArray();
		for (Say s : saysOf(null))
			if (s.user_id.equals(friendId))
				all.add(obj("id", s.id, "text", empty(s.text) ? s.title : s.text, "img", urls(s.img), "add_time", s.add_time));
		JsonObject block = page(all, page);
		return withEnd(obj("list", block.get("data")), block);
	}

	private JsonObject userQuans(String userId, String page) {
		JsonArray all = new JsonArray();
		for (Follow f : follows)
			if (f.user_id.equals(userId) && quan(f.quan_id) != null)
				all.add(quanJson(quan(f.quan_id), userId));
		return paged(all, page);
	}

	/** The posts the user liked, last liked first. */
	private JsonObject userLikes(String userId, String page) {
		JsonArray all = new JsonArray();
		for (int i = likes.size() - 1; i >= 0; i--) {
			Like l = likes.get(i);
			if (l.user_id.equals(userId) && say(l.say_id) != null)
				all.add(sayJson(say(l.say_id), userId));
		}
		return paged(all, page);
	}

	private JsonObject addFeedback(String userId, String text) {
		if (empty(text))
			return fail("反馈内容不能为空");
		feedback.add((userId != null ? userId : "") + ": " + text);
		return ok(null);
	}

	// ---- 圈子 ----

	/** The quans of a type (tag_id = quan type id; empty = all). */
	private JsonObject quanList(String userId, String typeId, String page) {
		JsonArray all = new JsonArray();
		for (Quan q : quans)
			if (empty(typeId) || typeId.equals(q.type_id))
				all.add(quanJson(q, userId));
		return paged(all, page);
	}

	private JsonObject quanInfo(String userId, String quanId) {
		Quan q = quan(quanId);
		if (q == null)
			return fail("圈子不存在");
		List<Say> list = saysOf(quanId);
		int commentCount = 0;
		for (Say s : list)
			commentCount += commentsOf(s.id).size();
		User author = user(q.user_id);
		JsonObject detail = obj("name", q.name, "say_list_type", q.say_list_type, "intr", q.intr, "logo", url(q.logo),
				"say_count", count(list.size()), "comment_count", count(commentCount),
				"is_care", following(userId, quanId) ? "1" : "0", "open_say", q.open_say, "group_id", q.group_id,
				"author", obj("user_id", q.user_id, "nick_name", author != null ? author.nick_name : ""));
		return ok(obj("nav_tags", tagList(q.nav_tags), "tags", tagList(q.tags), "detail", detail));
	}

	private JsonArray recommend() {
		JsonArray a = new JsonArray();
		for (Quan q : quans)
			a.add(obj("quan_id", q.quan_id, "quan_name", q.name, "quan_logo", url(q.logo), "down_url", "", "mark_id", q.type_id));
		return a;
	}

	private JsonObject follow(String userId, String quanId, boolean add) {
		if (user(userId) == null)
			return fail("请先登录");
		if (quan(quanId) == null)
			return fail("圈子不存在");
		if (add && !following(userId, quanId)) {
			Follow f = new Follow();
			f.user_id = userId;
			f.quan_id = quanId;
			follows.add(f);
		}
		for (Iterator<Follow> it = follows.iterator(); !add && it.hasNext();) {
			Follow f = it.next();
			if (f.user_id.equals(userId) && f.quan_id.equals(quanId))
				it.remove();
		}
		return ok(null);
	}

	// ---- 说说 ----

	/** tag_id "0" or empty lists every post of the quan; otherwise the posts carrying that tag. */
	private JsonObject sayList(String userId, String quanId, String page, String tagId, String key) {
		List<Say> found = new ArrayList<Say>();
		for (Say s : saysOf(quanId)) {
			boolean tagOk = empty(tagId) || "0".equals(tagId) || s.tags.contains(tagId);
			if (tagOk && (empty(key) || contains(s.title, key) || contains(s.text, key)))
				found.add(s);
		}
		return paged(saysJson(found, userId), page);
	}

	/** QuanItemDetail: likers, the first comments, and the content as text, img and video items. */
	private JsonObject sayDetail(String userId, String sayId) {
		Say s = say(sayId);
		if (s == null)
			return fail("内容不存在或已删除");
		User author = user(s.user_id);
		JsonArray likers = new JsonArray();
		for (Like l : likes)
			if (l.say_id.equals(sayId))
				likers.add(userJson(user(l.user_id)));
		JsonArray text = new JsonArray();
		if (!empty(s.text))
			text.add(obj("text", s.text));
		for (String ref : s.img)
			text.add(obj("img", obj("source", url(ref), "S640X640", url(ref))));
		if (!empty(s.v_url))
			text.add(obj("video", obj("img", url(s.video_img), "v_url", url(s.v_url))));
		// 详情带前两页评论：DetailActivity 的“加载更多”从第 3 页开始
		List<Comment> list = commentsOf(sayId);
		JsonArray first = new JsonArray();
		for (int i = 0; i < Math.min(list.size(), 2 * mSeed.page_size); i++)
			first.add(commentJson(list.get(i)));
		return ok(obj("user_id", s.user_id, "nick_name", author.nick_name, "user_face", face(author),
				"quan_id", s.quan_id, "title", s.title, "add_time", s.add_time, "comment_count", count(list.size()),
				"is_like", liked(userId, sayId) ? "1" : "2", "share_url", shareUrl(s), "tags", tagsJson(s),
				"like", likers, "comment", first, "text", text));
	}

	/** Comments oldest first. */
	private JsonObject sayComments(String sayId, String page) {
		if (say(sayId) == null)
			return fail("内容不存在或已删除");
		return paged(commentsJson(commentsOf(sayId)), page);
	}

	private void addNotice(String toUser, String fromUser, String type, String sayId, String text) {
		if (toUser == null || toUser.equals(fromUser) || user(toUser) == null)
			return;
		Notice n = new Notice();
		n.id = nextId();
		n.user_id = toUser;
		n.friend_id = fromUser;
		n.type = type;
		n.say_id = sayId;
		n.text = text;
		n.add_time = now();
		notices.add(n);
	}

	/** The comment goes to the end of the post's comments; msg_user_id (or the author) gets a notice. */
	private JsonObject addComment(String userId, String sayId, String pid, String msgUserId, String text) {
		if (user(userId) == null)
			return fail("请先登录");
		Say s = say(sayId);
		if (s == null)
			return fail("内容不存在或已删除");
		if (empty(text))
			return fail("评论内容不能为空");
		Comment c = new Comment();
		c.id = nextId();
		c.say_id = sayId;
		c.user_id = userId;
		c.pid = pid;
		c.text = text;
		c.add_time = now();
		comments.add(c);
		addNotice(empty(msgUserId) ? s.user_id : msgUserId, userId, "comment", sayId, text);
		return ok(null);
	}

	private JsonObject like(String userId, String sayId, boolean add) {
		if (user(userId) == null)
			return fail("请先登录");
		Say s = say(sayId);
		if (s == null)
			return fail("内容不存在或已删除");
		if (add && !liked(userId, sayId)) {
			Like l = new Like();
			l.say_id = sayId;
			l.user_id = userId;
			l.add_time = now();
			likes.add(l);
			addNotice(s.user_id, userId, "like", sayId, "");
		}
		for (Iterator<Like> it = likes.iterator(); !add && it.hasNext();) {
			Like l = it.next();
			if (l.say_id.equals(sayId) && l.user_id.equals(userId))
				it.remove();
		}
		return ok(null);
	}

	/** Only the author deletes; the post's comments, likes and notices go with it. */
	private JsonObject deleteSay(String userId, String sayId) {
		Say s = say(sayId);
		if (s == null)
			return fail("内容不存在或已删除");
		if (!s.user_id.equals(userId))
			return fail("只能删除自己发布的内容");
		says.remove(s);
		for (Iterator<Comment> it = comments.iterator(); it.hasNext();)
			if (it.next().say_id.equals(sayId)) it.remove();
		for (Iterator<Like> it = likes.iterator(); it.hasNext();)
			if (it.next().say_id.equals(sayId)) it.remove();
		for (Iterator<Notice> it = notices.iterator(); it.hasNext();)
			if (sayId.equals(it.next().say_id)) it.remove();
		return ok(null);
	}

	/** Multipart: title, text and the picked files as "0", "1" ...; tags are tag texts joined by "-". */
	private JsonObject postSay(Map<String, String> p, Map<String, File> files) {
		if (user(p.get("user_id")) == null)
			return fail("请先登录");
		Quan q = quan(p.get("quan_id"));
		if (q == null)
			return fail("圈子不存在");
		if ("2".equals(q.open_say))
			return fail("该圈子暂不开放发布");
		if (empty(p.get("title")) || empty(p.get("text")))
			return fail("标题和内容不能为空");
		Say s = new Say();
		s.id = nextId();
		s.quan_id = q.quan_id;
		s.user_id = p.get("user_id");
		s.title = p.get("title");
		s.text = p.get("text");
		s.add_time = now();
		List<String> texts = java.util.Arrays.asList(empty(p.get("tags")) ? new String[0] : p.get("tags").split("-"));
		for (Tag t : q.tags)
			if (texts.contains(t.text))
				s.tags.add(t.id);
		for (int i = 0; files.containsKey(String.valueOf(i)); i++)
			s.img.add("files/" + files.get(String.valueOf(i)).getName());
		says.add(s);
		return ok(obj("id", s.id));
	}

	// ---- 私信与提醒（最新在前；取到即为已读） ----

	/** MessageData per friend, latest letter first; msg_count = the friend's unread letters. */
	private JsonObject conversations(String userId, String page) {
		final Map<String, Letter> last = new LinkedHashMap<String, Letter>();
		Map<String, Integer> unread = new HashMap<String, Integer>();
		for (Letter l : letters) {
			String friend = l.from.equals(userId) ? l.to : l.to.equals(userId) ? l.from : null;
			if (friend == null)
				continue;
			last.put(friend, l);
			if (l.to.equals(userId) && !l.read)
				unread.put(friend, unread.containsKey(friend) ? unread.get(friend) + 1 : 1);
		}
		List<String> friends = new ArrayList<String>(last.keySet());
		Collections.sort(friends, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				return Long.compare(Long.parseLong(last.get(b).id), Long.parseLong(last.get(a).id));
			}
		});
		JsonArray all = new JsonArray();
		for (String friend : friends) {
			User f = user(friend);
			all.add(obj("friend_user_id", friend, "friend_nick_name", f.nick_name, "friend_face_img", face(f),
					"text", last.get(friend).text, "add_time", last.get(friend).add_time,
					"msg_count", count(unread.containsKey(friend) ? unread.get(friend) : 0)));
		}
		JsonObject answer = paged(all, page);
		for (JsonElement e : answer.getAsJsonArray("data")) {
			String friend = e.getAsJsonObject().get("friend_user_id").getAsString();
			for (Letter l : letters)
				if (l.to.equals(userId) && l.from.equals(friend))
					l.read = true;
		}
		return answer;
	}

	/** ChatModel list between the two users, newest first. */
	private JsonObject letterList(String userId, String friendId, boolean isBottom, String minId) {
		if (user(userId) == null)
			return fail("请先登录");
		JsonArray all = new JsonArray();
		for (int i = letters.size() - 1; i >= 0; i--) {
			Letter l = letters.get(i);
			if ((l.from.equals(userId) && l.to.equals(friendId)) || (l.from.equals(friendId) && l.to.equals(userId))) {
				all.add(obj("id", l.id, "text", l.text, "add_time", l.add_time, "from", userJson(user(l.from))));
				if (l.to.equals(userId))
					l.read = true;
			}
		}
		return pagedById(all, isBottom, minId);
	}

	private JsonObject sendLetter(String userId, String toId, String text) {
		if (user(userId) == null)
			return fail("请先登录");
		if (user(toId) == null || toId.equals(userId))
			return fail("收信人不存在");
		if (empty(text))
			return fail("私信内容不能为空");
		Letter l = new Letter();
		l.id = nextId();
		l.from = userId;
		l.to = toId;
		l.text = text;
		l.add_time = now();
		letters.add(l);
		return ok(obj("id", l.id));
	}

	/** RemindData list (comments and likes on the user's posts), newest first. */
	private JsonObject noticeList(String userId, boolean isBottom, String minId) {
		if (user(userId) == null)
			return fail("请先登录");
		JsonArray all = new JsonArray();
		for (int i = notices.size() - 1; i >= 0; i--) {
			Notice n = notices.get(i);
			Say s = say(n.say_id);
			if (n.user_id.equals(userId))
				all.add(obj("id", n.id, "say_id", n.say_id, "type", n.type, "text", n.text,
						"img", s != null && !s.img.isEmpty() ? url(s.img.get(0)) : null, "add_time", n.add_time,
						"friend", userBean(user(n.friend_id), null, null)));
		}
		JsonObject answer = pagedById(all, isBottom, minId);
		for (JsonElement e : answer.getAsJsonArray("data")) {
			String id = e.getAsJsonObject().get("id").getAsString();
			for (Notice n : notices)
				if (n.id.equals(id))
					n.read = true;
		}
		return answer;
	}

	/** msg_count: unread letters (the mine tab's message row); letter_count: unread notices (its remind row). */
	private JsonObject noticeCount(String userId) {
		if (user(userId) == null)
			return fail("请先登录");
		int unreadLetters = 0, unreadNotices = 0;
		for (Letter l : letters) if (l.to.equals(userId) && !l.read) unreadLetters++;
		for (Notice n : notices) if (n.user_id.equals(userId) && !n.read) unreadNotices++;
		return ok(obj("msg_count", count(unreadLetters), "letter_count", count(unreadNotices)));
	}

	// ---- 首页 ----

	/** Every section with its first `size` items; is_more "1" when it has more. */
	private JsonArray index(String userId) {
		JsonArray a = new JsonArray();
		for (Section sec : sections) {
			JsonArray all = sectionItems(sec, userId), shown = new JsonArray();
			for (int i = 0; i < Math.min(sec.size, all.size()); i++)
				shown.add(all.get(i));
			a.add(section(sec, shown, all.size() > sec.size ? "1" : "0"));
		}
		return a;
	}

	private JsonObject indexMore(String userId, String moduleId, String page) {
		for (Section sec : sections) {
			if (sec.module_id.equals(moduleId)) {
				JsonObject block = page(sectionItems(sec, userId), page);
				return withEnd(section(sec, block.getAsJsonArray("data"), "0"), block);
			}
		}
		return fail("栏目不存在");
	}

	private static JsonObject section(Section sec, JsonArray data, String isMore) {
		return obj("type", sec.type, "is_more", isMore, "title", sec.title, "module_id", sec.module_id, "data", data);
	}

	/** Banners and type buttons come from the seed; the other sections are made from the data. */
	private JsonArray sectionItems(Section sec, String userId) {
		JsonArray a = new JsonArray();
		if (sec.items != null) {
			for (JsonObject item : sec.items) {
				JsonObject o = item.deepCopy();
				o.addProperty("img", url(o.get("img").getAsString()));
				o.addProperty("id", url(o.get("id").getAsString())); // link: a page under files/
				if (!o.has("need_score"))
					o.addProperty("need_score", "0");
				a.add(o);
			}
		} else if ("today_hot".equals(sec.type)) { // 赞和评论最多的说说
			List<Say> hot = saysOf(null);
			Collections.sort(hot, new Comparator<Say>() {
				@Override
				public int compare(Say x, Say y) {
					return likeCount(y.id) + commentsOf(y.id).size() - likeCount(x.id) - commentsOf(x.id).size();
				}
			});
			for (Say s : hot)
				a.add(newItem(s.id, quan(s.quan_id).name, s.title, s.img.isEmpty() ? quan(s.quan_id).logo : s.img.get(0), "say"));
		} else if ("vquan".equals(sec.type)) {
			for (Quan q : quans)
				a.add(newItem(q.quan_id, q.name, q.slogan, q.logo, "quan"));
		} else if ("master".equals(sec.type)) { // 发帖最多的用户；user_name 是列表显示的名字
			for (User u : masters()) {
				JsonArray img = new JsonArray();
				for (Say s : saysOf(null))
					for (String ref : s.img)
						if (s.user_id.equals(u.user_id) && img.size() < 3)
							img.add(url(ref));
				a.add(obj("user_id", u.user_id, "user_name", u.nick_name, "nick_name", u.nick_name, "face", face(u),
						"signature", u.signature, "img", img));
			}
		} else { // new_say: 全部最新说说; music_score, say_title: 该栏目圈子的说说
			a = saysJson(saysOf("new_say".equals(sec.type) ? null : sec.quan_id), userId);
		}
		return a;
	}

	private JsonObject newItem(String id, String name, String text, String img, String type) {
		return obj("id", id, "name", name, "text", text, "img", url(img), "index_type", type, "need_score", "0");
	}

	/** Users with posts, most posts first. */
	private List<User> masters() {
		final Map<String, Integer> posts = new HashMap<String, Integer>();
		for (Say s : says)
			posts.put(s.user_id, posts.containsKey(s.user_id) ? posts.get(s.user_id) + 1 : 1);
		List<User> list = new ArrayList<User>();
		for (User u : users)
			if (posts.containsKey(u.user_id))
				list.add(u);
		Collections.sort(list, new Comparator<User>() {
			@Override
			public int compare(User a, User b) {
				return posts.get(b.user_id) - posts.get(a.user_id);
			}
		});
		return list;
	}

	// ---- 跳蚤市场（市场圈里带价格的说说） ----

	private List<Say> marketSays(boolean withImages) {
		List<Say> list = new ArrayList<Say>();
		for (Say s : saysOf(mSeed.market.quan_id))
			if (s.c_price != null && (!withImages || !s.img.isEmpty()))
				list.add(s);
		return list;
	}

	private JsonObject marketIndex(String userId, String page) {
		JsonObject block = page(saysJson(marketSays(false), userId), page);
		JsonArray tuijian = new JsonArray();
		for (JsonObject ad : mSeed.market.adverts) {
			JsonObject o = ad.deepCopy();
			o.addProperty("cover", url(o.get("cover").getAsString()));
			tuijian.add(o);
		}
		return withEnd(obj("items", block.get("data"), "tuijian", tuijian), block);
	}

	private JsonArray marketTypes() {
		JsonArray a = new JsonArray();
		for (JsonObject t : mSeed.market.types) {
			JsonObject o = t.deepCopy();
			o.addProperty("img", url(o.get("img").getAsString()));
			a.add(o);
		}
		return a;
	}

	private JsonObject marketDetail(String userId, String id) {
		Say s = say(id);
		if (s == null || s.c_price == null)
			return fail("商品不存在");
		return ok(sayJson(s, userId));
	}

	// ---- 环信群组 ----

	/** {"group_name", "users": [{"user_id","nick_name","face"}]}. */
	private JsonObject groupInfo(String groupId) {
		for (Group g : groups) {
			if (g.group_id.equals(groupId)) {
				JsonArray members = new JsonArray();
				for (String id : g.members)
					if (user(id) != null)
						members.add(obj("user_id", id, "nick_name", user(id).nick_name, "face", face(user(id))));
				return ok(obj("group_name", g.group_name, "users", members));
			}
		}
		return fail("群组不存在");
	}
}
