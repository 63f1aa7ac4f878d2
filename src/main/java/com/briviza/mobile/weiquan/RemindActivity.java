/*
 * Shows the logged-in user's reminder list. A cached first page is shown at once, then a refresh
 * request replaces it, and scrolling to the bottom asks for the page after the id of the last item
 * held. Each request gets a fresh HandleMessageTask stored in mTask, and replies whose task is no
 * longer mTask are dropped, so a refresh started during a page load wins. The scroll listener, the
 * request methods and the callback share the isPullRefresh and isLoadMore flags: isPullRefresh
 * decides whether the adapter is cleared and the result cached, and isLoadMore gates the next page
 * request.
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
import com.briviza.mobile.weiquan.adapter.RemindListAdapter;
import com.briviza.mobile.weiquan.app.AppContext;
import com.briviza.mobile.weiquan.base.BaseActivity;
import com.briviza.mobile.weiquan.bean.RemindData;
import com.briviza.mobile.weiquan.bean.Result;
import com.briviza.mobile.weiquan.request.WeiQuanRequest;
import com.briviza.mobile.weiquan.utils.JsonUtils;
import com.briviza.mobile.weiquan.utils.UIUtils;
import com.briviza.mobile.weiquan.widget.EmptyView;
import com.briviza.mobile.weiquan.widget.PullToRefreshBase;
import com.briviza.mobile.weiquan.widget.PullToRefreshListView;
import com.briviza.mobile.weiquan.widget.UIToolBar;

import java.util.List;

/**
 * 消息提醒列表
 *
 */
public class RemindActivity extends BaseActivity implements
    PullToRefreshBase.OnRefreshListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
    View.OnClickListener {

    /**
     * Key under which the first page of reminders is written with UIUtils.serialization and read
     * back in onCreate.
     */
    private static final String CACHE_KEY = "remind.data";

    private PullToRefreshListView mRefreshView;
    private ListView mListView;
    private EmptyView mEmptyView;
    private View mLoadView;

    private RemindListAdapter mListAdapter;

    /** 是否加载更多标识 */
    private boolean isLoadMore;
    /** 是否刷新标识 */
    private boolean isPullRefresh;

    /**
     * Id of the last item in the most recent non-empty page, sent as the paging cursor with bottom
     * requests; it is empty until a page with items arrives.
     */
    private String mMinId = "";
    /** 最后发出的请求；之前请求的回复不再处理 */
    private HandleMessageTask mTask;

    private UIToolBar mToolBar;

    private RequestManager.RequestController mRequest;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weiquan_message_layout);

        ensureUi();

        // The list cached by the last successful refresh is shown before the network answers; the
        // onRefresh call at the end of onCreate then replaces it.
        List<RemindData> dataList = (List<RemindData>) UIUtils.deserialization(CACHE_KEY);

        mListAdapter = new RemindListAdapter(this);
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
        mListView = mRefreshView.getRefreshableView();

        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(this);
        mRefreshView.setOnRefreshListener(this);
        // Pull-to-refresh stays off until updateList receives a non-empty page.
        mRefreshView.setPullToRefreshEnabled(false);

        mEmptyView = (EmptyView) findViewById(R.id.weiquan_empty_view);
        mEmptyView.setOnErrorClickListener(this);
        mEmptyView.setOnEmptyClickListener(this);

        View mFooterView = View.inflate(this, R.layout.weiquan_loading_layout, null);
        mLoadView = mFooterView.findViewById(R.id.weiquan_loading_view);
        mLoadView.setVisibility(View.GONE);

        // The footer is added as non-selectable, so it counts in getCount for the bottom check but
        // cannot be clicked.
        mListView.addFooterView(mFooterView, null, false);
    }

    private void sendRequest(boolean isBottom, String min_id) {
        // 加载中
        mEmptyView.onShowLoading();

        // Replacing mTask makes any reply still due for an earlier request stale, because both
        // callbacks compare themselves against it.
        mTask = new HandleMessageTask();
        mRequest.addRequest(new WeiQuanRequest.GetNoticeRequest(AppContext.getInstance().getLoginUserId(),
            isBottom, min_id), mTask);
    }

    @Override
    public void onRefresh() {
        isPullRefresh = true;
        isLoadMore = false; // 刷新回来之前不翻页
        // An empty cursor with isBottom false asks for the first page.
        sendRequest(false, "");
    }

    /**
     * Clears isPullRefresh, so callers must read that flag before this runs; a second call does
     * nothing.
     */
    private void onLoadComplete() {
        if (isPullRefresh) {
            isPullRefresh = false;
            mRefreshView.onRefreshComplete();
        }
    }

    /**
     * 加载失败：收起底部加载，翻页的话再到底部时重试；列表为空时显示出错视图
     */
    private void onLoadFailed() {
        if (!isPullRefresh) {
            isLoadMore = true;
        }
        mLoadView.setVisibility(View.GONE);
        mEmptyView.onShowError();
    }

    private void updateList(List<RemindData> dataList) {
        if (dataList != null && dataList.size() > 0) {
            mListAdapter.addItems(dataList);
            mListAdapter.notifyDataSetChanged();
            mRefreshView.setPullToRefreshEnabled(true);

            mEmptyView.showContent();

            // The last item's id becomes the cursor: a page ending with id "87" makes the next
            // bottom request send "87".
            mMinId = dataList.get(dataList.size() - 1).getId();
        } else {
            // 列表为空
            mEmptyView.onShowEmpty();
        }
    }

    @Override
    public void onClick(View v) {
        // 重新加载动态列表
        onRefresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition goes through the ListView, so any header offset is taken into account.
        RemindData remind = (RemindData) parent.getItemAtPosition(position);
        UIUtils.startDetailView(this, remind.getSay_id(), false);
    }

    /**
     * The footer is the last row, so the bottom check holds when it is in view; isLoadMore is only
     * true after an unfinished page or after a failed page load.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 滚动到底部
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
            && (view.getLastVisiblePosition() == (view.getCount() - 1)) && isLoadMore) {
            isLoadMore = false; // 这一页回来之前不再翻页
            mLoadView.setVisibility(View.VISIBLE);
            sendRequest(true, mMinId);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    private class HandleMessageTask extends RequestCallback<String, Result> {

        @Override
        public Result doInBackground(String content) {
            return JsonUtils.parse(content, JsonUtils.RESULT_TYPE_REMIND);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onPostExecute(Result result) {
            if (this != mTask) {
                return;
            }
            if (result.isSuccess()) {
                // A page marked finished turns off further bottom loads.
                isLoadMore = !result.isFinished();
                mLoadView.setVisibility(View.GONE);

                if (isPullRefresh) {
                    // The adapter is cleared only here, so the old, possibly cached items stay
                    // visible until a successful refresh arrives.
                    mListAdapter.clearAll();
                }

                List<RemindData> data = (List<RemindData>) result.getData();
                updateList(data);

                // Only the first page (a refresh) is cached: it is what the next start shows.
                if (isPullRefresh) {
                    UIUtils.serialization(CACHE_KEY, data);
                }
            } else {
                onLoadFailed();
            }

            // Runs last because the steps above read isPullRefresh, which this resets.
            onLoadComplete();
        }

        @Override
        public void onError(VolleyError error) {
            if (this != mTask) {
                return;
            }
            onLoadFailed();
            onLoadComplete();
        }
    }
}
