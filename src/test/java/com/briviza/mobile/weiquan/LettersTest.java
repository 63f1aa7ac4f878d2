/*
 * Drives the letters, notices, liked-posts and followed-quans screens end to end against the
 * server held in sServer. Fresh users are registered through real requests, and then activities
 * are opened, scrolled, pulled and clicked as a user would. Every step follows one pattern: change
 * something, then poll with waitFor until the screen or the server shows the result, so each step
 * relies on the reply before it having arrived. Page loads are started by scrolling a list and
 * handing the activity an idle scroll state. Failures are forced by pointing the base-URL system
 * property at an address that does not answer, and the property is restored before the test waits.
 */
package com.briviza.mobile.weiquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Listener;
import com.android.volley.core.RequestInterface;
import com.android.volley.core.RequestManager;
import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.app.AppContext;
import com.briviza.mobile.weiquan.bean.ChatModel;
import com.briviza.mobile.weiquan.bean.RemindData;
import com.briviza.mobile.weiquan.bean.Result;
import com.briviza.mobile.weiquan.bean.User;
import com.briviza.mobile.weiquan.bean.UserModel;
import com.briviza.mobile.weiquan.constants.Config;
import com.briviza.mobile.weiquan.request.WeiQuanRequest;
import com.briviza.mobile.weiquan.utils.UIUtils;
import com.briviza.mobile.weiquan.widget.PullToRefreshListView;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Issue 8: messages, the letters chat, reminders, liked posts and followed quans. */
public class LettersTest extends AppTestCase {

	// ---- helpers ----

	/** Sends a request the way the screens do and returns the server's raw answer. */
	private static String ask(RequestInterface<String, Result> request) throws Exception {
		// A one-element array lets the anonymous listener hand the reply back, since captured
		// locals must be final; it stays null until onSuccess runs.
		final String[] reply = new String[1];
		RequestManager.queue().useBackgroundQueue().addRequest(request, new Listener<String>() {
			@Override
			public void onSuccess(String response) {
				reply[0] = response;
			}
		});
		// Polls until the reply is stored, so the method returns only after a success and callers
		// can chain requests in a fixed order.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return reply[0] != null;
			}
		});
		return reply[0];
	}

	/** Registers a number with the code from the outbox, as RegisterActivity does, and logs in. */
	private static User newUser(String mobile, String nick) throws Exception {
		// The steps must run in this order: ask for a code, confirm it with the code the server
		// last issued for this number, register with the fixed password, then log in. Each ask
		// waits for its reply before the next one starts.
		ask(new WeiQuanRequest.QuanCodeRequest(mobile, true));
		ask(new WeiQuanRequest.QuanTestCodeRequest(mobile, sServer.lastCode(mobile)));
		ask(new WeiQuanRequest.QuanRegisterRequest(mobile, "123456", nick));
		return login(mobile, "123456");
	}

	private static void waitShown(final View view, final String text) throws Exception {
		waitFor(shows(view, text));
	}

	private static ListView list(Activity activity) {
		// The screens' list is wrapped in a PullToRefreshListView; its rows, header and footer
		// live in the inner refreshable ListView.
		return ((PullToRefreshListView) activity.findViewById(R.id.weiquan_listview)).getRefreshableView();
	}

	private static void send(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.chat_msg_EditText)).setText(text);
		// The text is set before the click so the send handler reads it; setting an empty text
		// lets a test check that nothing is sent.
		chat.findViewById(R.id.chat_send_btn).performClick();
	}

	/** The user goes to the first tab and back to the mine tab. */
	private static void backToMine(MainTabsActivity main) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.weiquan_pager);
		// Leaving the mine tab and coming back makes it show again, which the tests rely on to
		// refresh its counts; false turns off the smooth scroll so the change happens at once.
		pager.setCurrentItem(0, false);
		pager.setCurrentItem(2, false);
	}

	/** The mine tab of a fresh MainTabsActivity. */
	private static MainTabsActivity mineTab() throws Exception {
		MainTabsActivity main = open(MainTabsActivity.class, null);
		((ViewPager) main.findViewById(R.id.weiquan_pager)).setCurrentItem(2, false);
		// Runs the pending main-looper work so the page change reaches the tab before the caller
		// looks at it.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static void waitCount(final Activity main, final int id, final String count) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				TextView badge = (TextView) main.findViewById(id);
				// A null count means the badge must not be visible; otherwise it must be on screen
				// with exactly that text, for example "1" for one unread letter.
				return count == null ? badge.getVisibility() != View.VISIBLE
						: badge.isShown() && count.equals(badge.getText().toString());
			}
		});
	}

	/** Scrolls the list to its end (down) or top and stops there, as a user's fling does. */
	private static void scroll(AbsListView.OnScrollListener screen, ListView list, boolean down) {
		// Thirty moves of half the list height each carry the list well past its end or top. On an
		// 800 px list that is 30 steps of 400 px, or 12000 px in all.
		for (int i = 0; i < 30; i++) {
			list.scrollListBy(down ? list.getHeight() / 2 : -list.getHeight() / 2);
		}
		// The stop is handed to the screen directly, so its end-of-list or top-of-list paging runs
		// once for each call.
		screen.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** A finger pulls the list down from its top and lets go. */
	private static void pull(Activity activity) {
		View view = activity.findViewById(R.id.weiquan_listview);
		// 400 dp turned into pixels, for example 600 px at density 1.5, so the drag covers the
		// same distance on any screen.
		float far = 400 * view.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		float[] ys = { 10, 60, far, far };
		for (int i = 0; i < actions.length; i++) {
			// All events share the down time t and x = 50, each 50 ms after the one before, so the
			// list sees one gesture: down near the top, a short move, a long drag, then release.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 50, ys[i], 0));
		}
	}

	/** Pulls down to a reply with no rows: the list is told that its rows are gone and the empty view shows. */
	private static void pullToEmpty(Activity activity, final ListView list) throws Exception {
		// Records the row count at each change notice, so the test proves the adapter itself was
		// told it now holds zero rows, not just that the empty view appeared.
		final ArrayList<Integer> told = new ArrayList<Integer>();
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				told.add(rows(list));
			}
		});
		pull(activity);
		waitShown(activity.findViewById(R.id.weiquan_empty_view), "暂无数据，点击刷新");
		assertTrue(told.contains(0));
	}

	/** Whether the shown letter has its avatar right of the text (mine) rather than left (theirs). */
	private static boolean onRight(ListView lines, int position) {
		// Children are indexed from the first visible row, so the position is shifted by
		// getFirstVisiblePosition; the caller must pass a row that is on screen.
		View row = lines.getChildAt(position - lines.getFirstVisiblePosition());
		return row.findViewById(R.id.chat_userPhoto).getLeft() > row.findViewById(R.id.chat_content).getLeft();
	}

	/** Stops at the list's end while the server is out of reach: the footer goes again. */
	private static void failPage(AbsListView.OnScrollListener screen, final ListView list) throws Exception {
		String base = System.getProperty(Config.BASE_URL_PROPERTY);
		// Pointing the base URL at an address that does not answer makes the page asked for by the
		// following scroll fail.
		System.setProperty(Config.BASE_URL_PROPERTY, "http://127.0.0.1:9/");
		scroll(screen, list, true);
		// The property is restored right after the scroll, before the failure arrives, so the next
		// page request goes to the server again.
		System.setProperty(Config.BASE_URL_PROPERTY, base);
		// The footer must show at once, which proves the stop asked for a page. Waiting for it to
		// go proves the failure was handled, so the page can be asked for again.
		assertTrue(loading(list));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !loading(list);
			}
		});
	}

	/** Whether the list's footer shows that a page is loading. */
	private static boolean loading(ListView list) {
		return list.findViewById(R.id.weiquan_loading_view).getVisibility() == View.VISIBLE;
	}

	private static String letter(ListView lines, int position) {
		return ((ChatModel) lines.getAdapter().getItem(position)).getText();
	}

	private static int rows(ListView list) {
		// Headers count as rows but footers do not: the personal page's header plus ten posts
		// gives 11.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/** Sends count letters (word + number) from one user to another; gives the intent of the second's chat with the first. */
	private static Intent letters(User from, User to, String word, int count) throws Exception {
		// Numbers start at 1, so a count of 22 sends word1 to word22 in that order, the last one
		// newest.
		for (int i = 1; i <= count; i++) {
			ask(new WeiQuanRequest.SendUserLetterRequest(from.getUser_id(), to.getUser_id(), word + i));
		}
		// The extras name the sender as the friend, so the chat that opens is the second user's
		// view of these letters.
		return new Intent(AppContext.getInstance(), ChatActivity.class)
				.putExtra("friend_user_id", from.getUser_id()).putExtra("friend_nick_name", from.getNick_name());
	}

	/** The letters chat's refreshes that wait on the main looper. */
	private static int refreshes() {
		// Walks the main looper's pending messages through the queue's private linked list,
		// holding the queue's lock while reading it.
		MessageQueue queue = Looper.getMainLooper().getQueue();
		int count = 0;
		synchronized (queue) {
			for (Message m = ReflectionHelpers.getField(queue, "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
				// Only Runnables whose class is nested in ChatActivity (the name starts with
				// ChatActivity$) are counted, so other pending looper work does not change the
				// result.
				if (m.getCallback() != null && m.getCallback().getClass().getName().startsWith(ChatActivity.class.getName() + "$")) {
					count++;
				}
			}
		}
		return count;
	}

	private static void waitRows(final ListView list, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(list) == count;
			}
		});
	}

	// ---- jobs ----

	@Test
	public void letterFromPersonalPageIsReadAndAnswered() throws Exception {
		// The receiver registers first so that the writer, registered last, is the user logged in
		// when the chat is opened.
		User b = newUser("13911110002", "收信人");
		User a = newUser("13911110001", "写信人");
		Intent page = new Intent(AppContext.getInstance(), PersonalActivity.class).putExtra("user", b);
		PersonalActivity personal = open(PersonalActivity.class, page);
		personal.findViewById(R.id.personal_msg_view).performClick();
		ChatActivity chatA = follow(personal, ChatActivity.class);
		final ListView linesA = (ListView) chatA.findViewById(R.id.chat_listView);
		send(chatA, "你好，我是写信人");
		// The letter is added to the list before any reply, so the count is already 1 right after
		// the click.
		assertEquals(1, linesA.getAdapter().getCount());
		waitShown(linesA, "你好，我是写信人");
		// Row 0 is the user's own letter, so its avatar sits to the right of the text.
		assertTrue(onRight(linesA, 0));
		waitForLetter(a, b, "你好，我是写信人");

		// The receiver logs in now; the writer's chat stays open and is checked again later.
		login("13911110002", "123456");
		MainTabsActivity main = mineTab();
		waitCount(main, R.id.textMsgCount, "1");
		main.findViewById(R.id.fl_setting_message).performClick();
		MessageActivity messages = follow(main, MessageActivity.class);
		waitShown(list(messages), "写信人");
		assertTrue(shownTexts(list(messages)).contains("你好，我是写信人"));
		// The first row is the writer's conversation; clicking it opens the chat with that writer.
		list(messages).performItemClick(null, 0, 0);
		ChatActivity chatB = follow(messages, ChatActivity.class);
		ListView linesB = (ListView) chatB.findViewById(R.id.chat_listView);
		waitShown(linesB, "你好，我是写信人");
		assertFalse(onRight(linesB, 0));
		send(chatB, "收到，谢谢");
		waitForLetter(b, a, "收到，谢谢");

		// the first sees the answer at the next refresh, with the own letter once
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		// Advancing looper time by 30 seconds lets the chat's delayed refresh fire without a real
		// wait.
		waitShown(linesA, "收到，谢谢");
		assertEquals(2, linesA.getAdapter().getCount());
		assertFalse(onRight(linesA, 1));

		// read letters bring the count down when the mine tab shows again
		backToMine(main);
		// A null count means the unread badge is hidden once the letters have been read.
		waitCount(main, R.id.textMsgCount, null);
	}

	@Test
	public void chatLoadsOlderLettersAtTheTopAndCachesPerFriend() throws Exception {
		User c = newUser("13911110003", "话多的人");
		User d = newUser("13911110004", "听信的人");
		// 22 letters, 信1 to 信22; the first page holds the newest ten, 信13 to 信22, with the oldest
		// at the top.
		Intent intent = letters(c, d, "信", 22);
		ChatActivity chat = open(ChatActivity.class, intent);
		ListView lines = (ListView) chat.findViewById(R.id.chat_listView);
		waitRows(lines, 10);
		assertEquals("信13", letter(lines, 0));
		assertEquals("信22", letter(lines, 9));

		// opened again: the cache shows the letters before the reply, for that friend only
		Intent other = new Intent(intent).putExtra("friend_user_id", "1");
		// Friend id "1" has its own cache, so none of these letters appear there before its reply.
		assertEquals(0, rows((ListView) open(ChatActivity.class, other).findViewById(R.id.chat_listView)));
		chat = open(ChatActivity.class, intent);
		lines = (ListView) chat.findViewById(R.id.chat_listView);
		// Checked right after opening, before any reply could come, so the ten rows must come from
		// the cache.
		assertEquals(10, rows(lines));

		// an empty letter is not sent; a letter sent shows at once and stays last
		send(chat, "");
		assertEquals(10, rows(lines));
		send(chat, "回信");
		// The sent letter lands at index 10, after the ten cached ones.
		assertEquals("回信", letter(lines, 10));
		final ChatActivity shown = chat;
		final ListView shownLines = lines;
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// 21 rows are 20 letters, 信3 to 信22, plus 回信, which means one older page of ten
				// has loaded at the top.
				if (rows(shownLines) == 21) {
					return true;
				}
				scroll(shown, shownLines, false); // scrolls before the first reply ask nothing
				return false;
			}
		});
		assertEquals("信3", letter(lines, 0));
		assertEquals("回信", letter(lines, 20));

		// a new letter comes with the refresh; older ones still load at the top after it
		waitForLetter(d, c, "回信");
		// 信23 is sent by the other side after the reply has reached the server, so the next
		// refresh adds it as the 22nd row.
		ask(new WeiQuanRequest.SendUserLetterRequest(c.getUser_id(), d.getUser_id(), "信23"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		waitRows(lines, 22);
		assertEquals("信23", letter(lines, 21));
		scroll(chat, lines, false);
		// The last two older letters, 信1 and 信2, load at the top, giving 24 rows.
		waitRows(lines, 24);
		assertEquals("信1", letter(lines, 0));
	}

	@Test
	public void personalPageAsksEachPageOnceThroughFailuresAndPulls() throws Exception {
		User p = newUser("13911110014", "爱发帖");
		// With the header and pages of ten, the list grows to 11, 21 and then 26 rows.
		for (int i = 1; i <= 25; i++) {
			post(p, "帖" + i);
		}
		final PersonalActivity personal = open(PersonalActivity.class,
				new Intent(AppContext.getInstance(), PersonalActivity.class).putExtra("user", p));
		final ListView list = list(personal);
		waitRows(list, 11); // the header and a page
		// A page fails first, so the later pages must still be asked for after an error.
		failPage(personal, list);
		// a pull while the next page loads: page 1 again, then each page once, in order
		scroll(personal, list, true);
		scroll(personal, list, false);
		// The pull comes right after a stop at the end, so a page request may still be in flight
		// while page 1 is asked for again.
		pull(personal);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Keeps stopping at the end whenever no page is loading, until the header and all
				// 25 posts are in and the footer is gone.
				if (!loading(list)) {
					scroll(personal, list, true);
				}
				return rows(list) >= 26 && !loading(list);
			}
		});
		assertEquals(26, rows(list));
		// From index 2 on, each post id must be lower than the one above it (index 0 is the
		// header). A page added twice or out of order would break this strict descent.
		for (int i = 2; i < 26; i++) {
			assertTrue(Long.parseLong(((UserModel) list.getAdapter().getItem(i)).getId())
					< Long.parseLong(((UserModel) list.getAdapter().getItem(i - 1)).getId()));
		}
	}

	@Test
	public void chatKeepsOneRefreshAndNoneAfterClosing() throws Exception {
		User s = newUser("13911110012", "常写信");
		User t = newUser("13911110013", "常回信");
		Intent intent = letters(s, t, "话", 12);
		// Built through an ActivityController so the test can drive pause, stop and destroy
		// itself.
		ActivityController<ChatActivity> shown = Robolectric.buildActivity(ChatActivity.class, intent).setup();
		ListView lines = (ListView) shown.get().findViewById(R.id.chat_listView);
		waitRows(lines, 10);
		scroll(shown.get(), lines, false);
		waitRows(lines, 12);
		// the first reply and the older letters' reply leave one refresh waiting
		assertEquals(1, refreshes());
		shown.pause().stop().destroy();
		// Destroying the chat must remove its pending refresh from the main looper.
		assertEquals(0, refreshes());

		// closed before its first reply comes: the reply is kept, and nothing more is asked
		ask(new WeiQuanRequest.SendUserLetterRequest(s.getUser_id(), t.getUser_id(), "话13"));
		// This chat is destroyed at once, before its first reply arrives; the reply still arrives
		// and is written to the cache.
		Robolectric.buildActivity(ChatActivity.class, intent).create().start().resume().pause().stop().destroy();
		// The cache file for this friend is named chat_ plus the sender's user id plus .data.
		final String cache = "chat_" + s.getUser_id() + ".data";
		waitFor(new Callable<Boolean>() {
			@Override
			@SuppressWarnings("unchecked")
			public Boolean call() {
				// Null until the file has been written, which the loop treats as not yet done.
				List<ChatModel> cached = (List<ChatModel>) UIUtils.deserialization(cache);
				for (int i = 0; cached != null && i < cached.size(); i++) {
					if ("话13".equals(cached.get(i).getText())) {
						return true;
					}
				}
				return false;
			}
		});
		// The late reply must not schedule a refresh for the destroyed chat.
		assertEquals(0, refreshes());
	}

	/** The poster's new post in quan 562; returns its id. */
	private static String post(User poster, String title) throws Exception {
		// Posts into quan 562 with an empty second text and the body 正文; the reply JSON carries
		// the new post's id under data.id.
		String reply = ask(new WeiQuanRequest.PostUserSayRequest("0", poster.getUser_id(), "562", title, "", "正文", null));
		return JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("data").get("id").getAsString();
	}

	@Test
	public void commentAndLikeShowAsNoticesThatOpenThePost() throws Exception {
		User f = newUser("13911110006", "点赞的人");
		User e = newUser("13911110005", "发帖的人");
		String sayId = post(e, "我家狗会握手");
		ask(new WeiQuanRequest.AddCommentRequest(f.getUser_id(), "562", sayId, "0", e.getUser_id(), "真聪明"));
		ask(new WeiQuanRequest.AddQuanLikeRequest(f.getUser_id(), "562", sayId, e.getUser_id()));

		MainTabsActivity main = mineTab();
		// The remind badge counts the comment and the like.
		waitCount(main, R.id.textReCount, "2");
		main.findViewById(R.id.fl_setting_remind).performClick();
		RemindActivity remind = follow(main, RemindActivity.class);
		ListView list = list(remind);
		waitRows(list, 2);
		// The like, sent last, is row 0; the comment is row 1.
		View like = list.getChildAt(0), reply = list.getChildAt(1);
		assertTrue(shownTexts(like).contains("点赞的人"));
		assertTrue(like.findViewById(R.id.remind_like_img).isShown());
		assertTrue(shownTexts(reply).contains("回复我 : 真聪明"));
		assertFalse(reply.findViewById(R.id.remind_like_img).isShown());
		// a reply row recycled for a like shows the like icon again
		View recycled = list.getAdapter().getView(0, reply, list);
		assertEquals(View.VISIBLE, recycled.findViewById(R.id.remind_like_img).getVisibility());

		// Clicking the comment notice opens the post it refers to.
		list.performItemClick(reply, 1, 1);
		waitShown(follow(remind, DetailActivity.class).findViewById(android.R.id.content), "我家狗会握手");
		backToMine(main);
		waitCount(main, R.id.textReCount, null);

		// a friend whose avatar path is empty shows the default one; a row that showed a post's
		// picture shows none when it is reused for a notice without one
		RemindData liked = (RemindData) list.getAdapter().getItem(0);
		// Item 0 is changed in place to carry a picture served by the server and an empty avatar
		// path, and the wrapped adapter is then told so that it redraws.
		liked.setImg(sServer.getBaseUrl() + "files/say_1_1.png");
		liked.getFriend().setFace_img("");
		((BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
		final ImageView picture = (ImageView) list.getChildAt(0).findViewById(R.id.remind_imageview);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); // Picasso hands pictures back in batches
				return picture.getDrawable() != null;
			}
		});
		// Row 0's view is reused for item 1, the comment notice with no picture, so its picture
		// must be cleared.
		list.getAdapter().getView(1, list.getChildAt(0), list);
		assertNull(picture.getDrawable());
	}

	@Test
	public void noticesPageByMinIdUntilTheEnd() throws Exception {
		User h = newUser("13911110008", "评论很多的人");
		User g = newUser("13911110007", "被评论的人");
		String sayId = post(g, "求问狗粮");
		// Twelve comments give a first page of ten, then a page of two.
		for (int i = 1; i <= 12; i++) {
			ask(new WeiQuanRequest.AddCommentRequest(h.getUser_id(), "562", sayId, "0", g.getUser_id(), "评论" + i));
		}
		RemindActivity remind = open(RemindActivity.class, null);
		ListView list = list(remind);
		waitRows(list, 10);
		scroll(remind, list, true);
		scroll(remind, list, true); // a second stop before the page comes asks nothing more
		waitRows(list, 12);
		// One more round trip through the same server after the rows arrive: a duplicate page
		// request sent earlier would have been answered by then.
		ask(new WeiQuanRequest.QuanTypeRequest()); // a page asked twice would have come by now
		assertEquals(12, rows(list));
		// Newest first, so the first comment comes last, at index 11.
		assertEquals("评论1", ((RemindData) list.getAdapter().getItem(11)).getText());
		scroll(remind, list, true); // is_end: no more pages asked
		assertFalse(loading(list));
	}

	@Test
	public void likedPostsArePagedOpenTheirDetailAndVanishWhenUnliked() throws Exception {
		User l = newUser("13911110009", "爱点赞");
		for (int i = 1; i <= 11; i++) {
			// Likes posts 1 to 11 of quan 774 with an empty author id; the post liked last comes
			// first.
			ask(new WeiQuanRequest.AddQuanLikeRequest(l.getUser_id(), "774", "" + i, ""));
		}
		MainTabsActivity main = mineTab();
		main.findViewById(R.id.fl_setting_like).performClick();
		UserLikeActivity likes = follow(main, UserLikeActivity.class);
		ListView list = list(likes);
		waitRows(list, 10);
		waitShown(list, "每日晒狗 第7天"); // post 11, liked last, comes first
		scroll(likes, list, true);
		waitRows(list, 11);

		scroll(likes, list, false);
		// The list is back at the top, so child 0 is post 11, the first row.
		list.performItemClick(list.getChildAt(0), 0, 0);
		DetailActivity detail = follow(likes, DetailActivity.class);
		waitShown(detail.findViewById(android.R.id.content), "每日晒狗 第7天");
		final View likeButton = detail.findViewById(R.id.details_bottombar_like);
		// The detail shows the post as liked, and the click unlikes it on the server.
		assertTrue(likeButton.isSelected());
		likeButton.performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !likeButton.isSelected();
			}
		});
		// A pull reloads the first page, so ten posts remain, without the unliked one.
		pull(likes);
		waitRows(list, 10);
		assertFalse(shownTexts(list).contains("每日晒狗 第7天"));
		// unliking the rest empties the list
		for (int i = 1; i <= 10; i++) {
			// Unliking posts 1 to 10 leaves no likes, so the next pull gets an empty reply.
			ask(new WeiQuanRequest.DelQuanLikeRequest(l.getUser_id(), "774", "" + i));
		}
		pullToEmpty(likes, list);
	}

	@Test
	public void followedQuansOpenTheirPageAndVanishWhenUnfollowed() throws Exception {
		User q = newUser("13911110010", "爱逛圈子");
		// Follows quan 562 directly on the server before the list opens.
		ask(new WeiQuanRequest.AddUserNoticeRequest(q.getUser_id(), "562"));
		MainTabsActivity main = mineTab();
		main.findViewById(R.id.fl_setting_quan).performClick();
		UserQuanActivity quans = follow(main, UserQuanActivity.class);
		ListView list = list(quans);
		waitRows(list, 1);
		waitShown(list, "训犬学堂");
		list.performItemClick(list.getChildAt(0), 0, 0);
		QuanListActivity quan = follow(quans, QuanListActivity.class);
		final TextView button = (TextView) quan.findViewById(R.id.detail_addBtn);
		// The button reads as followed; clicking its layout unfollows, and the text changes back.
		waitShown(button, "取消关注");
		quan.findViewById(R.id.detail_add_layout).performClick();
		waitShown(button, "关注");
		// With the quan unfollowed, a pull empties the list.
		pullToEmpty(quans, list);
	}

	@Test
	public void messagesArePagedAvatarOpensThePageAndErrorsCanBeRetried() throws Exception {
		User m = newUser("13911110011", "人缘好");
		// a new user has no letters yet
		MessageActivity empty = open(MessageActivity.class, null);
		// A user with no letters gets the empty view.
		waitShown(empty.findViewById(R.id.weiquan_empty_view), "暂无数据，点击刷新");
		for (int i = 1; i <= 21; i++) {
			// Senders 1 to 4 are existing user ids. The others are new users registered with
			// numbers built from i (i = 5 gives 13911121005), and each one's id is read from the
			// register reply.
			String mobile = "1391112" + (1000 + i), from = i <= 4 ? "" + i : null;
			if (from == null) {
				ask(new WeiQuanRequest.QuanCodeRequest(mobile, true));
				ask(new WeiQuanRequest.QuanTestCodeRequest(mobile, sServer.lastCode(mobile)));
				from = JsonParser.parseString(ask(new WeiQuanRequest.QuanRegisterRequest(mobile, "123456", "朋友" + i)))
						.getAsJsonObject().getAsJsonObject("data").get("user_id").getAsString();
			}
			ask(new WeiQuanRequest.SendUserLetterRequest(from, m.getUser_id(), "第" + i + "封"));
		}

		// with the server out of reach the error view shows; its retry loads the list
		String base = System.getProperty(Config.BASE_URL_PROPERTY);
		// The messages screen opens while the base URL points nowhere, so its first request fails
		// and shows the error view; the property is restored before the retry.
		System.setProperty(Config.BASE_URL_PROPERTY, "http://127.0.0.1:9/");
		MessageActivity messages = open(MessageActivity.class, null);
		View states = messages.findViewById(R.id.weiquan_empty_view);
		waitShown(states, "加载失败，请检查网络");
		System.setProperty(Config.BASE_URL_PROPERTY, base);
		ListView list = list(messages);
		ArrayList<View> retry = new ArrayList<View>();
		// The retry button is found by its text inside the error view.
		states.findViewsWithText(retry, "重试", View.FIND_VIEWS_WITH_TEXT);
		retry.get(0).performClick();
		// 21 senders in pages of ten: 10 rows after the retry, 20 after the next stop, 21 after
		// the last.
		waitRows(list, 10);
		waitShown(list, "朋友21");
		failPage(messages, list); // and is asked again at the next stop
		scroll(messages, list, true);
		scroll(messages, list, true); // a second stop before the page comes asks nothing more
		waitRows(list, 20);
		ask(new WeiQuanRequest.QuanTypeRequest()); // a page asked twice would have come by now
		assertEquals(20, rows(list));
		scroll(messages, list, true);
		waitRows(list, 21);
		scroll(messages, list, true); // is_end: no more pages asked
		assertFalse(loading(list));
		// pulling down reloads the first page in place
		ask(new WeiQuanRequest.SendUserLetterRequest("1", m.getUser_id(), "再来一封"));
		scroll(messages, list, false);
		pull(messages);
		waitShown(list, "再来一封");
		assertEquals(10, rows(list));

		scroll(messages, list, false);
		// Row 0 is sender 1, who wrote last; its avatar opens that user's personal page, with the
		// user passed as the user extra.
		list.getChildAt(0).findViewById(R.id.message_userPhoto).performClick();
		Intent page = shadowOf(messages).getNextStartedActivity();
		assertEquals(PersonalActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("乐园站长", ((User) page.getSerializableExtra("user")).getNick_name());
	}

	private static void waitForLetter(final User from, final User to, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// Each poll is a full request for the letters between the two users, so the wait
				// ends only once the server has stored the letter.
				return ask(new WeiQuanRequest.GetLetterListRequest(from.getUser_id(), to.getUser_id(), false, "")).contains(text);
			}
		});
	}
}
