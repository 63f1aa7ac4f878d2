/*
 * Lists search results for one word in one of two kinds, chosen by the "stp" extra: "2" shows quan
 * entries through QuanTypeAdapter, and any other value shows posts through QuanItemAdapter.
 * Results come in numbered pages: onRefresh asks for page 1, and reaching the bottom while
 * isLoadMore is set asks for the next page. The reply callback adds the page to whichever adapter
 * was built and sets isLoadMore from that kind's end flag. On failure it rolls the page number
 * back so the same page is asked for again. isPullRefresh marks a first-page load and decides both
 * whether the adapter is cleared and whether a failure rolls the page back.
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
import com.briviza.mobile.weiquan.adapter.QuanItemAdapter;
import com.briviza.mobile.weiquan.adapter.QuanTypeAdapter;
import com.briviza.mobile.weiquan.app.AppContext;
import com.briviza.mobile.weiquan.base.BaseActivity;
import com.briviza.mobile.weiquan.bean.QuanItemModel;
import com.briviza.mobile.weiquan.bean.QuanModel;
import com.briviza.mobile.weiquan.bean.QuanResult;
import com.briviza.mobile.weiquan.bean.Result;
import com.briviza.mobile.weiquan.constants.Constants;
import com.briviza.mobile.weiquan.request.WeiQuanRequest;
import com.briviza.mobile.weiquan.utils.JsonUtils;
import com.briviza.mobile.weiquan.utils.UIUtils;
import com.briviza.mobile.weiquan.widget.EmptyView;
import com.briviza.mobile.weiquan.widget.PullToRefreshBase;
import com.briviza.mobile.weiquan.widget.PullToRefreshListView;
import com.briviza.mobile.weiquan.widget.UIToolBar;

/**
 * 搜索相关Activity
 *
 */
@SuppressWarnings("unused")
public class SearchMoreActivity extends BaseActivity implements Constants, PullToRefreshBase.OnRefreshListener,
    AdapterView.OnItemClickListener, AbsListView.OnScrollListener, View.OnClickListener {

    private String mWords;

    private String mType;

    private PullToRefreshListView mRefreshView;
    private ListView mListView;
    private EmptyView mEmptyView;

    private View mLoadView;

    private UIToolBar mToolBar;

    private QuanTypeAdapter mTypeAdapter;
    private QuanItemAdapter mItemAdapter;

    /**
     * Number of the page last requested; it starts at 1 and is sent as text.
     */
    private int mPageNo = 1;

    /** 是否加载更多标识 */
    private boolean isLoadMore;
    /** 是否刷新标识 */
    private boolean isPullRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.weiquan_message_layout);

        Intent intent = getIntent();
        mType = intent.getStringExtra("stp");
        mWords = intent.getStringExtra("word");

        ensureUi();
        onRefresh();
    }

    private boolean isQuanType() {
        // The literal comes first, so a missing "stp" extra gives false, and with it the post
        // list, rather than throwing.
        return "2".equals(mType);
    }

    private void ensureUi() {
        mToolBar = (UIToolBar) findViewById(R.id.weiquan_toolbar);
        mToolBar.setTitle(mWords);

        mRefreshView = (PullToRefreshListView) findViewById(R.id.weiquan_listview);
        mListView = mRefreshView.getRefreshableView();

        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(this);
        mRefreshView.setOnRefreshListener(this);
        // Pull-to-refresh is switched off here; first-page loads come from onCreate and from taps
        // on the error or empty view.
        mRefreshView.setPullToRefreshEnabled(false);

        mEmptyView = (EmptyView) findViewById(R.id.weiquan_empty_view);
        mEmptyView.setOnErrorClickListener(this);
        mEmptyView.setOnEmptyClickListener(this);

        View mFooterView = View.inflate(this, R.layout.weiquan_loading_layout, null);
        mLoadView = mFooterView.findViewById(R.id.weiquan_loading_view);
        mLoadView.setVisibility(View.GONE);

        mListView.addFooterView(mFooterView, null, false);

        // Only one of the two adapters is created; updateList relies on isQuanType to reach the
        // one that exists.
        if (isQuanType()) {
            mTypeAdapter = new QuanTypeAdapter(this);
            mTypeAdapter.setWords(mWords);

            mListView.setAdapter(mTypeAdapter);
            mEmptyView.setAdapter(mTypeAdapter);
        } else {
            mItemAdapter = new QuanItemAdapter(this);
            mItemAdapter.setWords(mWords);

            mListView.setAdapter(mItemAdapter);
            mEmptyView.setAdapter(mItemAdapter);
        }
    }

    private void sendRequest() {
        // 加载中
        mEmptyView.onShowLoading();

        String user_id = AppContext.getInstance().getLoginUserId();
        // Each call takes its controller from the queue and gives the request its own
        // HandleSearchRequest; the page goes as text, so page 3 is sent as "3".
        RequestManager.RequestController mRequest = RequestManager.queue().useBackgroundQueue();
        mRequest.addRequest(new WeiQuanRequest.GetSearchResultRequest(user_id, mWords, mType, mPageNo + ""),
            new HandleSearchRequest());
    }

    @Override
    public void onRefresh() {
        // Page 1 with isPullRefresh set makes the reply clear the adapter before adding items.
        mPageNo = 1;
        isPullRefresh = true;
        sendRequest();
    }

    @Override
    public void onClick(View v) {
        // 重新加载列表
        onRefresh();
    }

    private void onLoadComplete() {
        if (isPullRefresh) {
            isPullRefresh = false;
            mRefreshView.onRefreshComplete();
        }
    }

    private void updateList(QuanResult result) {
        if (isQuanType()) {
            // The end flag of the kind on screen decides whether another page may be asked for.
            isLoadMore = !result.isQuan_end();
            if (isPullRefresh) {
                mTypeAdapter.clearAll();
            }
            mTypeAdapter.addItems(result.getQuanList());
            mTypeAdapter.notifyDataSetChanged();

            mEmptyView.showContent();
        } else {
            isLoadMore = !result.isSay_end();
            if (isPullRefresh) {
                mItemAdapter.clearAll();
            }
            mItemAdapter.addItems(result.getSayList());
            mItemAdapter.notifyDataSetChanged();

            mEmptyView.showContent();
        }

        // Hides the footer spinner that a bottom load shows.
        mLoadView.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object data = parent.getItemAtPosition(position);
        // Rows are dispatched by their class; any other object, null included, does nothing.
        if (data instanceof QuanModel) {
            UIUtils.startQuanListView(this, ((QuanModel) data).getQuan_id());
        } else if (data instanceof QuanItemModel) {
            UIUtils.startDetailView(this, ((QuanItemModel) data).getId(), false);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
            && (view.getLastVisiblePosition() == (view.getCount() - 1)) && isLoadMore) {
            // The page is raised before the request: after page 2 has loaded, reaching the bottom
            // asks for page 3.
            mPageNo++;
            // 这一页回来之前不再加载更多；成功时 updateList 按是否到底重设，失败时 onError 恢复
            isLoadMore = false;
            mLoadView.setVisibility(View.VISIBLE);

            sendRequest();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    private class HandleSearchRequest extends RequestCallback<String, Result> {

        @Override
        public Result doInBackground(String content) {
            // Parsed with an empty type; onPostExecute then expects the data to be a QuanResult.
            return JsonUtils.parse(content, "");
        }

        @Override
        public void onPostExecute(Result result) {
            // A failed reply takes the same path as a network error. onLoadComplete then runs a
            // second time and does nothing, since isPullRefresh is already false.
            if (result.isSuccess()) {
                updateList((QuanResult) result.getData());
            } else {
                // 服务端回了失败：同网络出错
                onError(null);
            }
            onLoadComplete();
        }

        @Override
        public void onError(VolleyError error) {
            // 加载更多失败：页码退回、可再加载，下次滑到底重取这一页
            if (!isPullRefresh) {
                // If page 3 fails, mPageNo goes back to 2, and the next bottom load raises it to 3
                // again; a failed first-page load keeps page 1.
                mPageNo--;
                isLoadMore = true;
            }
            mLoadView.setVisibility(View.GONE);
            // Must follow the isPullRefresh check above, because it clears that flag.
            onLoadComplete();
            mEmptyView.onShowError();
        }
    }
}
