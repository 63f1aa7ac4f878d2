/*
 * Drives the market screens of quan 556 through Robolectric against the test server sServer,
 * checking row counts, paging, pull-to-refresh, error and retry views, and how a cached page is
 * replaced by the server's. The helpers build on one another: drag sends synthetic touch events,
 * scrollToEnd and stopAtEndTwice repeat it until the footer row shows, and waitCount,
 * waitLoadingGone and waitAnswered poll through the inherited waitFor until a background reply has
 * landed. Tests that point Config.BASE_URL_PROPERTY at an unreachable port restore it in a finally
 * block, because a system property is shared by the whole JVM.
 */
package com.briviza.mobile.weiquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.adapter.MarketAdapter;
import com.briviza.mobile.weiquan.adapter.TabsAdapter;
import com.briviza.mobile.weiquan.app.AppContext;
import com.briviza.mobile.weiquan.bean.MarketBean;
import com.briviza.mobile.weiquan.constants.Config;
import com.briviza.mobile.weiquan.utils.UIUtils;
import com.briviza.mobile.weiquan.widget.PullToRefreshListView;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * Market screens with the quan "556": the sale tab, market types, the image list, the market item screen.
 */
public class MarketTest extends AppTestCase {

	/** Waits until the list (with its header and footer rows) holds count rows. */
	private static void waitCount(final AdapterView<?> list, final int count) throws Exception {
		// Polling is needed because pages arrive from background requests; the count includes
		// header and footer, so the sale tab's first page of ten items reads 12.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getCount() == count;
			}
		});
	}

	/** A finger drag from y0 to y1 that stops before lifting, so no fling follows. */
	private static void drag(View view, int y0, int y1) {
		int x = view.getWidth() / 2;
		// All events share the down time t; the ten moves are 20 ms apart and walk linearly from
		// y0 to y1, e.g. y0 = 900 and y1 = 100 give 820, 740, … 100.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 10, 0));
		}
		// A last move at the same point, close to a second after the previous step, brings the
		// tracked speed to about zero, so the UP that follows starts no fling.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, y1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y1, 0));
	}

	/** Drags the list up until its last row (the loading footer) shows, as a user scrolls to the end. */
	private static void scrollToEnd(PullToRefreshListView view) {
		ListView list = view.getRefreshableView();
		// At most 50 drags, each over 80% of the view's height; if the end never shows, the test
		// fails instead of looping forever.
		for (int i = 0; i < 50; i++) {
			drag(view, view.getHeight() * 9 / 10, view.getHeight() / 10);
			// Read before the looper runs, because running it may let a reply change the list's
			// count.
			boolean end = list.getLastVisiblePosition() == list.getCount() - 1;
			shadowOf(Looper.getMainLooper()).idle();
			if (end) {
				return;
			}
		}
		fail("the list does not reach its end");
	}

	/**
	 * Drags to the list end and stops there once more before any reply is let in, then checks after
	 * the replies that the footer still shows: only one further page was asked for, so more may follow.
	 */
	private static void stopAtEndTwice(PullToRefreshListView view, int count) throws Exception {
		ListView list = view.getRefreshableView();
		int i = 0;
		// Unlike scrollToEnd, the main looper is not idled between these drags, so queued replies
		// are not handed to the list while they run.
		do {
			drag(view, view.getHeight() * 9 / 10, view.getHeight() / 10);
		} while (++i < 50 && list.getLastVisiblePosition() < list.getCount() - 1);
		// The extra drag stops at the end a second time while the request for the next page may
		// still be pending.
		drag(view, view.getHeight() * 9 / 10, view.getHeight() / 10);
		// count is the total after exactly one more page, e.g. 12 + 2 = 14 on the sale tab.
		waitCount(list, count);
		// The pause leaves time for a second request to come back; the footer must still be
		// visible afterwards, and callers check that the count did not grow again.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, loadView(list).getVisibility());
	}

	/** The loading footer's view (the list's last row). */
	private static View loadView(ListView list) {
		// Callers poll the returned view's visibility, so it must be the footer the list actually
		// shows and not a new copy.
		return list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.weiquan_loading_view);
	}

	/** After the last page the loading footer folds away. */
	private static void waitLoadingGone(ListView list) throws Exception {
		// Taken once, before polling, so every check reads the same view object.
		final View loading = loadView(list);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return loading.getVisibility() == View.GONE;
			}
		});
	}

	/** The sale tab's page, shown. */
	private static View salePage(MainTabsActivity main) {
		((ViewGroup) main.findViewById(R.id.weiquan_maintab_view)).getChildAt(2).performClick();
		// Running the looper lets the pager switch and the fragment's view creation finish before
		// child 2's fragment view is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ((TabsAdapter) ((ViewPager) main.findViewById(R.id.weiquan_pager)).getAdapter()).getFragment(2).getView();
	}

	/** Marks the screen's cached page as old, so that a reply's new copy can be told apart. */
	private static File staleCache(String name) {
		// A timestamp of 0 is a marker: any later rewrite makes lastModified positive; the assert
		// fails if the file does not exist yet, so the screen must already have cached a page.
		File file = new File(UIUtils.getBestCacheDir(AppContext.getInstance(), "data"), name);
		assertTrue(file.setLastModified(0));
		return file;
	}

	/** Waits until a reply has written the cache again (it is written after the reply is shown). */
	private static void waitAnswered(final File cache) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return cache.lastModified() > 0;
			}
		});
	}

	@Test
	public void saleTabListsAdvertsAndItemsPagedAndRefreshed() throws Exception {
		Config.setQuanId("556");
		MainTabsActivity main = Robolectric.buildActivity(MainTabsActivity.class).setup().get();
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.weiquan_maintab_view);
		// Tab labels in order; index 2 is the sale tab that salePage opens.
		assertEquals(Arrays.asList("首页", "视频", "商城", "我的"), shownTexts(tabs));
		View page = salePage(main);
		PullToRefreshListView refresh = (PullToRefreshListView) page.findViewById(R.id.weiquan_listview);
		ListView list = refresh.getRefreshableView();

		// 广告两张在头部，第一页十件商品（加头尾两行）
		waitCount(list, 12);
		// Row 0 is the header; its first child is the advert grid, which must hold two entries.
		GridView adverts = (GridView) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
		assertEquals(2, adverts.getAdapter().getCount());
		assertEquals(View.VISIBLE, adverts.getVisibility());
		assertTrue(shownTexts(list).containsAll(Arrays.asList("全价成犬粮 10kg", "￥128", "乐园站长")));
		// 想买人数是这件商品的
		assertEquals("0人想买", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.text_buy)).getText().toString());

		// 服务器连不上时翻到底：出错，加载提示收起，列表还在
		System.setProperty(Config.BASE_URL_PROPERTY, "http://127.0.0.1:1/");
		try {
			scrollToEnd(refresh);
			waitLoadingGone(list);
		} finally {
			System.setProperty(Config.BASE_URL_PROPERTY, sServer.getBaseUrl());
		}
		// The failed request adds nothing, so the count stays at 12.
		assertEquals(12, list.getCount());
		// 再到底（第二页回来前又停在底部一次）：第二页两件，只要一次；再到底：第三页是空的，加载提示收起，不再翻页
		stopAtEndTwice(refresh, 14);
		scrollToEnd(refresh);
		waitLoadingGone(list);
		assertEquals(14, list.getCount());
		assertTrue(shownTexts(list).contains("梳毛手套"));

		// 下拉刷新：换成第一页，不是接在后面
		for (int i = 0; i < 50 && (list.getFirstVisiblePosition() > 0 || list.getChildAt(0).getTop() < 0); i++) {
			drag(refresh, refresh.getHeight() / 10, refresh.getHeight() * 9 / 10);
		}
		drag(refresh, refresh.getHeight() / 10, refresh.getHeight() * 9 / 10);
		// A refresh replaces the list with page one, so the count falls from 14 back to 12 rather
		// than growing.
		waitCount(list, 12);

		// 分类按钮打开分类页
		page.findViewById(R.id.weiquan_titlebar_rightbtn).performClick();
		// Only the start intent is checked; Robolectric does not launch the next activity itself.
		assertEquals(MarketTypeActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// 切到首页再回来：页面重建，已显示的列表不叠上缓存的一页，第一页回来后替换它
		File cache = staleCache("market.data");
		tabs.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		tabs.getChildAt(2).performClick();
		// Checked right after the click and again after the reply, so neither a cached page laid
		// on top nor an appended server page may raise the 12.
		assertEquals(12, list.getCount());
		waitAnswered(cache);
		assertEquals(12, list.getCount());

		// 再次打开：先显示缓存的第一页，服务器的第一页替换它，每件只出现一次
		cache = staleCache("market.data");
		// A new activity first shows the cached page; once the cache is rewritten the list must
		// still hold 12 rows, not 22.
		list = list(salePage(Robolectric.buildActivity(MainTabsActivity.class).setup().get()));
		waitAnswered(cache);
		assertEquals(12, list.getCount());
	}

	@Test
	public void saleRowReusedForAnItemWithoutPicturesDropsTheOldPicture() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MarketAdapter adapter = new MarketAdapter(activity);
		String image = sServer.getBaseUrl() + "files/say_23_1.png";
		// Item 0 has one image URL served by sServer; item 1 is a default MarketBean with no
		// images.
		adapter.addItems(Arrays.asList(new Gson().fromJson("{\"img\":[\"" + image + "\"]}", MarketBean.class), new MarketBean()));
		ListView parent = new ListView(activity);
		// 一行先给有图的一件，再复用给没有图的一件：旧图不留，旧的加载也不再落进来
		View row = adapter.getView(0, null, parent);
		adapter.getView(1, row, parent);
		// A second, fresh row for item 0 shows when that image has loaded, giving a point by which
		// a late result for the reused row would also have arrived.
		final ImageView fresh = (ImageView) adapter.getView(0, null, parent).findViewById(R.id.item_image);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The looper clock is moved forward 100 ms per poll so results delivered after a
				// delay get through.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // Picasso hands results over in batches
				return fresh.getDrawable() instanceof BitmapDrawable;
			}
		});
		// The reused row still has no drawable, so item 0's load did not land in it.
		assertNull(((ImageView) row.findViewById(R.id.item_image)).getDrawable());
	}

	@Test
	public void saleTabTypesAndImageListShowErrorAndRetry() throws Exception {
		Config.setQuanId("556");
		// 服务器连不上时打开商城页、分类页、图片列表：出错视图；连得上后点重试，列表出来
		System.setProperty(Config.BASE_URL_PROPERTY, "http://127.0.0.1:1/");
		View[] pages;
		try {
			pages = new View[] { salePage(Robolectric.buildActivity(MainTabsActivity.class).setup().get()),
					Robolectric.buildActivity(MarketTypeActivity.class).setup().get().findViewById(android.R.id.content),
					Robolectric.buildActivity(MarketListActivity.class).setup().get().findViewById(android.R.id.content) };
			for (View page : pages) {
				waitFor(shows(page.findViewById(R.id.weiquan_empty_view), page.getContext().getString(R.string.error_message)));
			}
		} finally {
			System.setProperty(Config.BASE_URL_PROPERTY, sServer.getBaseUrl());
		}
		// Expected counts after retry, in the order of pages: sale list 12 rows with header and
		// footer, type grid 3 cells, image list 11 rows.
		int[] counts = { 12, 3, 11 };
		for (int i = 0; i < pages.length; i++) {
			View empty = pages[i].findViewById(R.id.weiquan_empty_view);
			ArrayList<View> retry = new ArrayList<View>();
			// The retry button is found by its label inside the empty view, and the first match is
			// clicked.
			empty.findViewsWithText(retry, empty.getContext().getString(R.string.error_button), View.FIND_VIEWS_WITH_TEXT);
			retry.get(0).performClick();
			// Page 1 is the type screen, whose data sits in a grid rather than a pull-to-refresh
			// list.
			waitCount(i == 1 ? (GridView) pages[i].findViewById(R.id.weiquan_gridview) : list(pages[i]), counts[i]);
			assertEquals(View.GONE, empty.getVisibility());
		}
	}

	@Test
	public void typeScreenListsTypesAndOpensPagedImageList() throws Exception {
		Config.setQuanId("556");
		Activity types = Robolectric.buildActivity(MarketTypeActivity.class).setup().get();
		GridView grid = (GridView) types.findViewById(R.id.weiquan_gridview);
		waitCount(grid, 3);
		// The title followed by the three type names.
		assertEquals(Arrays.asList("商品分类", "狗粮", "用品", "玩具"), shownTexts(types.findViewById(android.R.id.content)));

		// The item click at position 1 starts the image list, which follow builds from the started
		// intent.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Activity images = follow(types, MarketListActivity.class);
		PullToRefreshListView refresh = (PullToRefreshListView) images.findViewById(R.id.weiquan_listview);
		ListView list = refresh.getRefreshableView();
		waitCount(list, 11);
		assertTrue(shownTexts(list).containsAll(Arrays.asList("全价成犬粮 10kg", "￥128", "0人想买", "跳蚤市场")));
		// 再次打开：缓存的第一页被服务器的第一页替换，每件只出现一次
		File cache = staleCache("market_imglist.data");
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		// The second image-list screen reads the cache first; after the server reply its count
		// must still be 11.
		ListView again = list(follow(types, MarketListActivity.class).findViewById(android.R.id.content));
		waitAnswered(cache);
		assertEquals(11, again.getCount());
		// Paging is checked on the first screen's list: one page of two more (11 + 2 = 13), then
		// an empty page hides the footer.
		stopAtEndTwice(refresh, 13);
		scrollToEnd(refresh);
		waitLoadingGone(list);
		assertEquals(13, list.getCount());
	}

	@Test
	public void marketItemScreenOpens() throws Exception {
		Activity activity = Robolectric.buildActivity(MarketItemActivity.class).setup().get();
		// One idle is enough here: the item screen's counts are checked without waitFor.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.weiquan_listview)).getRefreshableView();
		assertEquals(3, list.getCount());
		assertEquals(Arrays.asList("商城", "热门分类", "今日热品"), shownTexts(activity.findViewById(android.R.id.content)));
	}
}
