package com.briviza.mobile.weiquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.bean.QuanItemModel;
import com.briviza.mobile.weiquan.bean.User;
import com.briviza.mobile.weiquan.bean.UserBean;
import com.briviza.mobile.weiquan.widget.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** Browsing: a quan's page, a post's detail with comments and likes, the gallery, a person's page, more, pushes. */
public class BrowseTest extends AppTestCase {

	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The last activity started, which must be of the class. */
	private static Intent started(Class<?> cls) {
		Intent intent = null;
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			intent = i;
		}
		assertNotNull(intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static <T extends Activity> T follow(Class<T> cls) {
		return open(cls, started(cls));
	}

	private static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	private static ListView list(View root) {
		return ((PullToRefreshListView) root.findViewById(R.id.weiquan_listview)).getRefreshableView();
	}

	private static Callable<Boolean> shows(final View view, final String text) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shownTexts(view).contains(text);
			}
		};
	}

	private static Callable<Boolean> rows(final ListView list, final int count) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == count;
			}
		};
	}

	/** The shown view with that text. */
	private static View find(View view, String text) {
		if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the list row that shows the text. */
	private static void tapRow(View root, String text) {
		View row = find(root, text);
		assertNotNull(text, row);
		while (!(row.getParent() instanceof AdapterView)) {
			row = (View) row.getParent();
		}
		AdapterView<?> list = (AdapterView<?>) row.getParent();
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/** Scrolls to the last row and lets the list report that it came to rest there. */
	private static void scrollToEnd(ListView list) throws Exception {
		for (int i = 0; i < 50 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			list.scrollListBy(list.getHeight() / 2);
		}
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Pulls the list down past the refresh header and lets go. */
	private static void pull(View refreshView) {
		int[] ys = {10, 60, 400, 400};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < ys.length; i++) {
			refreshView.dispatchTouchEvent(MotionEvent.obtain(0, i, actions[i], 10, ys[i], 0));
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

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (QuanItemModel item : items(list, QuanItemModel.class)) {
			titles.add(item.getTitle());
		}
		return titles;
	}

	/** Clicks the nearest clicking view around the shown text. */
	private static void tap(View root, String text) {
		View view = find(root, text);
		assertNotNull(text, view);
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	private static void idle() {
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static QuanListActivity quan(String quanId) throws Exception {
		final QuanListActivity quan = open(QuanListActivity.class, new Intent().putExtra("quanId", quanId));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list(root(quan)).getAdapter().getCount() > 1;
			}
		});
		return quan;
	}

	private static DetailActivity detail(String sayId) throws Exception {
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
		MainTabsActivity main = Robolectric.buildActivity(MainTabsActivity.class).setup().get();
		((ViewGroup) main.findViewById(R.id.weiquan_maintab_view)).getChildAt(1).performClick();
		waitFor(shows(root(main), "狗狗乐园"));
		tapRow(root(main), "狗狗乐园");
		final QuanListActivity quan = follow(QuanListActivity.class);
		waitFor(shows(root(quan), "主题 15"));
		assertTrue(shownTexts(root(quan)).containsAll(Arrays.asList("狗狗乐园",
				"分享养狗的快乐与烦恼，新手求助、晒图、训练、健康都可以聊。", "回复 27", "关注", "全部", "求助", "晒图")));

		ListView posts = list(root(quan));
		waitFor(rows(posts, 11));
		assertEquals("豆豆第一次游泳", titles(posts).get(0));
		scrollToEnd(posts);
		waitFor(rows(posts, 16));
		// is_end: no further page is asked for
		scrollToEnd(posts);
		assertFalse(quan.findViewById(R.id.weiquan_loading_view).isShown());

		posts.setSelection(0);
		idle();
		tapRow(root(quan), "豆豆第一次游泳");
		assertEquals("1", started(DetailActivity.class).getStringExtra("sayId"));
	}

	@Test
	public void followNeedsLoginThenChangesOnServerAndInHeader() throws Exception {
		QuanListActivity quan = quan("774");
		quan.findViewById(R.id.detail_add_layout).performClick();
		started(LoginActivity.class);

		login("15800000004", "123456");
		quan.findViewById(R.id.detail_add_layout).performClick();
		waitFor(shows(root(quan), "取消关注"));
		QuanListActivity again = quan("774");
		waitFor(shows(root(again), "取消关注"));
		again.findViewById(R.id.detail_add_layout).performClick();
		waitFor(shows(root(again), "关注"));
		waitFor(shows(root(quan("774")), "关注"));
	}

	@Test
	public void likeFromListNeedsLoginThenTogglesOnTheServer() throws Exception {
		quan("774").findViewById(R.id.loveBtn).performClick();
		started(LoginActivity.class);

		login("13800000002", "123456");
		for (boolean like : new boolean[] {true, false}) {
			final QuanListActivity quan = quan("774");
			waitFor(loved(quan, !like));
			quan.findViewById(R.id.loveBtn).performClick();
			waitFor(loved(quan, like));
			// the server keeps it: a new screen shows it once its list comes
			waitFor(loved(quan("774"), like));
		}
	}

	/** Whether the first post (豆豆第一次游泳) shows as liked. */
	private static Callable<Boolean> loved(final Activity quan, final boolean liked) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return quan.findViewById(R.id.loveBtn).isSelected() == liked;
			}
		};
	}

	@Test
	public void postButtonOnlyWhenOpenAndItCarriesTheTags() throws Exception {
		login("13800000002", "123456");
		QuanListActivity quan = quan("774");
		View post = quan.findViewById(R.id.weiquan_titlebar_rightbtn);
		assertTrue(post.isShown());
		post.performClick();
		Intent intent = started(PostActivity.class);
		assertEquals("774", intent.getStringExtra("quanId"));
		assertEquals(4, ((List<?>) intent.getSerializableExtra("modelType")).size());
		assertFalse(quan("561").findViewById(R.id.weiquan_titlebar_rightbtn).isShown());
	}

	@Test
	public void detailShowsThePostAndPagesCommentsToTheEnd() throws Exception {
		DetailActivity detail = detail("1");
		final ListView list = detailList(detail);
		waitFor(comments(list, 20));
		System.out.println("DBG " + shownTexts(root(detail)));
		assertTrue(shownTexts(root(detail)).containsAll(Arrays.asList("豆豆第一次游泳", "金毛豆豆", "晒图")));
		scrollToEnd(list);
		waitFor(comments(list, 25));
		System.out.println("DBG " + shownTexts(root(detail)));
		scrollToEnd(list);
		assertFalse(detail.findViewById(R.id.weiquan_loading_view).isShown());
	}

	private static Callable<Boolean> comments(final ListView list, final int count) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return items(list, UserBean.class).size() == count;
			}
		};
	}

	@Test
	public void likeInDetailNeedsLoginThenUpdatesTheLikers() throws Exception {
		detail("2").findViewById(R.id.details_bottombar_like).performClick();
		started(LoginActivity.class);

		login("13800000001", "123456");
		for (String likers : new String[] {"1人喜欢", "0人喜欢"}) {
			DetailActivity detail = detail("2");
			detail.findViewById(R.id.details_bottombar_like).performClick();
			waitFor(shows(root(detail), likers));
			assertEquals("1人喜欢".equals(likers), detail.findViewById(R.id.details_bottombar_like).isSelected());
			waitFor(shows(root(detail("2")), likers));
		}
	}

	@Test
	public void commentNeedsLoginAndTextThenAppearsAtTheEnd() throws Exception {
		detail("3").findViewById(R.id.details_bottombar_comment).performClick();
		started(LoginActivity.class);

		login("13800000003", "123456");
		DetailActivity detail = detail("3");
		waitFor(shows(root(detail), "1条评论"));
		detail.findViewById(R.id.details_bottombar_comment).performClick();
		assertTrue(detail.findViewById(R.id.details_comment_layout).isShown());
		detail.findViewById(R.id.details_comment_btn).performClick();
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());

		((TextView) detail.findViewById(R.id.details_comment_EditText)).setText("多陪它玩");
		detail.findViewById(R.id.details_comment_btn).performClick();
		waitFor(shows(root(detail), "2条评论"));
		assertEquals("发表评论成功", ShadowToast.getTextOfLatestToast());
		assertFalse(detail.findViewById(R.id.details_comment_layout).isShown());
		List<UserBean> list = items(detailList(detail), UserBean.class);
		assertEquals("多陪它玩", list.get(list.size() - 1).getText());
		assertEquals("柯基小短腿", list.get(list.size() - 1).getNick_name());
		waitFor(shows(root(detail("3")), "2条评论"));
	}

	@Test
	public void authorDeletesOwnPostAndItIsGoneFromTheList() throws Exception {
		login("15800000004", "123456");
		assertFalse(detail("15").findViewById(R.id.details_del).isShown());

		QuanListActivity quan = quan("562");
		ListView posts = list(root(quan));
		waitFor(rows(posts, 4));
		tapRow(root(quan), "随行训练打卡");
		DetailActivity detail = follow(DetailActivity.class);
		waitFor(shows(root(detail), "删除"));
		detail.findViewById(R.id.details_del).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return detail.isFinishing();
			}
		});
		assertEquals("删除说说", ShadowToast.getTextOfLatestToast());
		pull((View) posts.getParent());
		waitFor(rows(posts, 3));
		assertFalse(titles(posts).contains("随行训练打卡"));
	}

	@Test
	public void detailOpensAuthorImagesVideoAndShares() throws Exception {
		DetailActivity detail = detail("1");
		waitFor(comments(detailList(detail), 20));
		detail.findViewById(R.id.details_userName).performClick();
		assertEquals("2", ((User) started(PersonalActivity.class).getSerializableExtra("user")).getUser_id());

		detail.findViewById(R.id.details_bottombar_share).performClick();
		Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		share = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("豆豆第一次游泳", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("周末带豆豆去河边"));
		System.out.println("DBG " + share.getStringExtra(Intent.EXTRA_TEXT));

		ListView list = detailList(detail);
		System.out.println("DBG " + list.getChildCount());
		list.getChildAt(3).findViewById(R.id.details_content_layout).performClick();
		PhotoGalleryActivity gallery = follow(PhotoGalleryActivity.class);
		assertTrue(shownTexts(root(gallery)).contains("2/2"));
		((android.support.v4.view.ViewPager) gallery.findViewById(R.id.photo_gallery)).setCurrentItem(0);
		assertTrue(shownTexts(root(gallery)).contains("1/2"));

		detail = detail("22");
		waitFor(shows(root(detail), "豆豆接飞盘视频"));
		detailList(detail).getChildAt(2).findViewById(R.id.details_content_layout).performClick();
		WebViewActivity web = follow(WebViewActivity.class);
		assertEquals(sServer.getBaseUrl() + "files/video_1.html", shadowOf((android.webkit.WebView) web.findViewById(R.id.weiquan_webview)).getLastLoadedUrl());
	}

	@Test
	public void personalPageShowsTheUserPagesPostsAndOpensLetters() throws Exception {
		detail("1").findViewById(R.id.details_userName).performClick();
		Intent intent = started(PersonalActivity.class);
		PersonalActivity person = open(PersonalActivity.class, intent);
		ListView list = list(root(person));
		waitFor(rows(list, 12));
		assertTrue(shownTexts(root(person)).contains("金毛豆豆"));
		scrollToEnd(list);
		waitFor(rows(list, 13));
		scrollToEnd(list);
		assertFalse(person.findViewById(R.id.weiquan_loading_view).isShown());

		list.setSelection(0);
		idle();
		person.findViewById(R.id.personal_msg_view).performClick();
		Intent letters = started(ChatActivity.class);
		assertEquals("2", letters.getStringExtra("friend_user_id"));
		assertEquals("金毛豆豆", letters.getStringExtra("friend_nick_name"));

		login("13800000002", "123456");
		person = open(PersonalActivity.class, intent);
		assertFalse(person.findViewById(R.id.personal_notice_view).isShown());
	}
}
