/*
 * Shows the items for one tag id in a paged list, with an EmptyView that switches between loading,
 * content, empty and error states. The fragment keeps its adapter and root view across view
 * recreation; onActivityCreated shows the cached page 1 and then refreshes. Each sendRequest sends
 * the current page with a new HandleListTask, whose reply replaces or extends the list and updates
 * the cache. The refresh, scroll, retry and reply handlers share mPageNum, isLoadMore and
 * isPullRefresh.
 */
package com.briviza.mobile.weiquan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.core.RequestCallback;
import com.android.volley.core.RequestManager;
import com.android.volley.error.VolleyError;
import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.adapter.QuanListAdapter;
import com.briviza.mobile.weiquan.app.AppContext;
import com.briviza.mobile.weiquan.base.BaseFragment;
import com.briviza.mobile.weiquan.bean.QuanModel;
import com.briviza.mobile.weiquan.bean.Result;
import com.briviza.mobile.weiquan.request.WeiQuanRequest;
import com.briviza.mobile.weiquan.utils.JsonUtils;
import com.briviza.mobile.weiquan.utils.UIUtils;
import com.briviza.mobile.weiquan.widget.EmptyView;
import com.briviza.mobile.weiquan.widget.PullToRefreshBase;
import com.briviza.mobile.weiquan.widget.PullToRefreshListView;

import java.util.List;

public class PlanetFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener, AbsListView.OnScrollListener {

	/**
	 * Formatted with the tag id; tag "7" gives "tag_7.data".
	 */
	private static final String CACHE_TAG_KEY = "tag_%1$s.data";

	private EmptyView mEmptyView;
	private PullToRefreshListView mRefreshView;
	private ListView mListView;
	private View mLoadView;

	private RequestManager.RequestController mRequest;

	private QuanListAdapter mListAdapter;

	private boolean isLoadMore;
	private int mPageNum = 1;
	private boolean isPullRefresh;

	private String mTagId;
	private View mRootView;

	private String mCacheKey;

	/**
	 * The tag id goes into the arguments, which onCreate reads back.
	 */
	public static PlanetFragment newInstance(String tagId) {
		PlanetFragment fm = new PlanetFragment();
		Bundle args = new Bundle();
		args.putString("tagId", tagId);
		fm.setArguments(args);

		return fm;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mTagId = getArguments().getString("tagId");
		mCacheKey = String.format(CACHE_TAG_KEY, mTagId);

		// Adapter and request controller are made once per fragment instance, not per view, so
		// rows outlive view recreation.
		mListAdapter = new QuanListAdapter(mActivity);
		mRequest = RequestManager.queue().useBackgroundQueue();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is inflated and wired once, then reused on every later call.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.weiquan_index_layout,
					container, false);

			mRefreshView = (PullToRefreshListView) mRootView
					.findViewById(R.id.weiquan_listview);
			mListView = mRefreshView.getRefreshableView();
			mListView.setDivider(null);
			mListView.setBackgroundResource(R.color.weiquan_index_bgcolor);
			mListView.setOnScrollListener(this);
			mListView.setOnItemClickListener(this);
			mRefreshView.setOnRefreshListener(this);
			// Pulling is off until updateList has shown at least one row.
			mRefreshView.setPullToRefreshEnabled(false);

			mEmptyView = (EmptyView) mRootView
					.findViewById(R.id.weiquan_empty_view);
			mEmptyView.setOnErrorClickListener(this);
			mEmptyView.setOnEmptyClickListener(this);

			View mFooterView = View.inflate(mActivity,
					R.layout.weiquan_loading_layout, null);
			mLoadView = mFooterView.findViewById(R.id.weiquan_loading_view);
			mLoadView.setVisibility(View.GONE);
			mListView.addFooterView(mFooterView, null, false);

			mListView.setAdapter(mListAdapter);
			// The empty view watches the same adapter as the list.
			mEmptyView.setAdapter(mListAdapter);
		}

		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Cached rows first, then a page-1 refresh that replaces them when it succeeds. A
		// recreated view keeps the adapter's rows, so the cache fills only an empty list.
		@SuppressWarnings("unchecked")
		List<QuanModel> dataList = (List<QuanModel>) UIUtils
				.deserialization(mCacheKey);
		if (mListAdapter.isEmpty()) {
			updateList(dataList);
		}

		onRefresh();
	}

	private void sendRequest() {
		// Every send, whether a refresh, a next page or a retry, puts the empty view in its
		// loading state first.
		mEmptyView.onShowLoading();
		mRequest.addRequest(
				new WeiQuanRequest.QuanListRequest(AppContext.getInstance().getLoginUserId(),
						mTagId, mPageNum + ""), new HandleListTask());
	}

	/**
	 * A non-empty list is appended, enables pulling and shows content; a null or empty one shows
	 * the empty state, including an empty later page.
	 */
	private void updateList(List<QuanModel> itemList) {
		if (itemList != null && itemList.size() > 0) {
			mListAdapter.addItems(itemList);
			mListAdapter.notifyDataSetChanged();

			mRefreshView.setPullToRefreshEnabled(true);
			mEmptyView.showContent();
		} else {
			mEmptyView.onShowEmpty();
		}
	}

	private class HandleListTask extends
			RequestCallback<String, Result> {

		@Override
		public Result doInBackground(String content) {
			return JsonUtils.parse(content, JsonUtils.RESULT_TYPE_LIST);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onPostExecute(Result result) {
			if (result.isSuccess()) {
				isLoadMore = !result.isFinished();
				mLoadView.setVisibility(View.GONE);

				List<QuanModel> dataList = (List<QuanModel>) result.getData();

				// The adapter is cleared only once the refreshed data has arrived, so the old rows
				// stay visible while it loads.
				if (isPullRefresh) {
					mListAdapter.clearAll();
				}

				updateList(dataList);
				// Only page 1 is cached: it is what the next start shows before its refresh.
				if (mPageNum == 1) {
					UIUtils.serialization(mCacheKey, dataList);
				}
			} else {
				// A failed reply is handled as a network error.
				onError(null);
			}
			onLoadComplete();
		}

		@Override
		public void onError(VolleyError error) {
			// Ends a pending refresh first, the same way a successful reply does.
			onLoadComplete();
			// 页脚隐藏；页码退回，到底部可再次加载这一页
			mLoadView.setVisibility(View.GONE);
			if (mPageNum > 1) {
				mPageNum--;
				isLoadMore = true;
			}
			// Every failure, including one on a later page, shows the error state.
			mEmptyView.onShowError();
		}

	}

	@Override
	public void onRefresh() {
		// A refresh always asks for page 1, and its success replaces the list.
		mPageNum = 1;
		isPullRefresh = true;
		sendRequest();
	}

	private void onLoadComplete() {
		if (isPullRefresh) {
			isPullRefresh = false;
			mRefreshView.onRefreshComplete();
		}
	}

	@Override
	public void onClick(View v) {
		// Registered for both the error and the empty click, it resends the current page with the
		// flags as they stand.
		sendRequest();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		QuanModel quanModel = (QuanModel) parent.getItemAtPosition(position);
		// The row's quan id opens the list for that quan.
		UIUtils.startQuanListView(mActivity, quanModel.getQuan_id());
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// getCount includes the footer, so this is true only when the footer is in view.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1
				&& isLoadMore) {
			mPageNum++;
			isLoadMore = false;

			mLoadView.setVisibility(View.VISIBLE);

			sendRequest();
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onDestroyView() {
		((ViewGroup) mRootView.getParent()).removeView(mRootView);
		super.onDestroyView();
	}
}
