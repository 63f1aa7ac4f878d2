/*
 * Exercises the browsing screens against the server data: quan lists and their tabs, post detail
 * with comments and likes, personal pages, the home feed's banners and sections, and push clicks.
 * A screen started by another is read from the application's record of started intents with
 * started, checked by class and extra, and then built with open. Paging is driven by scrolling and
 * by calling the list's scroll listener directly, and is checked by row counts. noCache deletes
 * cached answers before first visits, and some tests stop the server or refuse requests to reach
 * the cache and failure paths.
 */
package com.briviza.mobile.weiquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.adapter.QuanDetailAdapter;
import com.briviza.mobile.weiquan.app.AppContext;
import com.briviza.mobile.weiquan.bean.User;
import com.briviza.mobile.weiquan.bean.UserBean;
import com.briviza.mobile.weiquan.constants.Config;
import com.briviza.mobile.weiquan.model.QuanNewItem;
import com.briviza.mobile.weiquan.utils.UIUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** Browsing: quans, posts, people, the home feed, pushes. */
public class BrowseTest extends AppTestCase {

	/** The last activity started (older ones are dropped), of that class. */
	private static Intent started(Class<?> cls) {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent intent = app.getNextStartedActivity();
		// The empty loop drains the older recorded starts, so a later call sees only new ones.
		while (app.getNextStartedActivity() != null) {
		}
		assertNotNull(intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	/** The list holds that many rows, or that many items of the class. */
	private static Callable<Boolean> rows(final ListView list, final Class<?> cls, final int count) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// With cls null every adapter row counts; otherwise only items of that class
				// count. A list with no adapter yet never matches.
				return list.getAdapter() != null && (cls == null ? list.getAdapter().getCount() : items(list, cls).size()) == count;
			}
		};
	}

	private static View find(View view, String text) {
		View found = null;
		// Depth-first search over views that are shown and on screen only; the first TextView
		// whose whole text equals the target wins, and null comes back when none does.
		if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
			return null;
		} else if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && found == null && i < ((ViewGroup) view).getChildCount(); i++) {
			found = find(((ViewGroup) view).getChildAt(i), text);
		}
		return found;
	}

	private static void tapRow(View root, String text) {
		View row = find(root, text);
		// Climbs from the matched text to the view that is a direct child of an AdapterView, then
		// clicks it at its adapter position as a tap would.
		while (!(row.getParent() instanceof AdapterView)) {
			row = (View) row.getParent();
		}
		AdapterView<?> list = (AdapterView<?>) row.getParent();
		list.performItemClick(row, list.getPositionForView(row), 0);
	}

	/** Scrolls to the last row and tells the list's listener it rests there. */
	private static void scrollToEnd(ListView list) throws Exception {
		for (int i = 0; i < 50 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			list.scrollListBy(list.getHeight() / 2);
		}
		// scrollListBy alone reports no rest state, so the list's scroll listener is read by
		// reflection and told the scroll is idle; the paging in these tests reacts to that call.
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static View scrollUntil(ListView list, String text) {
		// Starts from the top each time and moves a third of the list height per step, at most 50
		// steps. It returns null if the text never shows.
		list.setSelection(0);
		idle();
		for (int i = 0; i < 50 && find(list, text) == null; i++) {
			list.scrollListBy(list.getHeight() / 3);
		}
		return find(list, text);
	}

	private static void pull(View refreshView) {
		// Down at y 10, moves to 60 and 400, then up at 400: a drag of 390 pixels down, delivered
		// as one gesture with event times 0 to 3.
		int[] ys = {10, 60, 400, 400};
		for (int i = 0; i < 4; i++) {
			refreshView.dispatchTouchEvent(MotionEvent.obtain(0, i, i == 0 ? MotionEvent.ACTION_DOWN : i < 3 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, 10, ys[i], 0));
		}
	}

	private static <T> List<T> items(ListView list, Class<T> cls) {
		List<T> items = new ArrayList<T>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (cls.isInstance(item)) {
				items.add(cls.cast(item));
			}
		}
		return items;
	}

	private static void idle() {
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** A first visit: the screen's cached answers go. */
	private static void noCache(String prefix) {
		// Deletes the cached answer files whose names start with the prefix, so the screen has to
		// fetch. The trailing dot in detail's prefix keeps post 1's "quan_detail_1." from also
		// removing post 15's files.
		for (File file : UIUtils.getBestCacheDir(AppContext.getInstance(), "data").listFiles()) {
			if (file.getName().startsWith(prefix)) {
				file.delete();
			}
		}
	}

	private static QuanListActivity quan(String quanId) throws Exception {
		noCache("quan_" + quanId);
		final QuanListActivity quan = open(QuanListActivity.class, new Intent().putExtra("quanId", quanId));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The null check covers the time before the screen has put its list in place.
				return quan.findViewById(R.id.weiquan_listview) != null && list(root(quan)).getAdapter().getCount() > 1;
			}
		});
		return quan;
	}

	private static DetailActivity detail(String sayId) throws Exception {
		noCache("quan_detail_" + sayId + ".");
		DetailActivity detail = open(DetailActivity.class, new Intent().putExtra("sayId", sayId));
		final ListView list = detailList(detail);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() > 3;
			}
		});
		return detail;
	}

	private static ListView detailList(Activity detail) {
		return (ListView) detail.findViewById(R.id.details_new_listview);
	}

	@Test
	public void quanFromSnsTabShowsHeaderTabsAndPagesPostsToTheEnd() throws Exception {
		MainTabsActivity main = open(MainTabsActivity.class, null);
		((ViewGroup) main.findViewById(R.id.weiquan_maintab_view)).getChildAt(1).performClick();
		// Child 1 of the main tab bar, clicked above, is the sns tab; the quan row shows once its
		// list has arrived.
		waitFor(shows(root(main), "狗狗乐园"));
		tapRow(root(main), "狗狗乐园");
		// The recorded intent is replayed to build the quan screen, so it loads exactly what the
		// tap passed.
		QuanListActivity quan = open(QuanListActivity.class, started(QuanListActivity.class));
		waitFor(shows(root(quan), "主题 15"));
		assertTrue(shownTexts(root(quan)).containsAll(Arrays.asList("分享养狗的快乐与烦恼，新手求助、晒图、训练、健康都可以聊。",
				"回复 27", "关注", "全部", "求助", "晒图")));

		ListView posts = list(root(quan));
		// The first page gives 11 rows. After the failed page is asked for again, the list holds
		// 16.
		waitFor(rows(posts, null, 11));
		// a failed page hides its loader and is asked for again at the next end
		refuseAll();
		scrollToEnd(posts);
		// The loader is found inside the list, so it is a view of the list's rows.
		final View loading = posts.findViewById(R.id.weiquan_loading_view);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return loading.getVisibility() != View.VISIBLE;
			}
		});
		serveAgain();
		// With the server restored, the next end scroll asks for the failed page again.
		scrollToEnd(posts);
		waitFor(rows(posts, null, 16));
		// is_end: no further page is asked for
		scrollToEnd(posts);
		assertFalse(quan.findViewById(R.id.weiquan_loading_view).isShown());

		// Back to the top, so the first post's row exists as a child that tapRow can find.
		posts.setSelection(0);
		idle();
		tapRow(root(quan), "豆豆第一次游泳");
		assertEquals("1", started(DetailActivity.class).getStringExtra("sayId"));
		// the 求助 tab lists the posts tagged 求助
		find(root(quan), "求助").performClick();
		// the frame that ends the pager's slide
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		quan.findViewById(R.id.weiquan_viewpager).computeScroll();
		waitFor(shows(root(quan), "柯基掉毛太厉害怎么办"));
		assertFalse(shownTexts(root(quan)).contains("豆豆第一次游泳"));
	}

	@Test
	public void quanFollowLikeAndPostNeedLoginThenWork() throws Exception {
		QuanListActivity quan = quan("774");
		// While logged out, follow, like and post each start LoginActivity instead of acting.
		for (int id : new int[] {R.id.detail_add_layout, R.id.loveBtn, R.id.weiquan_titlebar_rightbtn}) {
			quan.findViewById(id).performClick();
			started(LoginActivity.class);
		}

		// follow, unfollow: in the header and on the server (a new screen shows it)
		login("15800000004", "123456");
		// a follow that fails on the network leaves the toggle usable
		System.setProperty(Config.BASE_URL_PROPERTY, "http://127.0.0.1:1/");
		// Waiting until the toggle is enabled shows that the failure path leaves it enabled.
		final View toggle = quan.findViewById(R.id.detail_add_layout);
		toggle.performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return toggle.isEnabled();
			}
		});
		serveAgain();
		// Each click flips the header's label. A fresh screen, fetched anew because quan clears
		// its cache, shows the same label, so the server's state changed too.
		for (String state : new String[] {"取消关注", "关注"}) {
			quan.findViewById(R.id.detail_add_layout).performClick();
			waitFor(shows(root(quan), state));
			waitFor(shows(root(quan("774")), state));
		}
		// this user likes the first post: unlike it, like it again
		for (boolean like : new boolean[] {false, true}) {
			// The quan is reopened each round, so the starting like state is what the server
			// holds.
			quan = quan("774");
			waitFor(loved(quan, !like));
			quan.findViewById(R.id.loveBtn).performClick();
			waitFor(loved(quan, like));
			waitFor(loved(quan("774"), like));
		}

		quan.findViewById(R.id.weiquan_titlebar_rightbtn).performClick();
		Intent intent = started(PostActivity.class);
		assertEquals("774", intent.getStringExtra("quanId"));
		// The post screen gets the quan's model types as a serializable list of 4.
		assertEquals(4, ((List<?>) intent.getSerializableExtra("modelType")).size());
		// no post button where posting is closed
		assertFalse(quan("561").findViewById(R.id.weiquan_titlebar_rightbtn).isShown());
	}

	@Test
	public void quanAndSectionMoreShowTheirErrorOnAFailedAnswerAndRetryLoads() throws Exception {
		noCache("quan_774");
		// With every request refused and no cache, both screens show the error text, and their
		// retry loads once serveAgain has run.
		refuseAll();
		QuanListActivity quan = open(QuanListActivity.class, new Intent().putExtra("quanId", "774"));
		IndexMoreActivity more = open(IndexMoreActivity.class, new Intent().putExtra("module_id", "3"));
		for (Activity screen : new Activity[] {quan, more}) {
			waitFor(shows(root(screen), "加载失败，请检查网络"));
		}
		serveAgain();
		find(root(quan), "重试").performClick();
		waitFor(shows(root(quan), "主题 15"));
		find(root(more), "重试").performClick();
		waitFor(rows(list(root(more)), null, 6));
		// the header from the cache, the posts not cached
		noCache("quan_774_");
		refuseAll();
		quan = open(QuanListActivity.class, new Intent().putExtra("quanId", "774"));
		waitFor(shows(root(quan), "加载失败，请检查网络"));
		assertTrue(shownTexts(root(quan)).contains("主题 15"));
		serveAgain();
		find(root(quan), "重试").performClick();
		waitFor(shows(root(quan), "豆豆第一次游泳"));
	}

	private static Callable<Boolean> loved(final Activity quan, final boolean liked) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return quan.findViewById(R.id.loveBtn).isSelected() == liked;
			}
		};
	}

	@Test
	public void detailShowsPostPagesCommentsAndOpensAuthorImagesVideoAndShare() throws Exception {
		DetailActivity detail = detail("1");
		ListView list = detailList(detail);
		// UserBean items are the comment rows: 20 after the first page, 25 after the second, then
		// the loader stays hidden.
		waitFor(rows(list, UserBean.class, 20));
		assertTrue(shownTexts(root(detail)).containsAll(Arrays.asList("豆豆第一次游泳", "金毛豆豆", "晒图")));
		assertNotNull(scrollUntil(list, "3人喜欢"));
		assertEquals(3, ((ViewGroup) detail.findViewById(R.id.details_like_gridview)).getChildCount());
		// the third comment quotes the first
		scrollUntil(list, "哈哈，多带它去几次就好了。");
		// The joined list string shows the quote line and the quoted comment as adjacent entries.
		assertTrue(shownTexts(list).toString().matches("(?s).*, 引用：柯基小短腿 发表于 [^,]*\n豆豆好厉害！, .*"));
		scrollToEnd(list);
		waitFor(rows(list, UserBean.class, 25));
		scrollToEnd(list);
		assertFalse(detail.findViewById(R.id.weiquan_loading_view).isShown());

		detail.findViewById(R.id.details_bottombar_share).performClick();
		// Share starts a chooser; the share intent itself travels as the chooser's EXTRA_INTENT.
		Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("豆豆第一次游泳", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).matches("周末带豆豆去河边.*。http.*/api/say/detail\\?say_id=1"));

		// the second image opens the gallery at 2/2
		list.setSelection(3);
		idle();
		// After setSelection(3) and an idle, child 0 is row 3, whose content layout is clicked.
		list.getChildAt(0).findViewById(R.id.details_content_layout).performClick();
		PhotoGalleryActivity gallery = open(PhotoGalleryActivity.class, started(PhotoGalleryActivity.class));
		assertTrue(shownTexts(root(gallery)).contains("2/2"));
		((ViewPager) gallery.findViewById(R.id.photo_gallery)).setCurrentItem(0);
		// The counter follows the gallery pager's page.
		assertTrue(shownTexts(root(gallery)).contains("1/2"));

		// the author's page: header, posts paged to the end, the letter button
		detail.findViewById(R.id.details_userName).performClick();
		Intent intent = started(PersonalActivity.class);
		PersonalActivity person = open(PersonalActivity.class, intent);
		list = list(root(person));
		// The author's page gives 12 rows, then 13 after one more page, and then no further page
		// is asked for.
		waitFor(rows(list, null, 12));
		assertTrue(shownTexts(root(person)).contains("金毛豆豆"));
		scrollToEnd(list);
		waitFor(rows(list, null, 13));
		scrollToEnd(list);
		assertFalse(person.findViewById(R.id.weiquan_loading_view).isShown());
		list.setSelection(0);
		idle();
		person.findViewById(R.id.personal_msg_view).performClick();
		assertEquals("2", started(ChatActivity.class).getStringExtra("friend_user_id"));
		// no letter button on one's own page
		login("13800000002", "123456");
		assertFalse(open(PersonalActivity.class, intent).findViewById(R.id.personal_notice_view).isShown());

		// the video opens in the web view
		detailList(detail("22")).getChildAt(2).findViewById(R.id.details_content_layout).performClick();
		assertEquals(sServer.getBaseUrl() + "files/video_1.html", started(WebViewActivity.class).getStringExtra("uri"));
	}

	@Test
	public void likeAndCommentNeedLoginThenUpdateTheDetail() throws Exception {
		DetailActivity detail = detail("18");
		// While logged out, like and comment both start LoginActivity.
		for (int id : new int[] {R.id.details_bottombar_like, R.id.details_bottombar_comment}) {
			detail.findViewById(id).performClick();
			started(LoginActivity.class);
		}

		login("13800000003", "123456");
		// The same post is reopened each round: the first click likes it, giving one liker, the
		// second unlikes it, and a fresh screen confirms the server's count.
		for (String likers : new String[] {"1人喜欢", "0人喜欢"}) {
			detail = detail("2");
			detail.findViewById(R.id.details_bottombar_like).performClick();
			waitFor(shows(root(detail), likers));
			waitFor(shows(root(detail("2")), likers));
		}
		detail = detail("18");

		detail.findViewById(R.id.details_bottombar_comment).performClick();
		assertTrue(detail.findViewById(R.id.details_comment_layout).isShown());
		// An empty comment is refused at once.
		detail.findViewById(R.id.details_comment_btn).performClick();
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		((TextView) detail.findViewById(R.id.details_comment_EditText)).setText("多陪它玩");
		detail.findViewById(R.id.details_comment_btn).performClick();
		waitFor(toast("发表评论成功"));
		assertFalse(detail.findViewById(R.id.details_comment_layout).isShown());
		scrollUntil(detailList(detail), "多陪它玩");
		assertTrue(shownTexts(detailList(detail)).containsAll(Arrays.asList("柯基小短腿", "多陪它玩", "沙发")));
		assertNotNull(scrollUntil(detailList(detail), "1条评论"));
		// the server keeps it
		waitFor(rows(detailList(detail("18")), UserBean.class, 1));
	}

	@Test
	public void detailWithoutItsPostOrACommentPageStaysUsable() throws Exception {
		// no cache and the post is gone: the author, share and like do nothing
		login("13800000003", "123456");
		noCache("quan_detail_999.");
		DetailActivity missing = open(DetailActivity.class, new Intent().putExtra("sayId", "999"));
		// A post missing from both the server and the cache gives this toast, and the taps that
		// need the post start nothing.
		waitFor(toast("内容不存在或已删除"));
		for (int id : new int[] {R.id.details_userName, R.id.details_bottombar_share, R.id.details_bottombar_like}) {
			missing.findViewById(id).performClick();
		}
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// a like row made anew lists the likers too; one with no face at all binds with no picture
		User faceless = new User();
		faceless.setFace("");
		faceless.setUser_face("");
		QuanDetailAdapter rows = new QuanDetailAdapter(missing);
		rows.setUsers(Arrays.asList(faceless));
		// getView is called twice with no view to reuse, and it is the grid in the second row that
		// is checked.
		rows.getView(0, null, detailList(missing));
		GridView likers = (GridView) rows.getView(0, null, detailList(missing)).findViewById(R.id.details_like_gridview);
		assertEquals(1, likers.getAdapter().getCount());
		likers.getAdapter().getView(0, null, likers);

		// a comment page that fails is asked for again at the next stop at the end
		final DetailActivity detail = detail("1");
		ListView list = detailList(detail);
		waitFor(rows(list, UserBean.class, 20));
		// The port is kept so the restarted server has the base URL the app already uses.
		// Restarting in finally leaves sServer running for stopServer and for later tests even if
		// the wait fails.
		int port = sServer.getPort();
		sServer.stop();
		try {
			scrollToEnd(list);
			waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return !detail.findViewById(R.id.weiquan_loading_view).isShown();
				}
			});
		} finally {
			sServer = StandInServer.start(port);
		}
		scrollToEnd(list);
		waitFor(rows(list, UserBean.class, 25));
	}

	@Test
	public void authorDeletesOwnPostAndItIsGoneFromTheList() throws Exception {
		login("15800000004", "123456");
		// Another user's post shows no delete button.
		assertFalse(detail("15").findViewById(R.id.details_del).isShown());

		QuanListActivity quan = quan("562");
		ListView posts = list(root(quan));
		waitFor(rows(posts, null, 4));
		tapRow(root(quan), "随行训练打卡");
		DetailActivity detail = open(DetailActivity.class, started(DetailActivity.class));
		waitFor(shows(root(detail), "删除"));
		detail.findViewById(R.id.details_del).performClick();
		waitFor(toast("删除说说"));
		assertTrue(detail.isFinishing());
		// The list's parent is the pull-to-refresh view; pulling it reloads the list, leaving 3
		// rows.
		pull((View) posts.getParent());
		waitFor(rows(posts, null, 3));
		assertFalse(shownTexts(posts).contains("随行训练打卡"));
	}

	/** The inner list of the home feed's section with that title, scrolled into view. */
	private static AdapterView<?> section(MainTabsActivity main, String title) {
		ListView home = list(root(main));
		home.setSelection(0);
		idle();
		View view = null;
		// Scrolls the home list in quarter-screen steps, at most 50, until the title is found on a
		// view with id text1. A match on a view with any other id keeps scrolling.
		for (int i = 0; i < 50 && (view == null || view.getId() != android.R.id.text1); i++) {
			home.scrollListBy(home.getHeight() / 4);
			view = find(home, title);
		}
		// Climbs from the title to the enclosing AdapterView, the section's inner list.
		while (!(view instanceof AdapterView)) {
			view = (View) view.getParent();
		}
		return (AdapterView<?>) view;
	}

	@Test
	public void homeFeedTapsOpenTheirScreensAndMorePagesASection() throws Exception {
		MainTabsActivity main = open(MainTabsActivity.class, null);
		waitFor(shows(root(main), "今日最热"));
		ViewPager banners = (ViewPager) main.findViewById(R.id.view_pager);
		// banners: a post, a quan and a web page, by the banner's type
		String[] types = {"say", "quan", "link"}, keys = {"sayId", "quanId", "uri"};
		String[] targets = {"1", "774", sServer.getBaseUrl() + "files/about.html"};
		Class<?>[] screens = {DetailActivity.class, QuanListActivity.class, WebViewActivity.class};
		Intent web = null;
		for (int i = 0; i < 3; i++) {
			// Banners may sit in any order among the pager's children, so the image whose tag has
			// the wanted type is the one clicked.
			banners.setCurrentItem(i, false);
			idle();
			for (int c = 0; c < banners.getChildCount(); c++) {
				View image = banners.getChildAt(c).findViewById(R.id.item_image);
				if (types[i].equals(((QuanNewItem) image.getTag()).getIndex_type())) {
					image.performClick();
				}
			}
			assertEquals(targets[i], (web = started(screens[i])).getStringExtra(keys[i]));
		}
		// the web page loads under its title
		WebViewActivity page = open(WebViewActivity.class, web);
		assertTrue(shownTexts(root(page)).contains("关于微圈"));
		assertEquals(targets[2], shadowOf((WebView) page.findViewById(R.id.weiquan_webview)).getLastLoadedUrl());

		// section items: a hot post, a popular quan, a master, a new post, a post of a quan
		View cell = section(main, "今日最热").getChildAt(1).findViewById(R.id.item_layout1);
		cell.performClick();
		// The cell's tag is the item bound to it, and its id must be the extra passed on.
		assertEquals(((QuanNewItem) cell.getTag()).getId(), started(DetailActivity.class).getStringExtra("sayId"));
		cell = section(main, "人气圈子").getChildAt(1).findViewById(R.id.item_layout1);
		cell.performClick();
		assertEquals(((QuanNewItem) cell.getTag()).getId(), started(QuanListActivity.class).getStringExtra("quanId"));
		for (String title : new String[] {"最新说说", "训犬学堂"}) {
			AdapterView<?> rows = section(main, title);
			// Child 1 is the first item under the section's title row.
			rows.performItemClick(rows.getChildAt(1), 1, 1);
			started(DetailActivity.class);
		}
		// each master's row, under the section's title row, opens that master's page
		AdapterView<?> masters = section(main, "圈达人");
		// Starts at 1 to skip the title row; each click is checked against the name shown on that
		// row.
		for (int i = 1; i < masters.getCount(); i++) {
			masters.performItemClick(masters.getChildAt(i), i, i);
			User user = (User) started(PersonalActivity.class).getSerializableExtra("user");
			assertEquals(((TextView) masters.getChildAt(i).findViewById(R.id.item_name)).getText().toString(), user.getNick_name());
		}

		// a section's more, paged
		section(main, "今日最热").findViewById(R.id.item_more).performClick();
		IndexMoreActivity more = open(IndexMoreActivity.class, started(IndexMoreActivity.class));
		ListView list = list(root(more));
		waitFor(rows(list, null, 6));
		assertTrue(shownTexts(root(more)).contains("今日最热"));
		// two posts a row, ten a page
		for (int count : new int[] {11, 16, 18}) {
			// Each end scroll asks for one more page, growing the list to 11, 16 and then 18 rows.
			scrollToEnd(list);
			waitFor(rows(list, null, count));
		}
		// the empty page ends the paging
		scrollToEnd(list);
		final View loading = more.findViewById(R.id.weiquan_loading_view);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !loading.isShown();
			}
		});
		scrollToEnd(list);
		// Once the empty page has arrived, another end scroll shows no loading text.
		assertFalse(shownTexts(root(more)).contains("正在加载…"));

		// a type button shows that type on the sns tab
		section(main, "今日最热");
		// The type button lies in a row near the top of the home list, which section has scrolled
		// back into view.
		tapRow(root(main), "狗狗品种");
		waitFor(snsAt(main, 1));
	}

	/** The sns tab is shown at the quan type of that index. */
	private static Callable<Boolean> snsAt(final Activity main, final int index) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Outer pager index 1 is the sns tab; the inner pager's current item is the quan
				// type shown.
				return ((ViewPager) main.findViewById(R.id.weiquan_pager)).getCurrentItem() == 1
						&& ((ViewPager) main.findViewById(R.id.weiquan_viewpager)).getCurrentItem() == index;
			}
		};
	}

	/** Clicks a push notification; MessageReceiver hands it to MainTabsActivity. */
	private static Intent push(String content) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.baidu.android.pushservice.action.notification.CLICK")
				.putExtra("extra_extra_custom_content", content));
		// Idling delivers the broadcast to the receiver before the started intent is read.
		idle();
		return started(MainTabsActivity.class);
	}

	@Test
	public void pushClickOpensTheTypeThePostOrTheQuan() throws Exception {
		// the app is not running: the push starts it
		Robolectric.buildActivity(MainTabsActivity.class, push("{\"posts_id\":\"3\"}")).setup();
		// The intent the receiver starts is used to build MainTabsActivity, which then starts the
		// detail of post 3.
		assertEquals("3", started(DetailActivity.class).getStringExtra("sayId"));

		ActivityController<MainTabsActivity> running = Robolectric.buildActivity(MainTabsActivity.class).setup();
		// newIntent hands the push to the running activity through onNewIntent.
		running.newIntent(push("{\"quan_category_id\":\"555\"}"));
		assertEquals("555", started(QuanListActivity.class).getStringExtra("quanId"));
		running.newIntent(push("{\"quan_id\":\"3\"}"));
		waitFor(snsAt(running.get(), 2));
	}

	@Test
	public void homeQuanAndPostShowFromTheirCacheWithTheServerDown() throws Exception {
		// First visits fill the caches for the home feed, quan 561 and post 2 before the server
		// goes down.
		waitFor(shows(root(open(MainTabsActivity.class, null)), "今日最热"));
		quan("561");
		detail("2");
		int port = sServer.getPort();
		sServer.stop();
		try {
			// the home feed shows the last answer, its banner included
			MainTabsActivity main = open(MainTabsActivity.class, null);
			assertTrue(shownTexts(root(main)).contains("今日最热"));
			// The banner pager holds 3 pages, all built from the cached answer.
			assertEquals(3, ((ViewPager) main.findViewById(R.id.view_pager)).getAdapter().getCount());
			assertTrue(shownTexts(root(open(QuanListActivity.class, new Intent().putExtra("quanId", "561")))).contains("只发图，不说话。"));
			assertTrue(shownTexts(root(open(DetailActivity.class, new Intent().putExtra("sayId", "2")))).contains("柯基掉毛太厉害怎么办"));
		} finally {
			sServer = StandInServer.start(port);
		}
	}
}
