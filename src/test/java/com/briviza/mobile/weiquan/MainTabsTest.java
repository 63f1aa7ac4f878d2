/*
 * Starts MainTabsActivity against the server in sServer and checks its three tabs, the global data
 * it caches, the stored location, the push binding, and how the feed, types and quans recover from
 * failed answers. Each test builds the activity through Robolectric and then polls with waitFor
 * until the expected text shows, since replies arrive asynchronously. Failures are forced by
 * stopping the server or by refuseAll. The server is restored before the retry button is clicked,
 * so the retry's request succeeds. findText walks the shown view tree to find that button.
 */
package com.briviza.mobile.weiquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.app.AppContext;
import com.briviza.mobile.weiquan.constants.Config;
import com.briviza.mobile.weiquan.utils.SettingUtils;
import com.briviza.mobile.weiquan.utils.UIUtils;
import com.briviza.mobile.weiquan.widget.UITabWidget;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.concurrent.Callable;

import standin.StandInServer;

public class MainTabsTest extends AppTestCase {

	@Test
	public void startShowsTheThreeTabsFilledFromTheServer() throws Exception {
		// setup runs the activity through create, start and resume, so the feed's first request
		// starts here.
		MainTabsActivity activity = Robolectric.buildActivity(MainTabsActivity.class).setup().get();
		View root = activity.getWindow().getDecorView();
		// 首页: banner, its indicator and the sections
		waitFor(shows(root, "今日最热"));
		assertTrue(shownTexts(root).contains("豆豆第一次游泳"));
		assertTrue(activity.findViewById(R.id.indicator).isShown());
		UITabWidget tabs = (UITabWidget) activity.findViewById(R.id.weiquan_maintab_view);
		assertEquals(3, tabs.getChildCount());
		assertTrue(tabs.getChildAt(0).isSelected());

		// tapping a tab moves the pager: the sns tab lists the quan types as tabs and the first type's quans
		ViewPager pager = (ViewPager) activity.findViewById(R.id.weiquan_pager);
		tabs.getChildAt(1).performClick();
		assertEquals(1, pager.getCurrentItem());
		waitFor(shows(root, "训犬学堂"));
		assertTrue(shownTexts(root).contains("狗狗品种"));
		assertTrue(shownTexts(root).contains("狗狗乐园"));

		// swiping the pager checks its tab: the mine tab, logged out
		pager.setCurrentItem(2);
		// Idling the main looper delivers the page change to the tab widget before its selection
		// is checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(tabs.getChildAt(2).isSelected());
		assertFalse(tabs.getChildAt(1).isSelected());
		assertTrue(activity.findViewById(R.id.userLabel).isShown());
		// While logged out, the user name is empty.
		assertEquals("", ((TextView) activity.findViewById(R.id.userName)).getText().toString());
	}

	@Test
	public void globalDataIsCachedLocationStoredAndPushBound() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(36.5);
		fix.setLongitude(117.0);
		// A last known GPS fix at 36.5, 117.0 is expected back as the stored location string
		// "36.5,117.0".
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		login("13800000002", "123456");
		// The bind count is taken before the start, so exactly one new push bind is expected.
		int binds = sServer.pushBinds().size();

		Robolectric.buildActivity(MainTabsActivity.class).setup();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// root.data appearing in the cache means the global-data reply was stored.
				return UIUtils.deserialization("root.data") != null;
			}
		});
		assertEquals("36.5,117.0", SettingUtils.getLocationString(app));
		assertTrue(SettingUtils.isBind(app));
		assertEquals(binds + 1, sServer.pushBinds().size());

		// a second start shows the cached global data before any reply
		AppContext.getInstance().setGlobalData(null);
		// Only create runs and no reply can arrive yet, so non-null global data must come from the
		// cache.
		Robolectric.buildActivity(MainTabsActivity.class).create();
		assertNotNull(AppContext.getInstance().getGlobalData());
	}

	@Test
	public void feedShowsItsErrorWithTheServerDownAndRetryLoadsOnceItIsBack() throws Exception {
		int port = sServer.getPort();
		sServer.stop();
		MainTabsActivity activity;
		try {
			activity = Robolectric.buildActivity(MainTabsActivity.class).setup().get();
			waitFor(shows(activity.findViewById(R.id.weiquan_empty_view), "加载失败，请检查网络"));
		} finally {
			// The server restarts on the same port in finally, so later tests have a server even
			// if this one fails.
			sServer = StandInServer.start(port);
		}
		View emptyView = activity.findViewById(R.id.weiquan_empty_view);
		View retry = findText(emptyView, "重试");
		retry.performClick();
		waitFor(shows(activity.getWindow().getDecorView(), "今日最热"));
		assertFalse(emptyView.isShown());
	}

	@Test
	public void failedAnswersShowTheErrorOfTheFeedTheTypesAndTheQuansAndRetryLoads() throws Exception {
		// no cache: the feed and the sns tab's types
		refuseAll();
		View root = snsTab();
		waitFor(shows(root, "加载失败，请检查网络"));
		serveAgain();
		findText(root, "重试").performClick();
		waitFor(shows(root, "狗狗乐园"));

		// the types from the cache, the first type's quans not cached
		for (File file : UIUtils.getBestCacheDir(AppContext.getInstance(), "data").listFiles()) {
			if (file.getName().startsWith("tag_")) {
				file.delete();
			}
		}
		refuseAll();
		root = snsTab();
		waitFor(shows(root, "加载失败，请检查网络"));
		// The cached types show while the quans fail.
		assertTrue(shownTexts(root).contains("养狗经验"));
		serveAgain();
		findText(root, "重试").performClick();
		waitFor(shows(root, "狗狗乐园"));
	}

	/** Starts on the feed; once it is no longer loading, opens the sns tab. */
	private static View snsTab() throws Exception {
		MainTabsActivity activity = Robolectric.buildActivity(MainTabsActivity.class).setup().get();
		final View root = activity.getWindow().getDecorView();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits until the feed is no longer loading before switching to the sns tab.
				return !shownTexts(root).contains("正在加载…");
			}
		});
		((ViewGroup) activity.findViewById(R.id.weiquan_maintab_view)).getChildAt(1).performClick();
		return root;
	}

	@Test
	public void topicPushWhereTabOneIsTheMinePageChangesNoType() throws Exception {
		// With a quan id set the tabs are only index and mine, so tab one is the mine page.
		Config.setQuanId("562"); // no sns or video tab: index, mine
		ActivityController<MainTabsActivity> main = Robolectric.buildActivity(MainTabsActivity.class).setup();
		main.newIntent(new Intent(main.get(), MainTabsActivity.class).putExtra("push_type", 1).putExtra("tagId", "2"));
		// A topic push must leave the two tabs as they are.
		assertEquals(2, ((ViewGroup) main.get().findViewById(R.id.weiquan_maintab_view)).getChildCount());
	}

	private static View findText(View view, String text) {
		// A hidden view, or one with no visible area on screen, is skipped along with its
		// children, so only a button a user could tap is returned.
		if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			// The search is depth first in child order, and the first match wins.
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
