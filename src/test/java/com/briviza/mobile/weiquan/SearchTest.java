/*
 * Exercises search end to end: entry from the home screen, the hot and history word panels, typed
 * suggestions, the results page with its quan and post sections, and the paged "more" page.
 * Navigation is checked through next, which reads the intent the source activity started and
 * builds the target from it, since Robolectric starts nothing itself. Results come from background
 * requests, so every check that depends on them goes through waitFor or waitForPosts, and the main
 * looper is moved forward where UI work is posted. One test stops sServer and restarts it on the
 * same port in a finally block, so later steps can reach it again.
 */
package com.briviza.mobile.weiquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.adapter.QuanTypeAdapter;
import com.briviza.mobile.weiquan.app.AppContext;
import com.briviza.mobile.weiquan.bean.QuanItemModel;
import com.briviza.mobile.weiquan.bean.QuanModel;
import com.briviza.mobile.weiquan.widget.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** Issue 7: search against the stand-in server. */
public class SearchTest extends AppTestCase {

	@Test
	public void searchFromHomeShowsQuansAndPostsThatOpen() throws Exception {
		MainTabsActivity main = home();
		// 社区页的搜索按钮也打开搜索页
		shown(main.getWindow().getDecorView(), R.id.weiquan_titlebar_rightbtn).performClick();
		// next consumes the started intent, so the search-box check below gets its own.
		next(main, SearchActivity.class);
		main.findViewById(R.id.weiquan_titlebar_searchview).performClick();
		SearchActivity search = next(main, SearchActivity.class);
		// Hot words in panel order.
		assertEquals(Arrays.asList("金毛", "训练", "狗粮", "柯基", "哈士奇", "掉毛"),
				shownTexts(search.findViewById(R.id.search_key_words)));

		edit(search).setText("狗");
		search.findViewById(R.id.weiquan_titlebar_search).performClick();
		SearchResultActivity result = next(search, SearchResultActivity.class);
		ListView list = results(result);
		List<String> texts = shownTexts(list);
		// The quan section's heading comes first.
		assertEquals("相关圈子", texts.get(0));
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("狗狗乐园", "跳蚤市场", "相关文章")));

		// position returns the first row whose item is of the given class.
		int quan = position(list, QuanModel.class);
		list.performItemClick(null, quan, quan);
		// The quan's quan_id is passed on as the quanId extra.
		assertEquals(((QuanModel) list.getItemAtPosition(quan)).getQuan_id(),
				next(result, QuanListActivity.class).getIntent().getStringExtra("quanId"));
		int post = position(list, QuanItemModel.class);
		list.performItemClick(null, post, post);
		assertEquals(((QuanItemModel) list.getItemAtPosition(post)).getId(),
				next(result, DetailActivity.class).getIntent().getStringExtra("sayId"));
	}

	@Test
	public void moreListPagesUntilEnd() throws Exception {
		SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class,
				new Intent().putExtra("word", "狗")).setup().get();
		ListView list = results(result);
		// 文章 17 篇：末尾有“查看更多”
		View link = list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(android.R.id.text1);
		assertEquals(View.VISIBLE, link.getVisibility());
		link.performClick();
		final SearchMoreActivity more = next(result, SearchMoreActivity.class);
		assertEquals("1", more.getIntent().getStringExtra("stp"));
		final ListView moreList = ((PullToRefreshListView) more.findViewById(R.id.weiquan_listview)).getRefreshableView();
		waitForPosts(moreList, 10);
		// 断网时加载更多失败：加载条收起；恢复后滑到底，取的仍是第 2 页
		int port = sServer.getPort();
		sServer.stop();
		try {
			scrollToEnd(more, moreList);
			waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return more.findViewById(R.id.weiquan_loading_view).getVisibility() == View.GONE;
				}
			});
		} finally {
			// Restarted on the saved port, so requests to the same base URL succeed again.
			sServer = StandInServer.start(port);
		}
		scrollToEnd(more, moreList);
		// 10 + 7 = 17: the page asked for after the failure is page 2 again, not page 3.
		waitForPosts(moreList, 17);
		// 到了 is_end：再滑到底也不再加载
		scrollToEnd(more, moreList);
		assertEquals(View.GONE, more.findViewById(R.id.weiquan_loading_view).getVisibility());

		// 三页的词：第 2 页未回时又停在底部，不多取第 3 页
		SearchMoreActivity comma = Robolectric.buildActivity(SearchMoreActivity.class,
				new Intent().putExtra("word", "，").putExtra("stp", "1")).setup().get();
		ListView commaList = ((PullToRefreshListView) comma.findViewById(R.id.weiquan_listview)).getRefreshableView();
		waitForPosts(commaList, 10);
		// Two scrolls before page 2 returns; the count must reach 20 and stay 20 after a 300 ms
		// pause, so only one page was fetched, and the next scroll brings page 3 for 26.
		scrollToEnd(comma, commaList);
		scrollToEnd(comma, commaList);
		waitForPosts(commaList, 20);
		Thread.sleep(300);
		waitForPosts(commaList, 20);
		scrollToEnd(comma, commaList);
		waitForPosts(commaList, 26);
	}

	@Test
	public void suggestionAndHotWordOpenResults() throws Exception {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		List<String> words = suggest(search, "金", "金毛", "金毛洗澡");
		// Robolectric 的窗口是 GONE，下拉框不会自己弹出
		edit(search).showDropDown();
		int pick = words.indexOf("金毛洗澡");
		// The popup's position equals the index in words, since both come from the dropdown
		// adapter in the same order.
		shadowOf(search.getApplication()).getLatestListPopupWindow().getListView().performItemClick(null, pick, pick);
		assertEquals("金毛洗澡", next(search, SearchResultActivity.class).getIntent().getStringExtra("word"));
		// 再输入别的词：只联想这个词，前一个词的建议不再出现
		suggest(search, "柯基", "柯基", "柯基掉毛");

		home(); // 热词来自首页取到的全局数据
		search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		((ViewGroup) search.findViewById(R.id.search_key_words)).getChildAt(1).performClick();
		assertEquals("训练", next(search, SearchResultActivity.class).getIntent().getStringExtra("word"));
	}

	@Test
	public void historyKeepsLastSixAndClears() throws Exception {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// Seven distinct words keep the six newest, a7 down to a2, with a1 dropped; searching a3
		// again neither adds a second a3 nor moves it forward.
		for (String word : new String[] { "a1", "a2", "a3", "a4", "a5", "a6", "a7", "a3" }) {
			// 键盘的完成键同搜索按钮
			edit(search).setText(word);
			edit(search).onEditorAction(EditorInfo.IME_ACTION_DONE);
			// Each search starts the result activity at once, and reading the intent consumes it.
			assertEquals(word, shadowOf(search).getNextStartedActivity().getStringExtra("word"));
		}
		search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ViewGroup history = (ViewGroup) search.findViewById(R.id.search_history_words);
		String clear = search.getString(R.string.weiquan_clear_history_words);
		// The clear entry is always the panel's last child.
		assertEquals(Arrays.asList("a7", "a6", "a5", "a4", "a3", "a2", clear), childTexts(history));

		history.getChildAt(1).performClick();
		assertEquals("a6", next(search, SearchResultActivity.class).getIntent().getStringExtra("word"));

		history.getChildAt(history.getChildCount() - 1).performClick();
		// Clearing hides the panel at once, and the fresh screen below shows the choice was
		// stored.
		assertEquals(View.GONE, history.getVisibility());
		search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		assertEquals(View.GONE, search.findViewById(R.id.search_history_words).getVisibility());
	}

	@Test
	public void emptyWordDoesNothingAndNoMatchShowsEmptyState() throws Exception {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		search.findViewById(R.id.weiquan_titlebar_search).performClick();
		// An empty word only shows the hint toast and starts nothing.
		assertEquals(search.getString(R.string.weiquan_search_hint), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getNextStartedActivity());

		edit(search).setText("猫咪");
		search.findViewById(R.id.weiquan_titlebar_search).performClick();
		SearchResultActivity result = next(search, SearchResultActivity.class);
		final ListView list = results(result);
		// 两段都没有数据：连标题都不显示，列表是空的
		assertTrue(list.getAdapter().isEmpty());

		// 结果页再搜：空词只提示；新词换掉列表并记入历史
		edit(result).setText("");
		result.findViewById(R.id.weiquan_titlebar_search).performClick();
		assertEquals(search.getString(R.string.weiquan_search_hint), ShadowToast.getTextOfLatestToast());
		edit(result).setText("晒狗");
		result.findViewById(R.id.weiquan_titlebar_search).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !list.getAdapter().isEmpty();
			}
		});
		// Moves the looper clock 100 ms so posted list updates have run before the texts are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// 只有文章匹配：没有“相关圈子”段
		List<String> texts = shownTexts(list);
		assertEquals("相关文章", texts.get(0));
		assertTrue(texts.toString(), texts.contains("每日晒狗 第1天"));

		// 有结果的词记入历史，也成为联想词
		search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// The newest history entry comes first.
		assertEquals("晒狗", shownTexts(search.findViewById(R.id.search_history_words)).get(0));
		suggest(search, "晒", "晒狗");

		// 服务端拒绝空词：更多页显示出错和重试，不停在加载中
		SearchMoreActivity more = Robolectric.buildActivity(SearchMoreActivity.class,
				new Intent().putExtra("word", "").putExtra("stp", "1")).setup().get();
		// Done once the retry label shows anywhere in the window, so the page has not stayed in
		// its loading state.
		waitFor(shows(more.getWindow().getDecorView(), more.getString(R.string.error_button)));
	}

	@Test
	public void quanRowsHighlightAnyWordAndARecycledRowDropsTheSlogan() throws Exception {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		QuanTypeAdapter adapter = new QuanTypeAdapter(search);
		// 括号、反斜杠、减号在关键词里只是字
		adapter.setWords("乐园[\\-");
		adapter.addItems(Arrays.asList(quan("狗狗乐园", "养狗人的快乐家园"), quan("新圈", "")));
		ListView parent = new ListView(search);
		View row = adapter.getView(0, null, parent);
		TextView slogan = (TextView) row.findViewById(R.id.weiquan_list_description);
		assertEquals("养狗人的快乐家园", slogan.getText().toString());
		// The recycled row is returned as is for item 1.
		assertEquals(row, adapter.getView(1, row, parent));
		// An empty slogan replaces the old text instead of leaving it in the recycled row.
		assertEquals("", slogan.getText().toString());
	}

	private static QuanModel quan(String name, String slogan) {
		QuanModel quan = new QuanModel();
		quan.setQuan_name(name);
		quan.setQuan_slogan(slogan);
		return quan;
	}

	private static MainTabsActivity home() throws Exception {
		MainTabsActivity main = Robolectric.buildActivity(MainTabsActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Global data is set once the home screen's request has come back.
				return AppContext.getInstance().getGlobalData() != null;
			}
		});
		return main;
	}

	private static AutoCompleteTextView edit(Activity activity) {
		return (AutoCompleteTextView) activity.findViewById(R.id.weiquan_titlebar_searchview);
	}

	/** Types the text and waits until the dropdown offers just those words (in any order); returns them as offered. */
	private static List<String> suggest(SearchActivity search, String text, final String... expected) throws Exception {
		final AutoCompleteTextView edit = edit(search);
		// Focused and typed into the same box that edit returns for every call.
		edit.requestFocus();
		edit.setText(text);
		final List<String> words = new ArrayList<String>();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Cleared on each poll, so the list ends up holding exactly the adapter's last
				// content.
				words.clear();
				for (int i = 0; i < edit.getAdapter().getCount(); i++) {
					words.add(edit.getAdapter().getItem(i).toString());
				}
				// Compared as sets, so order and repeated words don't matter; the returned list
				// keeps the adapter's order for callers that click by index.
				return new HashSet<String>(words).equals(new HashSet<String>(Arrays.asList(expected)));
			}
		});
		return words;
	}

	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails if nothing was started or the target is a different activity.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static ListView results(SearchResultActivity result) throws Exception {
		final ListView list = (ListView) result.findViewById(R.id.weiquan_listview);
		// Polls until an adapter is attached, then moves the clock 100 ms so posted row work has
		// run.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return list;
	}

	private static View shown(View view, int id) {
		// A view matches only if its own visibility is VISIBLE; the first match in depth-first
		// order stops the search.
		View found = view.getId() == id && view.getVisibility() == View.VISIBLE ? view : null;
		for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			found = shown(((ViewGroup) view).getChildAt(i), id);
		}
		return found;
	}

	private static List<String> childTexts(ViewGroup group) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < group.getChildCount(); i++) {
			// Every child must be a TextView, including the clear entry.
			texts.add(((TextView) group.getChildAt(i)).getText().toString());
		}
		return texts;
	}

	private static int position(ListView list, Class<?> cls) {
		for (int i = 0; i < list.getCount(); i++) {
			if (cls.isInstance(list.getItemAtPosition(i))) {
				return i;
			}
		}
		// No matching row fails the test with the class name as message.
		throw new AssertionError(cls.getName());
	}

	private static void waitForPosts(final ListView list, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Counts item rows only, by taking header and footer views off the total.
				return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == count;
			}
		});
	}

	/** 滑到底并停下 */
	private static void scrollToEnd(SearchMoreActivity more, ListView list) {
		// Up to ten half-height scrolls, then the last row must be visible.
		for (int i = 0; i < 10 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			list.scrollListBy(list.getHeight() / 2);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
		// Called directly to stand for the user's scroll coming to rest, which is when the more
		// page asks for its next page.
		more.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}
}
