/*
 * Shows a paged list of market items: first the cached first page from disk, then a fresh first
 * page from the server, with more pages fetched each time the list is scrolled to its footer.
 * onRefresh and onScrollStateChanged set the page number and the isPullRefresh or isLoading flag,
 * then call sendRequest. sendRequest queues a request whose HandlerMarketTask callback parses the
 * reply off the main thread and passes it to updateList on the main thread. The flags are shared
 * between the request side and the callback: a pull refresh clears the adapter before the new page
 * is appended, and onLoadComplete clears both flags once a reply or error is handled.
 */
package com.briviza.mobile.weiquan;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.android.volley.core.RequestCallback;
import com.android.volley.core.RequestManager;
import com.android.volley.error.VolleyError;
import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.adapter.MarketListAdapter;
import com.briviza.mobile.weiquan.app.AppContext;
import com.briviza.mobile.weiquan.base.BaseActivity;
import com.briviza.mobile.weiquan.bean.MarketBean;
import com.briviza.mobile.weiquan.bean.Result;
import com.briviza.mobile.weiquan.request.WeiQuanRequest;
import com.briviza.mobile.weiquan.utils.JsonUtils;
import com.briviza.mobile.weiquan.utils.UIUtils;
import com.briviza.mobile.weiquan.widget.EmptyView;
import com.briviza.mobile.weiquan.widget.PullToRefreshBase;
import com.briviza.mobile.weiquan.widget.PullToRefreshListView;
import com.briviza.mobile.weiquan.widget.UIToolBar;

import java.util.List;

public class MarketListActivity extends BaseActivity
    implements View.OnClickListener, AdapterView.OnItemClickListener,
    PullToRefreshBase.OnRefreshListener, AbsListView.OnScrollListener {
  private static final String CACHE_TAG_KEY = "market_imglist.data";
  private UIToolBar mToolBar;
  private PullToRefreshListView mRefreshView;
  private ListView mListView;
  private EmptyView mEmptyView;
  private View mLoadView; // 底部加载提示视图
  private MarketListAdapter mListAdapter;
  private RadioButton mPriceBtn; // 价格
  private RadioButton mHotBtn; // 热门
  private RadioButton mDateBtn; // 最新发布
  private RadioButton mOtherBtn; // 其它筛选

  /**
   * One-based page sent to the server. onRefresh resets it to 1, each load-more raises it by one,
   * and a failed load-more lowers it again.
   */
  private int mPageNo = 1;
  private boolean isPullRefresh; // 记录下拉刷新数据
  /**
   * True when the last list given to updateList was non-empty, so paging stops after the first
   * empty page.
   */
  private boolean isLoadMore; // 记录上拉加载数据
  private boolean isLoading; // 加载更多的一页正在路上，其间到底不再请求

  private RequestManager.RequestController mRequest;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.weiquan_market_list_layout);
    ensureUi();

    mRequest = RequestManager.queue().useBackgroundQueue();

    // 首次加载从缓存中获取数据，并无缝隙向服务器请求最新数据。
    List<MarketBean> valueList = (List<MarketBean>) UIUtils.deserialization(CACHE_TAG_KEY);
    updateList(valueList);

    onRefresh();
  }

  @SuppressWarnings("deprecation")
  private void ensureUi() {
    mToolBar = (UIToolBar) findViewById(R.id.weiquan_toolbar);
    mToolBar.setTitle(R.string.weiquan_tab_sale_text);
    mToolBar.showPostButton(R.drawable.ic_type);
    mToolBar.setOnPostClickListener(this);

    // 排序控制
    mPriceBtn = (RadioButton) findViewById(R.id.btn_price);
    mHotBtn = (RadioButton) findViewById(R.id.btn_hot);
    mDateBtn = (RadioButton) findViewById(R.id.btn_date);
    mOtherBtn = (RadioButton) findViewById(R.id.btn_other);

    mEmptyView = (EmptyView) findViewById(R.id.weiquan_empty_view);
    mEmptyView.setOnErrorClickListener(this);
    mEmptyView.setOnEmptyClickListener(this);

    mRefreshView = (PullToRefreshListView) findViewById(R.id.weiquan_listview);
    mRefreshView.setOnRefreshListener(this);
    // Pull-to-refresh stays off until updateList has shown at least one item.
    mRefreshView.setPullToRefreshEnabled(false);
    mListView = mRefreshView.getRefreshableView();
    mListView.setOnScrollListener(this);
    mListView.setOnItemClickListener(this);

    View mFooterView = View.inflate(this, R.layout.weiquan_loading_layout, null);
    mLoadView = mFooterView.findViewById(R.id.weiquan_loading_view);
    mLoadView.setVisibility(View.GONE);
    // The footer is added as not selectable, so taps on it give no item click. It still counts in
    // getCount, which the bottom check in onScrollStateChanged relies on.
    mListView.addFooterView(mFooterView, null, false);

    mListAdapter = new MarketListAdapter(this);
    mListView.setAdapter(mListAdapter);
    mEmptyView.setAdapter(mListAdapter);
  }

  private void sendRequest() {
    mEmptyView.onShowLoading();
    String user_id = AppContext.getInstance().getLoginUserId();
    mRequest.addRequest(new WeiQuanRequest.GetMarketImgListRequest(user_id, mPageNo+""), new HandlerMarketTask());
  }
  
  // 下拉刷新事件
  @Override
  public void onRefresh() {
    mPageNo = 1;
    isPullRefresh = true;
    sendRequest();
  }

  private void updateList(List<MarketBean> dataList) {
    // Example: if page 3 returns 0 items this becomes false, so the next scroll to the bottom only
    // hides the footer instead of asking for page 4.
    isLoadMore = (dataList != null && dataList.size() > 0);
    if (isLoadMore) { // 成功处理
      mListAdapter.addItems(dataList);
      mListAdapter.notifyDataSetChanged();
      mRefreshView.setPullToRefreshEnabled(true);
      mEmptyView.showContent();
    } else {
      mEmptyView.onShowEmpty();
      mLoadView.setVisibility(View.GONE);
    }
  }
  
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_price:
        break;

      case R.id.btn_hot:
        break;

      case R.id.btn_date:
        break;

      case R.id.btn_other:
        break;

      case R.id.weiquan_titlebar_rightbtn:
        break;

      // Retry taps from the error or empty view restart from page one as a pull refresh.
      default: // 点击错误按钮或无数据按钮
        onRefresh();
        break;
    }
  }

  // 处理商品数据
  private class HandlerMarketTask extends RequestCallback<String, Result> {
    @Override
    public Result doInBackground(String content) {
      return JsonUtils.parse(content, JsonUtils.RESULT_TYPE_MARKET_IMAGE_LIST);
    }

    @Override
    public void onPostExecute(Result result) {
      if (result.isSuccess()) { // 成功处理
        // Clearing before updateList makes a refresh replace the list, including the cached items
        // shown in onCreate, while load-more pages are appended.
        if (isPullRefresh) { // 下拉刷新，清空所有数据
          mListAdapter.clearAll();
          mListAdapter.notifyDataSetChanged();
        }
        // 更新列表数据
        List<MarketBean> dataList = (List<MarketBean>) result.getData();
        updateList(dataList);
        // 更新缓存数据，仅在刷新（第一页）成功的情况下更新数据。
        if (isPullRefresh) {
          UIUtils.serialization(CACHE_TAG_KEY, dataList);
        }
      } else { // 服务器返回失败：同网络错误
        // A server-reported failure takes the same path as a network error, so a load-more page
        // number is rolled back here too.
        onError(null);
      }
      onLoadComplete();
    }

    @Override
    public void onError(VolleyError error) {
      // Example: page 2 fails, mPageNo goes back to 1 and isLoadMore stays true, so the next
      // scroll to the bottom requests page 2 again.
      if (isLoading) { // 加载更多失败：退回页码，下次到底再要这一页
        mPageNo--;
        mLoadView.setVisibility(View.GONE);
      }
      onLoadComplete();
      mEmptyView.onShowError();
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE // 滚动状态改变
        && view.getLastVisiblePosition() == view.getCount() - 1 // 是否到达底部
        && !isLoading) {
      if (isLoadMore) {
        mPageNo++;
        isLoading = true;
        mLoadView.setVisibility(View.VISIBLE);
        sendRequest();
      } else {
        mLoadView.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
      int totalItemCount) {}

  /**
   * Runs after every reply or error. The refresh animation is ended only when a pull refresh
   * started the request.
   */
  private void onLoadComplete() {
    isLoading = false;
    if (isPullRefresh) {
      isPullRefresh = false;
      mRefreshView.onRefreshComplete();
    }
  }
}
