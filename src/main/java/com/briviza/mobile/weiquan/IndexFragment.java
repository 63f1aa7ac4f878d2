/*
 * Shows the home list. When the activity is created, it fills the search hint from global data and
 * fills the list from a locally serialized copy. It then always asks the server for fresh data on
 * a background queue. HandleListTask parses each reply and passes the list to updateList.
 * updateList pulls the first "top_banner" entry out into the header pager and gives the remaining
 * entries to the list adapter. The root view is inflated once and reused, so onDestroyView
 * detaches it from its old parent. Pull-to-refresh stays disabled until some data has been shown.
 */
package com.briviza.mobile.weiquan;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.android.volley.core.RequestCallback;
import com.android.volley.core.RequestManager;
import com.android.volley.error.VolleyError;
import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.adapter.ImagePagerAdapter;
import com.briviza.mobile.weiquan.adapter.QuanIndexAdapter;
import com.briviza.mobile.weiquan.app.AppContext;
import com.briviza.mobile.weiquan.base.BaseFragment;
import com.briviza.mobile.weiquan.bean.GlobalModel;
import com.briviza.mobile.weiquan.bean.Result;
import com.briviza.mobile.weiquan.model.QuanNewItem;
import com.briviza.mobile.weiquan.model.QuanNewModel;
import com.briviza.mobile.weiquan.request.WeiQuanRequest;
import com.briviza.mobile.weiquan.utils.JsonUtils;
import com.briviza.mobile.weiquan.utils.UIUtils;
import com.briviza.mobile.weiquan.widget.AutoViewPager;
import com.briviza.mobile.weiquan.widget.CirclePageIndicator;
import com.briviza.mobile.weiquan.widget.EmptyView;
import com.briviza.mobile.weiquan.widget.PullToRefreshBase;
import com.briviza.mobile.weiquan.widget.PullToRefreshListView;

import java.util.List;

public class IndexFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener, View.OnClickListener {

	/**
	 * Key under which the last successful reply's list is serialized, and from which it is read
	 * back in onActivityCreated.
	 */
	private final static String CACHE_TAG_KEY = "index_data.data";

	/**
	 * Set by a pull-down; a true value makes a successful reply clear the list adapter before the
	 * new rows are set.
	 */
	private boolean isPullRefresh;
	private View mRootView;
	private View mHeaderView;
	private EditText mEditText;
	private EmptyView mEmptyView;
	private ListView mListView;

	private AutoViewPager mViewPager;
	private CirclePageIndicator mIndicator;
	private PullToRefreshListView mRefreshView;

	private QuanIndexAdapter mListAdapter;
	private ImagePagerAdapter mImageAdapter;
	/**
	 * Background-queue controller created in onCreate; every sendRequest call adds its request
	 * here.
	 */
	private RequestManager.RequestController mRequest;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mListAdapter = new QuanIndexAdapter(mActivity);
		mImageAdapter = new ImagePagerAdapter(getChildFragmentManager());
		mRequest = RequestManager.queue().useBackgroundQueue();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views are inflated and wired only on the first call; later calls return the same root
		// view, which is why onDestroyView removes it from its parent.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.weiquan_homepage_fragment,
					container, false);

			mRefreshView = (PullToRefreshListView) mRootView
					.findViewById(R.id.weiquan_listview);
			mListView = mRefreshView.getRefreshableView();
			mRefreshView.setOnRefreshListener(this);
			// Kept off until updateList has shown data, so the loading, empty and error states
			// cannot be pulled down.
			mRefreshView.setPullToRefreshEnabled(false);

			// 空视图，错误视图
			mEmptyView = (EmptyView) mRootView
					.findViewById(R.id.weiquan_empty_view);
			mEmptyView.setAdapter(mListAdapter);
			mEmptyView.setOnErrorClickListener(this);
			mEmptyView.setOnEmptyClickListener(this);

			mEditText = (EditText) mRootView
					.findViewById(R.id.weiquan_titlebar_searchview);
			mEditText.setOnClickListener(this);

			// 广告位
			FrameLayout headerLayout = new FrameLayout(mActivity);
			// The header layout sits inside a FrameLayout, and the FrameLayout is what the list
			// adds as its header row, so hiding mHeaderView with GONE collapses that row.
			mHeaderView = View.inflate(mActivity,
					R.layout.weiquan_homepage_header_layout, null);
			headerLayout.addView(mHeaderView);

			// 数据加载前隐藏广告位
			mHeaderView.setVisibility(View.GONE);
			mViewPager = (AutoViewPager) mHeaderView
					.findViewById(R.id.view_pager);
			mIndicator = (CirclePageIndicator) mHeaderView
					.findViewById(R.id.indicator);
			mViewPager.setAdapter(mImageAdapter);
			mIndicator.setViewPager(mViewPager);

			// Added as a non-selectable header before setAdapter; the header occupies list
			// position 0.
			mListView.addHeaderView(headerLayout, null, false);
			mListView.setAdapter(mListAdapter);
		}
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// 更新热词
		updateSearchWords(AppContext.getInstance().getGlobalData());
		// 更新数据
		updateList((List<QuanNewModel>) UIUtils.deserialization(CACHE_TAG_KEY));

		// The request is sent whether or not the cached list had any data, so cached rows are
		// replaced once the reply arrives.
		sendRequest();
	}

	// 请求服务
	private void sendRequest() {
		mEmptyView.onShowLoading();
		String user_id = AppContext.getInstance().getLoginUserId();
		mRequest.addRequest(new WeiQuanRequest.GetIndexDataRequest(user_id),
				new HandleListTask());
	}

	// 下拉刷新
	@Override
	public void onRefresh() {
		isPullRefresh = true;
		sendRequest();
	}

	@Override
	public void onClick(View view) {
		// Clicking the search field opens SearchActivity instead of editing text here.
		if (view.getId() == R.id.weiquan_titlebar_searchview) {// 搜索
			startActivity(new Intent(mActivity, SearchActivity.class));
		} else { // 点击错误按钮或无数据按钮
			// The other registered sources are the EmptyView error and empty buttons, and both
			// retry the request.
			sendRequest();
		}
	}

	// 更新热词
	private void updateSearchWords(GlobalModel modelData) {
		// The default hint stays when there is no global data or its key is empty.
		if (modelData != null && !TextUtils.isEmpty(modelData.getDefine_key())) {
			mEditText.setHint(modelData.getDefine_key());
		}
	}

	private void updateList(List<QuanNewModel> dataList) {
		if (dataList != null && dataList.size() > 0) {
			// The loop stops at the first "top_banner" entry; for example, a list [news,
			// top_banner, hot] gives index 1, and that entry's banners go to the pager.
			int index = -1;
			List<QuanNewItem> itemList = null;
			for (int i = 0; i < dataList.size(); i++) {
				if ("top_banner".equals(dataList.get(i).getType())) {
					itemList = dataList.get(i).getmTopBanners();
					index = i;
					break;
				}
			}

			if (index != -1) { // 设置广告位
				// Removing the entry changes the caller's list, so the adapter gets [news, hot] in
				// the example above; the reply is therefore serialized before this call.
				dataList.remove(index);
				mIndicator.setVisibility(View.VISIBLE);
				mViewPager.setVisibility(View.VISIBLE);
				mImageAdapter.setDataList(itemList);
				mImageAdapter.notifyDataSetChanged();
				mViewPager.startAutoScroll();
			}

			// 显示内容，开启下拉刷新
			mListAdapter.setItems(dataList);
			mListAdapter.notifyDataSetChanged();
			mEmptyView.showContent();
			// The header is shown even when no banner entry was found; in that case the pager and
			// indicator keep whatever visibility they already had.
			mHeaderView.setVisibility(View.VISIBLE);
			mRefreshView.setPullToRefreshEnabled(true);
		} else { // 无数据
			// A null or zero-size list shows the empty state and leaves pull-to-refresh as it was.
			mEmptyView.onShowEmpty();
		}
	}

	private class HandleListTask extends
			RequestCallback<String, Result> {

		@Override
		public Result doInBackground(String content) {
			// This is the callback's background step; only parsing happens here, and views are
			// touched in onPostExecute.
			return JsonUtils.parse(content, JsonUtils.RESULT_TYPE_QUAN_INDEX);
		}

		@Override
		public void onPostExecute(Result result) {
			if (result.isSuccess()) {// 更新数据
				List<QuanNewModel> dataList = (List<QuanNewModel>) result
						.getData();
				if (isPullRefresh) {
					mListAdapter.clearAll();
				}
				// 存储数据（updateList 会取走广告位，先存）
				UIUtils.serialization(CACHE_TAG_KEY, dataList);
				updateList(dataList);
			} else { // 失败：与网络错误一样显示错误视图
				mEmptyView.onShowError();
			}
			// The pull-down animation is ended after both a successful and a failed reply.
			mRefreshView.onRefreshComplete();
		}

		@Override
		public void onError(VolleyError error) {
			mEmptyView.onShowError();
			mRefreshView.onRefreshComplete();
		}
	}

	@Override
	public void onPause() {
		// Banner auto-scroll stops on pause; only updateList starts it again, when a reply
		// contains a banner entry.
		super.onPause();
		// 停止滚动广告
		mViewPager.stopAutoScroll();
	}

	/**
	 * The retained root view is detached from its container so that the next onCreateView can hand
	 * the same view to a new parent.
	 */
	@Override
	public void onDestroyView() {
		((ViewGroup) mRootView.getParent()).removeView(mRootView);
		super.onDestroyView();
	}

}
