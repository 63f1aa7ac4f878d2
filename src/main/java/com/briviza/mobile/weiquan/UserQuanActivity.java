/*
 * Shows a paged list of QuanModel entries requested for the logged-in user, and opens the quan
 * list screen for an entry on tap. The adapter starts with the page-1 list cached on disk, and
 * onRefresh from onCreate then loads page 1 from the server. Further pages load when scrolling
 * stops with the footer visible while isLoadMore is set. The newest HandleListTask is kept in
 * mTask, and callbacks from older requests return without effect. A refresh reply replaces the
 * rows and a later page is appended; on failure mPageNum steps back so the same page is asked for
 * again.
 */
package com.briviza.mobile.weiquan;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.core.RequestCallback;
import com.android.volley.core.RequestManager;
import com.android.volley.error.VolleyError;
import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.adapter.QuanListAdapter;
import com.briviza.mobile.weiquan.app.AppContext;
import com.briviza.mobile.weiquan.base.BaseActivity;
import com.briviza.mobile.weiquan.bean.QuanModel;
import com.briviza.mobile.weiquan.bean.Result;
import com.briviza.mobile.weiquan.request.WeiQuanRequest;
import com.briviza.mobile.weiquan.utils.JsonUtils;
import com.briviza.mobile.weiquan.utils.UIUtils;
import com.briviza.mobile.weiquan.widget.EmptyView;
import com.briviza.mobile.weiquan.widget.PullToRefreshBase;
import com.briviza.mobile.weiquan.widget.PullToRefreshListView;
import com.briviza.mobile.weiquan.widget.UIToolBar;

import java.util.List;

public class UserQuanActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener, AbsListView.OnScrollListener {

	/**
	 * Disk cache file for the latest page-1 list, read back in ensureUi.
	 */
	private static final String CACHE_KEY = "user_quan.data";

	private View mLoadView;
	private UIToolBar mToolBar;
	private QuanListAdapter mListAdapter;
	private ListView mListView;
	private EmptyView mEmptyView;
	private PullToRefreshListView mRefreshView;

	/**
	 * Page being requested or last loaded; page numbers start at 1.
	 */
	private int mPageNum = 1;
	/**
	 * Marks a refresh: the next successful reply clears the rows first, and onLoadComplete ends
	 * the refresh.
	 */
	private boolean isPullRefresh;
	/**
	 * Gate for onScrollStateChanged: set when the server reports more pages, and cleared while a
	 * page request is waiting.
	 */
	private boolean isLoadMore;
	/** The callback of the last request sent; replies to earlier ones are dropped. */
	private HandleListTask mTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weiquan_message_layout);
		ensureUi();
		onRefresh();
	}

	private void ensureUi() {
		mToolBar = (UIToolBar) findViewById(R.id.weiquan_toolbar);
		mToolBar.setTitle(getTitle());

		mRefreshView = (PullToRefreshListView) findViewById(R.id.weiquan_listview);
		mListView = mRefreshView.getRefreshableView();
		mListView.setDividerHeight(0);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);
		mRefreshView.setOnRefreshListener(this);
		// Turned on by updateList once a non-empty page has arrived.
		mRefreshView.setPullToRefreshEnabled(false);

		mEmptyView = (EmptyView) findViewById(R.id.weiquan_empty_view);
		mEmptyView.setOnErrorClickListener(this);
		mEmptyView.setOnEmptyClickListener(this);

		View mFooterView = View.inflate(this, R.layout.weiquan_loading_layout,
				null);
		mLoadView = mFooterView.findViewById(R.id.weiquan_loading_view);
		mLoadView.setVisibility(View.GONE);
		// Not selectable, and counted in getCount, so a last visible position of getCount() - 1
		// means the footer is on screen.
		mListView.addFooterView(mFooterView, null, false);

		// The last cached page 1 stays on screen until the refresh reply arrives.
		List<QuanModel> dataList = (List<QuanModel>) UIUtils
				.deserialization(CACHE_KEY);
		mListAdapter = new QuanListAdapter(this);
		mListAdapter.setItems(dataList);
		mListView.setAdapter(mListAdapter);
		mEmptyView.setAdapter(mListAdapter);
	}

	private void sendRequest() {
		mEmptyView.onShowLoading();
		// Stored before queueing, so only this request's callback acts on its reply.
		mTask = new HandleListTask();
		RequestManager.queue().useBackgroundQueue()
				.addRequest(new WeiQuanRequest.GetUserQuanRequest(
						AppContext.getInstance().getLoginUserId(), "" + mPageNum),
						mTask);
	}

	private void updateList(List<QuanModel> itemList) {
		if (itemList != null && itemList.size() > 0) {
			mListAdapter.addItems(itemList);
			mListAdapter.notifyDataSetChanged();
			mRefreshView.setPullToRefreshEnabled(true);
			mEmptyView.showContent();
		} else {
			// The empty view shows only while the list has no rows.
			mEmptyView.onShowEmpty();
		}
	}

	@Override
	public void onRefresh() {
		mPageNum = 1;
		isPullRefresh = true;
		isLoadMore = false; // no next page until the refresh has come
		sendRequest();
	}

	private void onLoadComplete() {
		if (isPullRefresh) {
			isPullRefresh = false;
			mRefreshView.onRefreshComplete();
		}
	}

	/**
	 * A failed next page is asked again at the next stop at the footer; an empty list shows the
	 * error view.
	 */
	private void onLoadFailed() {
		// Example: if page 2 fails, mPageNum returns to 1 with isLoadMore true, and the next stop
		// at the footer asks for page 2 again; a failed page 1 keeps the old rows.
		if (mPageNum > 1) {
			mPageNum--;
			isLoadMore = true;
		}
		mLoadView.setVisibility(View.GONE);
		mEmptyView.onShowError();
	}

	@Override
	public void onClick(View v) {
		onRefresh();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		QuanModel quanModel = (QuanModel) parent.getItemAtPosition(position);
		UIUtils.startQuanListView(this, quanModel.getQuan_id());
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1
				&& isLoadMore) {
			mPageNum++;
			// Cleared before sending so that a second stop at the footer does not ask for the same
			// page twice.
			isLoadMore = false;
			mLoadView.setVisibility(View.VISIBLE);
			sendRequest();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	private class HandleListTask extends RequestCallback<String, Result> {
		@Override
		public Result doInBackground(String content) {
			return JsonUtils.parse(content, JsonUtils.RESULT_TYPE_LIST);
		}

		@Override
		public void onPostExecute(Result result) {
			// Drops a reply whose request was overtaken by a later one, for example a refresh sent
			// while a page was loading.
			if (this != mTask) {
				return;
			}
			if (result.isSuccess()) {
				// When the server marks the list finished, scrolling to the footer sends nothing
				// more.
				isLoadMore = !result.isFinished();
				mLoadView.setVisibility(View.GONE);
				if (isPullRefresh) {
					mListAdapter.clearAll();
					mListAdapter.notifyDataSetChanged();
				}
				List<QuanModel> dataList = (List<QuanModel>) result.getData();
				updateList(dataList);
				// Only page 1 is cached: it is what the next start shows before its refresh.
				if (mPageNum == 1) {
					UIUtils.serialization(CACHE_KEY, dataList);
				}
			} else {
				onLoadFailed();
			}
			onLoadComplete();
		}

		@Override
		public void onError(VolleyError error) {
			if (this != mTask) {
				return;
			}
			// The refresh state is ended before the failure is handled, so a failed refresh also
			// stops the pull indicator.
			onLoadComplete();
			onLoadFailed();
		}
	}
}
