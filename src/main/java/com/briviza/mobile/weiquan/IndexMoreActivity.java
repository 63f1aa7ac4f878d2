/*
 * Shows one paged "more" list for the module id passed in the "module_id" extra. onCreate builds
 * the views and calls onRefresh, which starts again at page 1. When scrolling stops with the last
 * row visible, mPageNo goes up by one and the next page is requested. HandleListTask parses each
 * reply and passes it to updateList, which picks the hot/app adapter or the master adapter by the
 * model's type. Rows are appended, or replaced after a refresh. The scroll handler, the update
 * methods and onLoadComplete share isLoadMore and isPullRefresh: isLoadMore gates paging, and
 * isPullRefresh controls clearing rows and ending the pull-down animation.
 */
package com.briviza.mobile.weiquan;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.android.volley.core.RequestCallback;
import com.android.volley.core.RequestManager;
import com.android.volley.error.VolleyError;
import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.adapter.QuanHotAdapter;
import com.briviza.mobile.weiquan.adapter.QuanMasterAdapter;
import com.briviza.mobile.weiquan.app.AppContext;
import com.briviza.mobile.weiquan.base.BaseActivity;
import com.briviza.mobile.weiquan.bean.Result;
import com.briviza.mobile.weiquan.constants.Constants;
import com.briviza.mobile.weiquan.model.QuanMaster;
import com.briviza.mobile.weiquan.model.QuanNewItem;
import com.briviza.mobile.weiquan.model.QuanNewModel;
import com.briviza.mobile.weiquan.request.WeiQuanRequest;
import com.briviza.mobile.weiquan.utils.DeviceUtils;
import com.briviza.mobile.weiquan.utils.JsonUtils;
import com.briviza.mobile.weiquan.widget.EmptyView;
import com.briviza.mobile.weiquan.widget.PullToRefreshBase;
import com.briviza.mobile.weiquan.widget.PullToRefreshListView;
import com.briviza.mobile.weiquan.widget.UIToolBar;

import java.util.List;

/**
 * 功能描述：推荐圈更多的页面
 */
public class IndexMoreActivity extends BaseActivity implements Constants,
		View.OnClickListener, PullToRefreshBase.OnRefreshListener,
		AbsListView.OnScrollListener {

	/**
	 * Read once from the intent and sent with every request; it is null if the extra is absent.
	 */
	private String moduleId;
	/**
	 * True only after a reply whose list had at least one row; the scroll handler requests the
	 * next page only while this is set.
	 */
	private boolean isLoadMore;
	private boolean isPullRefresh;

	/**
	 * Page number starting at 1, sent to the server as text.
	 */
	private int mPageNo = 1;
	private ListView mListView;
	private EmptyView mEmptyView;
	private View mLoadView;
	private UIToolBar mToolBar;
	private RequestManager.RequestController mRequest;
	private PullToRefreshListView mRefreshView;

	private QuanMasterAdapter mMasterAdapter;
	private QuanHotAdapter mHotAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weiquan_message_layout);
		moduleId = getIntent().getStringExtra("module_id");
		mRequest = RequestManager.queue().useBackgroundQueue();
		ensureUi();

		// 首次加载请求
		onRefresh();
	}

	private void ensureUi() {
		mToolBar = (UIToolBar) findViewById(R.id.weiquan_toolbar);
		mToolBar.setTitle(R.string.weiquan_tab_sale_text);
		mToolBar.setOnPostClickListener(this);

		mEmptyView = (EmptyView) findViewById(R.id.weiquan_empty_view);
		mEmptyView.setOnErrorClickListener(this);
		mEmptyView.setOnEmptyClickListener(this);

		// 8dp converted to pixels, used as the list's top and bottom padding.
		int padding = (int) DeviceUtils.dpToPx(this, 8.0F);
		mRefreshView = (PullToRefreshListView) findViewById(R.id.weiquan_listview);
		mRefreshView.setPullToRefreshEnabled(false);
		mListView = mRefreshView.getRefreshableView();
		mListView.setDividerHeight(0);
		mListView.setPadding(0, padding, 0, padding);
		mListView.setOnScrollListener(this);
		mRefreshView.setOnRefreshListener(this);

		// 增加分页footer
		View mFooterView = View.inflate(this, R.layout.weiquan_loading_layout,
				null);
		mLoadView = mFooterView.findViewById(R.id.weiquan_loading_view);
		mLoadView.setVisibility(View.GONE);
		// The footer is non-selectable; its loading view starts GONE and is shown only while a
		// next page is being requested.
		mListView.addFooterView(mFooterView, null, false);

	}

	private void sendRequest() {
		// 请求服务
		mEmptyView.showLoading();
		String user_id = AppContext.getInstance().getLoginUserId();
		// For example, mPageNo 3 is sent as "3", together with the user id and module id.
		mRequest.addRequest(
				new WeiQuanRequest.GetIndexMoreDataRequest(user_id, mPageNo + "", moduleId),
				new HandleListTask());
	}

	@Override
	public void onRefresh() {
		// Also used for the first load; isPullRefresh makes the next update clear the adapter
		// before adding rows.
		mPageNo = 1;
		isPullRefresh = true;
		sendRequest();
	}

	public void updateList(QuanNewModel model) {
		// The toolbar title is replaced by the model's title on every successful reply.
		mToolBar.setTitle(model.getTitle());
		mRefreshView.setPullToRefreshEnabled(true);
		mEmptyView.showContent();

		String type = model.getType();
		// Other types leave the list unchanged, although the content view is already shown and
		// refresh already enabled above.
		if ("today_hot".equals(type) || "vquan".equals(type)) { // 最热圈(vquan:人气app)
			updateHotList(model);
		} else if ("master".equals(type)) { // 圈达人
			updateMasterList(model);
		}
	}

	// 更新热圈(vquan 人气app)
	private void updateHotList(QuanNewModel model) {
		// 初始化
		if (mHotAdapter == null) {
			// The adapter is created and attached on the first reply of this kind; later pages
			// reuse it.
			mHotAdapter = new QuanHotAdapter(this);
			mHotAdapter.showTitle(false);
			mListView.setAdapter(mHotAdapter);
		}

		if (isPullRefresh) {
			mHotAdapter.clearAll();
		}

		if ("today_hot".equals(model.getType())) { // 今日最热
			List<QuanNewItem> dataList = model.getmTodayHots();
			// An empty or null page ends paging; for example, if page 4 returns no rows,
			// isLoadMore becomes false, the footer is hidden, and later scrolls to the bottom send
			// nothing.
			isLoadMore = (dataList != null && dataList.size() > 0);
			if (!isLoadMore) { // 无数据
				mLoadView.setVisibility(View.GONE);
			}
			// One adapter serves both types; this flag is set before the page's items are added.
			mHotAdapter.setIsVquan(false);
			mHotAdapter.addItems(dataList);
		} else { // 人气app
			List<QuanNewItem> dataList = model.getmVquans();
			isLoadMore = (dataList != null && dataList.size() > 0);
			if (!isLoadMore) { // 无数据
				mLoadView.setVisibility(View.GONE);
			}
			mHotAdapter.setIsVquan(true);
			mHotAdapter.addItems(dataList);
		}
		mHotAdapter.notifyDataSetChanged();
	}

	// 更新圈达人列表
	private void updateMasterList(QuanNewModel model) {
		if (mMasterAdapter == null) {
			mMasterAdapter = new QuanMasterAdapter(this);
			mMasterAdapter.showTitle(false);
			mListView.setAdapter(mMasterAdapter);
		}

		if (isPullRefresh) {
			mMasterAdapter.clearAll();
		}

		// 数据更新
		List<QuanMaster> dataList = model.getmMaster();
		// Same paging rule as the hot list: an empty or null page clears isLoadMore and hides the
		// footer.
		isLoadMore = (dataList != null && dataList.size() > 0);
		if (!isLoadMore) { // 无数据
			mLoadView.setVisibility(View.GONE);
		}
		mMasterAdapter.addItems(dataList);
		mMasterAdapter.notifyDataSetChanged();
	}

	// 完成分页
	private void onLoadComplete() {
		// Only a refresh reply clears the flag and ends the animation; later page replies
		// therefore append rows instead of clearing them.
		if (isPullRefresh) {
			isPullRefresh = false;
			mRefreshView.onRefreshComplete();
		}
	}

	@Override
	public void onClick(View view) {
		// The error button, empty button and toolbar post button all resend with the current
		// mPageNo and flags.
		sendRequest();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// This fires when the list settles with its last position visible; for a ListView,
		// getCount includes the footer row.
		if (scrollState == SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			if (isLoadMore) {
				mPageNo++;
				// Cleared until the reply, so another idle at the bottom asks for no further page.
				isLoadMore = false;
				mLoadView.setVisibility(View.VISIBLE);
				sendRequest();
			} else {
				mLoadView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	private class HandleListTask extends
			RequestCallback<String, Result> {

		@Override
		public Result doInBackground(String content) {
			// Parses the reply as index-more data; onPostExecute casts the parsed data to
			// QuanNewModel.
			return JsonUtils.parse(content, JsonUtils.RESULT_TYPE_INDEX_MORE);
		}

		@Override
		public void onPostExecute(Result result) {
			if (result.isSuccess()) {// 更新数据
				updateList((QuanNewModel) result.getData());
			} else { // 失败：与网络错误一样显示错误视图
				mEmptyView.showError();
			}
			// Called after both successful and failed replies so that a refresh always ends.
			onLoadComplete();
		}

		@Override
		public void onError(VolleyError error) {
			// A network error ends the refresh in the same way as a failed reply, then shows the
			// error view.
			onLoadComplete();
			mEmptyView.showError();
		}
	}

}
