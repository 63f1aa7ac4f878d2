/*
 * Shows one quan's items for one tag as a paged list with pull-to-refresh, like toggling and links
 * to item details. On start, cached page-1 items are shown and onRefresh asks for page 1. Reaching
 * the footer while isLoadMore is set asks for the next page. HandleDetailTask handles every list
 * and like reply and tells them apart by task name. It appends or replaces rows, caches page 1 and
 * rolls the page number back on failure. mPageNo, isLoadMore and isPullRefresh are shared by the
 * scroll handler, onRefresh and that callback.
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
import com.briviza.mobile.weiquan.adapter.QuanItemAdapter;
import com.briviza.mobile.weiquan.app.AppContext;
import com.briviza.mobile.weiquan.base.BaseFragment;
import com.briviza.mobile.weiquan.bean.QuanItemModel;
import com.briviza.mobile.weiquan.bean.Result;
import com.briviza.mobile.weiquan.request.WeiQuanRequest;
import com.briviza.mobile.weiquan.utils.JsonUtils;
import com.briviza.mobile.weiquan.utils.UIUtils;
import com.briviza.mobile.weiquan.widget.EmptyView;
import com.briviza.mobile.weiquan.widget.PullToRefreshBase;
import com.briviza.mobile.weiquan.widget.PullToRefreshListView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class DetailFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener, AbsListView.OnScrollListener {

    /**
     * Task names given to HandleDetailTask; they choose how a reply is parsed and how it updates
     * the list.
     */
    private static final String GET_List_TASK = "GET_List_TASK";
    private static final String ADD_LIKE_TASK = "ADD_LIKE_TASK";
    private static final String DELETE_LIKE_TASK = "DELETE_LIKE_TASK";
    /**
     * Cache file name per quan and tag, e.g. quanId "7" and tagId "3" give "quan_7_3.data".
     */
    private static final String CACHE_QUAN_TAG_KEY = "quan_%1$s_%2$s.data";

    /**
     * Set from the server's finished flag after each list response, cleared while a page request
     * runs and set again when it fails. Scroll-triggered paging only happens while this is true.
     */
    private boolean isLoadMore;
    /**
     * Set by onRefresh and cleared by onLoadComplete; while set, the next successful list reply
     * empties the adapter before adding its rows.
     */
    private boolean isPullRefresh;
    /**
     * 1-based page sent with each list request: reset to 1 by onRefresh, raised by the scroll
     * handler and lowered again when a later page fails.
     */
    private int mPageNo = 1;
    /**
     * Kept across view recreation so the layout is inflated only once; onDestroyView detaches it
     * so onCreateView can hand it out again.
     */
    private View mRootView;
    private ListView mListView;
    private String mQuanId;
    private String mTagId;
    private String mQuanStyle;
    private String mCacheKey;
    private View mLoadView;
    private EmptyView mEmptyView;
    private QuanItemAdapter mListAdapter;
    private PullToRefreshListView mRefreshView;
    private RequestManager.RequestController mRequest;

    /**
     * The ids go into the arguments bundle that onCreate reads, so they survive the fragment being
     * recreated by the system.
     */
    public static DetailFragment newInstance(String quanId, String quanStyle, String tagId) {
        DetailFragment fragment = new DetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("quanId", quanId);
        bundle.putString("tagId", tagId);
        bundle.putString("quanStyle", quanStyle);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments set by newInstance; the cache key is fixed here from the quan and
        // tag ids.
        Bundle bundle = getArguments();
        mQuanId = bundle.getString("quanId");
        mTagId = bundle.getString("tagId");
        mQuanStyle = bundle.getString("quanStyle");
        mCacheKey = String.format(CACHE_QUAN_TAG_KEY, mQuanId, mTagId);
        mListAdapter = new QuanItemAdapter(mActivity);
        mListAdapter.setOnClickListener(this);
        // All requests of this fragment, list and like, go through this one background queue
        // controller.
        mRequest = RequestManager.queue().useBackgroundQueue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.weiquan_index_layout, container, false);
            mRefreshView = (PullToRefreshListView) mRootView.findViewById(R.id.weiquan_listview);
            // Pull-to-refresh stays off until updateList has shown at least one row.
            mRefreshView.setPullToRefreshEnabled(false);
            mListView = mRefreshView.getRefreshableView();
            mListView.setOnScrollListener(this);
            mListView.setOnItemClickListener(this);
            mRefreshView.setOnRefreshListener(this);
            
            mEmptyView = (EmptyView) mRootView.findViewById(R.id.weiquan_empty_view);
            mEmptyView.setOnErrorClickListener(this);
            mEmptyView.setOnEmptyClickListener(this);
            
            View mFooterView = View.inflate(mActivity, R.layout.weiquan_loading_layout, null);
            // 增加底部
            mLoadView = mFooterView.findViewById(R.id.weiquan_loading_view);
            mLoadView.setVisibility(View.GONE);
            // The footer is not selectable and is added before setAdapter, so it cannot be clicked
            // as an item and takes the list's last position, which the bottom check in
            // onScrollStateChanged relies on.
            mListView.addFooterView(mFooterView ,null,false);
            mListView.setAdapter(mListAdapter);
            mEmptyView.setAdapter(mListAdapter);
            ((QuanListActivity) mActivity).setContentView(mListView);
        }
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cached items are shown first. onRefresh then marks the request as a refresh, so the
        // response clears them before adding fresh data. A recreated view keeps the adapter's
        // rows, so the cache fills only an empty list.
        List<QuanItemModel> dataList = (List<QuanItemModel>) UIUtils.deserialization(mCacheKey);
        if (mListAdapter.isEmpty()) {
            updateList(dataList);
        }
        onRefresh();
    }
    
    private void sendRequest() {
        // Shows the loading state and queues the current page, sent as text (page 2 as "2"); the
        // reply reaches HandleDetailTask as a list task.
        mEmptyView.onShowLoading();
        String user_id = AppContext.getInstance().getLoginUserId();
        mRequest.addRequest(new WeiQuanRequest.QuanItemsRequest(user_id , mQuanId , "" + mPageNo , mTagId , ""), new HandleDetailTask(GET_List_TASK));
    }
    
    private void updateList(List<QuanItemModel> dataList) {
        // Rows are appended to what the adapter already holds, so a refresh must clear first; a
        // null or empty list shows the empty state and leaves pull-to-refresh as it was.
        if(null != dataList && dataList.size() > 0){
            mListAdapter.addItems(dataList);
            mListAdapter.setQuanStyle(mQuanStyle);
            mListAdapter.notifyDataSetChanged();
            mRefreshView.setPullToRefreshEnabled(true);
            mEmptyView.showContent();
        }else {
            mEmptyView.onShowEmpty();
        }
    }

    /**
     * The task name given at creation decides how doInBackground parses the reply and how
     * onPostExecute applies it.
     */
    private class HandleDetailTask extends RequestCallback<String, Result> {

        private String taskName;
        
        public HandleDetailTask(String taskName) {
            this.taskName = taskName;
        }
        
        @Override
        public Result doInBackground(String content) {
            // List replies are parsed as items; like replies use an empty type, since only their
            // success flag is read.
            if(taskName.equals(GET_List_TASK)) {
                return JsonUtils.parse(content, JsonUtils.RESULT_TYPE_ITEMS);
            } else {
                return JsonUtils.parse(content, "");
            }
        }
        
        @Override
        public void onPostExecute(Result result) {
            if(result.isSuccess()) {
                if(taskName.equals(GET_List_TASK)) {
                    // 是加载更多
                    isLoadMore = !result.isFinished();
                    mLoadView.setVisibility(View.GONE); 
                    // Clearing only now keeps the cached or earlier rows on screen until the new
                    // page arrives.
                    if(isPullRefresh) {
                        mListAdapter.clearAll();
                    }
                    List<QuanItemModel> dataList = (List<QuanItemModel>) result.getData();
                    updateList(dataList);
                    // Only page 1 is cached: it is what the next start shows before its refresh.
                    if (mPageNo == 1) {
                        UIUtils.serialization(mCacheKey, dataList);
                    }
                } else {
                    // A like reply only redraws; sendLikeState has already flipped the item's like
                    // flag.
                    mListAdapter.notifyDataSetChanged();
                }
            } else if (taskName.equals(GET_List_TASK)) {
                // A failed list reply is handled as a network error.
                onError(null);
            }
            // Runs after every reply, successful or not, so a refresh spinner always stops.
            onLoadComplete();
        }
        
        @Override
        public void onError(VolleyError error) {
            // Called first so the refresh state is reset before the error state is shown; errors
            // of like tasks also end in the error state.
            onLoadComplete();
            if (taskName.equals(GET_List_TASK)) {
                // 页脚隐藏；页码退回，到底部可再次加载这一页
                mLoadView.setVisibility(View.GONE);
                if (mPageNo > 1) {
                    mPageNo--;
                    isLoadMore = true;
                }
            }
            mEmptyView.onShowError();
        }
    }
    
    private void onLoadComplete() {
        // Acts only while a refresh is pending, so a second call for the same reply, as after
        // onError, has no effect.
        if (isPullRefresh) {
            // 下拉复位
            isPullRefresh = false;
            mRefreshView.onRefreshComplete();
        }
    }

    @Override
    public void onRefresh() {
        // Also called from onActivityCreated; restarts from page 1 and marks the reply as a
        // refresh.
        mPageNo = 1;
        isPullRefresh = true;
        sendRequest();
    }

    @Override
    public void onClick(View v) {
        // Like and comment buttons carry their QuanItemModel as the view tag.
        if(v.getId() == R.id.loveBtn) {
            sendLikeState((QuanItemModel) v.getTag());
        } else if(v.getId() == R.id.commentBtn){
            QuanItemModel itemModel = (QuanItemModel) v.getTag();
            UIUtils.startDetailView(mActivity, itemModel.getId() , true);
        } else {
            // Any other clicked view, such as the empty view's error or empty state, re-sends the
            // current page without marking it as a refresh.
            sendRequest();
        }
    }
    
    private void sendLikeState(QuanItemModel itemModel) {
        // Only "1" counts as liked: it becomes "2" and a delete is sent; any other value, null
        // included, becomes "1" with an add request. The flag changes before the server replies.
        if ("1".equals(itemModel.getIs_like())) {
            itemModel.setIs_like("2");
            mRequest.addRequest(new WeiQuanRequest.DelQuanLikeRequest(AppContext.getInstance().getLoginUserId(), mQuanId, itemModel.getId()), new HandleDetailTask(DELETE_LIKE_TASK));
        } else {
            itemModel.setIs_like("1");
            mRequest.addRequest(new WeiQuanRequest.AddQuanLikeRequest(AppContext.getInstance().getLoginUserId(), mQuanId, itemModel.getId(), itemModel.getUser_id()), new HandleDetailTask(ADD_LIKE_TASK));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer was added as not selectable, so the clicked position maps to a list item.
        QuanItemModel itemModel = (QuanItemModel) parent.getItemAtPosition(position);
        UIUtils.startDetailView(mActivity, itemModel.getId() , false);
    }

    @Override
    public void onDestroyView() {
        // Detaching the kept root lets onCreateView return it inside a new container.
        super.onDestroyView();
        ((ViewGroup) mRootView.getParent()).removeView(mRootView);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Image loads tagged with the activity resume while idle or finger-scrolling and pause
        // during a fling.
        Picasso picasso = Picasso.with(mActivity);
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            picasso.resumeTag(mActivity);
        } else {
            picasso.pauseTag(mActivity);
        }
        // The last visible position equals getCount() - 1 only when the footer shows: with 20
        // items plus the footer, getCount() is 21 and position 20 must be visible.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 && isLoadMore) {
            mPageNo++;
            // Cleared until the reply, so another idle at the bottom asks for no further page.
            isLoadMore = false;
            sendRequest();
            // The footer spinner stays until onPostExecute or onError hides it.
            mLoadView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        
    }
}
