/*
 * Shows the user's message conversations as a paged list with pull-to-refresh and load-more,
 * starting from the cached first page. onRefresh and onScrollStateChanged set mPageNum and the
 * isPullRefresh or isLoadMore flags. sendRequest then stores a new HandleMessageTask in mTask
 * before queuing the request. The callback ignores any reply whose task is not the latest one. On
 * success, the server's finished flag decides whether more pages exist, and the list is cleared
 * for a refresh or appended to otherwise; on failure, onLoadFailed rolls the page back. Tapping a
 * row opens ChatActivity for that friend.
 */
package com.briviza.mobile.weiquan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.core.RequestCallback;
import com.android.volley.core.RequestManager;
import com.android.volley.error.VolleyError;
import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.adapter.MessageListAdapter;
import com.briviza.mobile.weiquan.app.AppContext;
import com.briviza.mobile.weiquan.base.BaseActivity;
import com.briviza.mobile.weiquan.bean.MessageData;
import com.briviza.mobile.weiquan.bean.Result;
import com.briviza.mobile.weiquan.constants.Constants;
import com.briviza.mobile.weiquan.request.WeiQuanRequest;
import com.briviza.mobile.weiquan.utils.JsonUtils;
import com.briviza.mobile.weiquan.utils.UIUtils;
import com.briviza.mobile.weiquan.widget.EmptyView;
import com.briviza.mobile.weiquan.widget.PullToRefreshBase;
import com.briviza.mobile.weiquan.widget.PullToRefreshListView;
import com.briviza.mobile.weiquan.widget.UIToolBar;

import java.util.List;

public class MessageActivity extends BaseActivity implements Constants,
    PullToRefreshBase.OnRefreshListener, AbsListView.OnScrollListener,
    AdapterView.OnItemClickListener, View.OnClickListener {
  private static final String CACHE_KEY = "message.data";
  private UIToolBar mToolBar;
  private PullToRefreshListView mRefreshView;
  private ListView mListView;
  private EmptyView mEmptyView;
  private View mLoadView; // 底部加载提示视图
  private MessageListAdapter mListAdapter;

  private int mPageNum = 1; // 分页参数
  private boolean isLoadMore; // 记住上拉动作
  private boolean isPullRefresh; // 记住下拉动作
  private HandleMessageTask mTask; // 最后发出的请求，之前请求的回复不再处理

  private RequestManager.RequestController mRequest;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.weiquan_message_layout);

    // 初始化
    ensureUi();
    List<MessageData> dataList = (List<MessageData>) UIUtils.deserialization(CACHE_KEY);

    mListAdapter = new MessageListAdapter(this);
    // Cached rows are shown before the request. The refresh started below clears them once page
    // one arrives.
    mListAdapter.setItems(dataList);
    mListView.setAdapter(mListAdapter);
    mEmptyView.setAdapter(mListAdapter);

    mRequest = RequestManager.queue().useBackgroundQueue();
    onRefresh();
  }

  private void ensureUi() {
    mToolBar = (UIToolBar) findViewById(R.id.weiquan_toolbar);
    mToolBar.setTitle(getTitle());

    mRefreshView = (PullToRefreshListView) findViewById(R.id.weiquan_listview);
    // updateList enables pull-to-refresh only after at least one row has been shown.
    mRefreshView.setPullToRefreshEnabled(false);
    mListView = mRefreshView.getRefreshableView();
    mListView.setOnScrollListener(this);
    mListView.setOnItemClickListener(this);
    mRefreshView.setOnRefreshListener(this);

    mEmptyView = (EmptyView) findViewById(R.id.weiquan_empty_view);
    mEmptyView.setOnErrorClickListener(this);
    mEmptyView.setOnEmptyClickListener(this);

    View mFooterView = View.inflate(this, R.layout.weiquan_loading_layout, null);
    mLoadView = mFooterView.findViewById(R.id.weiquan_loading_view);
    mLoadView.setVisibility(View.GONE);
    mListView.addFooterView(mFooterView, null, false);
  }

  private void sendRequest() {
    mEmptyView.onShowLoading();
    mTask = new HandleMessageTask();
    mRequest.addRequest(
        new WeiQuanRequest.GetMessageRequest(AppContext.getInstance().getLoginUserId(), mPageNum+""),
        mTask);
  }

  private void onLoadComplete() {
    if (isPullRefresh) {
      isPullRefresh = false;
      mRefreshView.onRefreshComplete();
    }
  }

  // 加载失败：翻页时退回页码、收起底部加载，再到底部时重试；列表为空时显示出错视图
  private void onLoadFailed() {
    // Example: page 3 fails, so mPageNum drops to 2 and isLoadMore is set again, and the next
    // scroll to the bottom requests page 3 once more. A failed page one keeps mPageNum at 1.
    if (mPageNum > 1) {
      mPageNum--;
      isLoadMore = true;
    }
    mLoadView.setVisibility(View.GONE);
    mEmptyView.onShowError();
  }

  @Override
  public void onRefresh() {
    // 下拉刷新，直接从第一页开始
    mPageNum = 1;
    isPullRefresh = true;
    isLoadMore = false; // 刷新回来之前不翻页
    sendRequest();
  }

  private void updateList(List<MessageData> dataList) {
    if (dataList != null && dataList.size() > 0) {
      mListAdapter.addItems(dataList);
      mListAdapter.notifyDataSetChanged();
      mRefreshView.setPullToRefreshEnabled(true);
      mEmptyView.showContent();
    } else {
      mEmptyView.onShowEmpty();
    }
  }

  @Override
  public void onClick(View v) {
    // 重新加载
    sendRequest();
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position,
      long id) {
    // The footer was added as not selectable, so its taps never arrive here.
    MessageData itemModel = (MessageData) parent.getItemAtPosition(position);
    Intent intent = new Intent(this, ChatActivity.class);
    intent.putExtra("friend_user_id", itemModel.getFriend_user_id());
    intent.putExtra("friend_nick_name", itemModel.getFriend_nick_name());
    startActivity(intent);
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE // 滚动状态改变
        && view.getLastVisiblePosition() == view.getCount() - 1) { // 是否到达底部
      // isLoadMore also guards against duplicate requests. It is cleared before the request and
      // set again only by an unfinished reply or by the rollback in onLoadFailed.
      if (isLoadMore) { // 加载更多数据
        mPageNum++;
        isLoadMore = false; // 这一页回来之前不再翻页
        mLoadView.setVisibility(View.VISIBLE);
        sendRequest();
      }
    }
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem,
      int visibleItemCount, int totalItemCount) {}

  private class HandleMessageTask extends RequestCallback<String, Result> {
    @Override
    public Result doInBackground(String content) {
      return JsonUtils.parse(content, JsonUtils.RESULT_TYPE_MESSAGE);
    }

    @Override
    public void onPostExecute(Result result) {
      // A reply from an earlier request is dropped here, for example a load-more page that arrives
      // after a pull refresh has started.
      if (this != mTask) {
        return;
      }
      if (result.isSuccess()) { // 成功处理
        // The server's finished flag, not the page size, decides whether scrolling to the bottom
        // asks for another page.
        isLoadMore = !result.isFinished();
        mLoadView.setVisibility(View.GONE);
        if (isPullRefresh) { // 下拉刷新，清空所有数据
          mListAdapter.clearAll();
        }
        // 更新列表数据
        List<MessageData> dataList = (List<MessageData>) result.getData();
        updateList(dataList);
        // 更新缓存数据，仅在更新成功的情况下更新数据；缓存第一页，打开时先显示它。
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
      // Both run so that a failed pull refresh still stops the refresh animation and rolls back
      // the page.
      onLoadComplete();
      onLoadFailed();
    }
  }
}
