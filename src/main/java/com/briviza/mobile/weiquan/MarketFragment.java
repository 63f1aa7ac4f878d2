package com.briviza.mobile.weiquan;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;

import com.android.volley.core.RequestCallback;
import com.android.volley.core.RequestManager;
import com.android.volley.error.VolleyError;
import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.adapter.MarketAdapter;
import com.briviza.mobile.weiquan.adapter.MarketAdvertAdapter;
import com.briviza.mobile.weiquan.app.AppContext;
import com.briviza.mobile.weiquan.base.BaseFragment;
import com.briviza.mobile.weiquan.bean.MarketBean;
import com.briviza.mobile.weiquan.bean.MarketModel;
import com.briviza.mobile.weiquan.bean.Result;
import com.briviza.mobile.weiquan.request.WeiQuanRequest;
import com.briviza.mobile.weiquan.utils.DeviceUtils;
import com.briviza.mobile.weiquan.utils.JsonUtils;
import com.briviza.mobile.weiquan.utils.UIUtils;
import com.briviza.mobile.weiquan.widget.EmptyView;
import com.briviza.mobile.weiquan.widget.PullToRefreshBase;
import com.briviza.mobile.weiquan.widget.PullToRefreshListView;
import com.briviza.mobile.weiquan.widget.UIToolBar;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 转让首页
 */
public class MarketFragment extends BaseFragment implements AdapterView.OnItemClickListener, 
PullToRefreshBase.OnRefreshListener, View.OnClickListener, AbsListView.OnScrollListener {

	/**
	 * Key for the serialized copy of the most recent successful page 1.
	 */
	private static final String CACHE_TAG_KEY = "market.data";
	private View mRootView;
	private UIToolBar mToolBar;
	private ListView mListView;
	private View mLoadView;
	private MarketAdapter mListAdapter;
	private MarketAdvertAdapter mAdvertAdapter;
	private Picasso mPicasso;
	private PullToRefreshListView mRefreshView;
	private RequestManager.RequestController mRequest;
	/**
	 * isPullRefresh makes the next successful reply replace the list instead of appending to it.
	 * isLoadMore allows a further page to be requested when the list is scrolled to its end.
	 * isLoading is set while such a page is on its way; the list end asks for no other meanwhile.
	 */
	private boolean isPullRefresh, isLoadMore, isLoading;
	/**
	 * Pages are 1-based. Refresh resets to 1, and reaching the list end increments it; a further
	 * page that fails takes it back.
	 */
	private int page = 1;
	private GridView mHeaderView;
	private EmptyView mEmptyView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPicasso = Picasso.with(mActivity);
		mListAdapter = new MarketAdapter(mActivity);
		mAdvertAdapter = new MarketAdvertAdapter(mActivity);
		mRequest = RequestManager.queue().useBackgroundQueue();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is built once and reused across view recreation. onDestroyView detaches it
		// from its parent so it can be returned here again.
		if (mRootView == null) {
			mRootView = inflater.inflate(
					R.layout.weiquan_message_layout,
					container, false);
			
			mToolBar = (UIToolBar) mRootView.findViewById(R.id.weiquan_toolbar);
			mToolBar.setTitle(R.string.weiquan_tab_sale_text);
			mToolBar.setOnPostClickListener(this);
			mToolBar.hideBackButton();
			mToolBar.showPostButton(R.drawable.ic_type);
			
			mEmptyView = (EmptyView) mRootView.findViewById(R.id.weiquan_empty_view);
			mEmptyView.setOnErrorClickListener(this);
			mEmptyView.setOnEmptyClickListener(this);
			
			mRefreshView = (PullToRefreshListView) mRootView.findViewById(R.id.weiquan_listview);
			// Pull-to-refresh stays off until updateList first shows data.
			mRefreshView.setPullToRefreshEnabled(false);
			mListView = mRefreshView.getRefreshableView();
			int padding = DeviceUtils.dip2px(mActivity, 8.0F);
			mListView.setPadding(padding, 0, padding, padding);
			mListView.setDivider(null);
			mListView.setDividerHeight(DeviceUtils.dip2px(mActivity, 10.0F));
			mListView.setBackgroundResource(R.color.weiquan_index_bgcolor);
			mListView.setOnScrollListener(this);
			mListView.setOnItemClickListener(this);
			mRefreshView.setOnRefreshListener(this);
			
			mHeaderView = (GridView) inflater.inflate(R.layout.weiquan_market_header_view, container, false);
			mHeaderView.setNumColumns(2);
			mHeaderView.setAdapter(mAdvertAdapter);
			mHeaderView.setVisibility(View.GONE);
			mHeaderView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
				}
			});
			FrameLayout headerLayout = new FrameLayout(mActivity);
			headerLayout.addView(mHeaderView);
			mListView.addHeaderView(headerLayout, null, false);
			
			View mFooterView = View.inflate(mActivity, R.layout.weiquan_loading_layout, null);
			mLoadView = mFooterView.findViewById(R.id.weiquan_loading_view);
			mLoadView.setVisibility(View.GONE);
			// Header and footer are added before setAdapter, which older ListView versions
			// require.
			mListView.addFooterView(mFooterView, null, false);
			mListView.setAdapter(mListAdapter);
			mEmptyView.setAdapter(mListAdapter);
		}
		return mRootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Cached data is shown first, then page 1 is requested and replaces it. With no cache the
		// empty view is shown. A recreated view keeps the rows it already shows, so the cache is
		// shown only into an empty list.
		if (mListAdapter.isEmpty()) {
			updateList((MarketModel) 
					UIUtils.deserialization(CACHE_TAG_KEY));
		}
		onRefresh();
	}
	
	private void updateList(MarketModel marketModel) {
		if (marketModel != null) {
			mAdvertAdapter.setItems(marketModel.getTuijian());
			mAdvertAdapter.notifyDataSetChanged();
			mHeaderView.setVisibility(View.VISIBLE);
			
			final List<MarketBean> dataList = marketModel.getItems();
			// A null or empty item list ends paging. For example, if page 4 returns no items, no
			// page 5 is requested.
			isLoadMore = dataList != null && dataList.size() > 0;
			if (!isLoadMore) {
				mLoadView.setVisibility(View.GONE);
			}
			
			// Items are appended. Replacement happens only through clearAll in HandleMarketTask on
			// a refresh (the first load or a pull).
			mListAdapter.addItems(marketModel.getItems());
			mListAdapter.notifyDataSetChanged();
			mRefreshView.setPullToRefreshEnabled(true);
			mEmptyView.showContent();
		} else {
			mEmptyView.onShowEmpty();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
	
	@Override
	public void onRefresh() {
		page = 1;
		isPullRefresh = true;
		sendRequest();
	}
	
	private void sendRequest() {
		String user_id = AppContext.getInstance().getLoginUserId();
		mRequest.addRequest(new WeiQuanRequest.GetMarketIndexRequest(user_id, page + ""), new HandleMarketTask());
	}
	
	@Override
	public void onClick(View v) {
		// Any other click comes from the empty or error view and reloads from page 1.
		if (v.getId() == R.id.weiquan_titlebar_rightbtn) {
			startActivity(new Intent(mActivity, MarketTypeActivity.class));
		} else {
			onRefresh();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Image loading pauses only while flinging. Idle and touch scrolling resume it.
		if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			mPicasso.pauseTag(MarketAdapter.MARKET_IMAGE_TAG);
		} else {
			mPicasso.resumeTag(MarketAdapter.MARKET_IMAGE_TAG);
		}
		
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			final int lastVisiblePosition = view.getLastVisiblePosition();
			// getCount includes the header and footer, so this matches when the footer row is
			// visible.
			if (lastVisiblePosition == view.getCount() - 1 && !isLoading) {
				if (isLoadMore) {
					page++;
					isLoading = true;
					mLoadView.setVisibility(View.VISIBLE);
					sendRequest();
				} else {
					mLoadView.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Ends a load, so the list end may ask for a further page again. Only a pull refresh has a
	 * refresh indicator to close.
	 */
	private void onLoadComplete() {
		isLoading = false;
		if (isPullRefresh) {
			isPullRefresh = false;
			mRefreshView.onRefreshComplete();
		}
	}
	
	@Override
	public void onDestroyView() {
		mPicasso.cancelTag(MarketAdapter.MARKET_IMAGE_TAG);
		((ViewGroup)mRootView.getParent()).removeView(mRootView);
		super.onDestroyView();
	}
	
	private class HandleMarketTask extends RequestCallback<String, Result> {

		@Override
		public Result doInBackground(String content) {
			return JsonUtils.parse(content, JsonUtils.RESULT_TYPE_MARKET_INDEX);
		}

		@Override
		public void onPostExecute(Result result) {
			if (result.isSuccess()) {
				if (isPullRefresh) {
					mListAdapter.clearAll();
				}
				MarketModel marketModel = (MarketModel) result.getData();
				updateList(marketModel);
				// Only a refresh's page 1 is cached, the page that a later start shows first.
				if (isPullRefresh) {
					UIUtils.serialization(CACHE_TAG_KEY, marketModel);
				}
			} else { // 服务器返回失败：同网络错误
				onError(null);
			}
			onLoadComplete();
		}
		
		@Override
		public void onError(VolleyError error) {
			// A further page that failed is asked for again at the next list end.
			if (isLoading) {
				page--;
				mLoadView.setVisibility(View.GONE);
			}
			// The refresh state is reset before the error view is shown. Clicking the error view
			// retries through onClick.
			onLoadComplete();
			mEmptyView.onShowError();
		}
	}
	
}
