/*
 * Builds the tabbed pager of quan types and keeps the toolbar title on the selected type.
 * updateList stores the list in mDataList before getQuanIndexByTagId reads it. It then selects the
 * matching tab and titles the toolbar from that type. setTagId can change the chosen tab later,
 * and onPageSelected follows manual paging. A fresh network list replaces the tabs and is written
 * to the cache.
 */
package com.briviza.mobile.weiquan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.core.RequestCallback;
import com.android.volley.core.RequestManager;
import com.android.volley.error.VolleyError;
import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.adapter.QuanPagerAdapter;
import com.briviza.mobile.weiquan.base.BaseFragment;
import com.briviza.mobile.weiquan.bean.QuanType;
import com.briviza.mobile.weiquan.bean.Result;
import com.briviza.mobile.weiquan.request.WeiQuanRequest;
import com.briviza.mobile.weiquan.utils.JsonUtils;
import com.briviza.mobile.weiquan.utils.UIUtils;
import com.briviza.mobile.weiquan.widget.EmptyView;
import com.briviza.mobile.weiquan.widget.TabPageIndicator;
import com.briviza.mobile.weiquan.widget.UIToolBar;

import java.util.List;

/**
 * Tab pager of quan types. Types load from the "tag.data" cache, then from the network. The
 * starting tab is the one whose id equals mTagId.
 */
public class HomeFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    private static final String CACHE_TAG_KEY = "tag.data";

    private View mRootView;
    private EmptyView mEmptyView;
    private QuanPagerAdapter mAdapter;
    private ViewPager mViewPager;
    private TabPageIndicator mTab;
    private String mTagId;
    private UIToolBar mToolBar;
    private List<QuanType> mDataList;
    private RequestManager.RequestController mRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fm = getChildFragmentManager();
        // One background queue controller carries this fragment's type requests.
        mRequest = RequestManager.queue().useBackgroundQueue();
        mAdapter = new QuanPagerAdapter(fm, QuanPagerAdapter.QUAN_TYPE_LIST);
        
        Bundle bundle = getArguments();
        // tagId is optional; without it the first tab is chosen.
        if(bundle != null) {
            mTagId = bundle.getString("tagId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once and kept; onDestroyView detaches it so it can be returned again.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.weiquan_main_fragment, container, false);
            mToolBar = (UIToolBar) mRootView.findViewById(R.id.weiquan_toolbar);
            mToolBar.setTitle(R.string.weiquan_tab_sns_text);
            mToolBar.hideBackButton();
            // The post button is reused as a search button that opens SearchActivity.
            mToolBar.showPostButton(R.drawable.btn_search_selector);
            mToolBar.setOnPostClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(mActivity , SearchActivity.class));
                }
            });
            mEmptyView = (EmptyView) mRootView.findViewById(R.id.weiquan_empty_view);
            mEmptyView.setOnErrorClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendRequest();
                }
            });
            mViewPager = (ViewPager) mRootView.findViewById(R.id.weiquan_viewpager);
            mTab = (TabPageIndicator) mRootView.findViewById(R.id.weiquan_tab_widget);
            // Tabs stay hidden until updateList has types to show.
            mTab.setVisibility(View.GONE);
            mTab.setOnPageChangeListener(this);
            
            mViewPager.setAdapter(mAdapter);
            mTab.setViewPager(mViewPager);
        }
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // A missing cache leaves the pager empty, so the request below then shows the loading
        // state.
        List<QuanType> dataList = (List<QuanType>) UIUtils.deserialization(CACHE_TAG_KEY);
        updateList(dataList);
        sendRequest();
    }

    private void onShowLoading() {
        // Loading and error states only cover an empty pager, so tabs already shown stay visible
        // during a retry or failure.
        if (mAdapter.isEmpty()) {
            mEmptyView.showLoading();
        }
    }

    private void onShowError() {
        if (mAdapter.isEmpty()) {
            mEmptyView.showError();
        }
    }

    private void sendRequest() {
        onShowLoading();
        mRequest.addRequest(new WeiQuanRequest.QuanTypeRequest(), new HandleTypeTask());
    }
    
    /**
     * Can be called before the fragment is added; the stored id then applies when
     * onActivityCreated builds the tabs. Once added, it re-selects within the list already held.
     */
    public void setTagId(String tagId) {
        mTagId = tagId;
        if(isAdded()) {
            updateList(mDataList);
        }
    }

    private void updateList(List<QuanType> dataList) {
        // Stored even when null or empty, since the index lookup and onPageSelected read this
        // field.
        mDataList = dataList;
        
        if (null != dataList && dataList.size() > 0) {
            int index = getQuanIndexByTagId();
            QuanType quanType = getQuanTypeByIndex(index);
            // quanType cannot be null here: the list is non-empty and the index is 0 or a found
            // position.
            mToolBar.setTitle(quanType.getText());
            mAdapter.setDataList(dataList);
            mAdapter.notifyDataSetChanged();
            mTab.notifyDataSetChanged();
            mTab.setCurrentItem(index);
            mTab.setVisibility(View.VISIBLE);
            mEmptyView.showContent();
        }
    }
    
    private int getQuanIndexByTagId() {
        if(!TextUtils.isEmpty(mTagId)) {
            // Linear search by id: with ids "a", "b", "c" and mTagId "c" the result is 2; an empty
            // or unknown id gives 0.
            for(int i = 0 ; i < mDataList.size() ; i ++) {
                QuanType quanType = mDataList.get(i);
                if(mTagId.equals(quanType.getId())) {
                    return i;
                }
            }
        }
        return 0;
    }
    
    private QuanType getQuanTypeByIndex(int position) {
        // Returns null when no list is held or the position is past its end.
        return ((mDataList != null) && (mDataList.size() > position)) ? mDataList.get(position) : null;
    }
    
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    
    }

    @Override
    public void onPageSelected(int position) {
        QuanType quanType = getQuanTypeByIndex(position);
        if(quanType != null) {
            // Keeps the toolbar title on the selected type's text.
            mToolBar.setTitle(quanType.getText());
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private class HandleTypeTask extends RequestCallback<String, Result> {

        @Override
        public Result doInBackground(String content) {
            return JsonUtils.parse(content, JsonUtils.RESULT_TYPE_CATEGORY);
        }

        @Override
        public void onPostExecute(Result result) {
            // A non-success result or an empty type list leaves the tabs and cache as they were
            // and shows the error state, as a network error does, while no tabs are shown.
            List<QuanType> dataList = result.isSuccess() ? (List<QuanType>) result.getData() : null;
            if (dataList != null && dataList.size() > 0) {
                updateList(dataList);
                // Only a non-empty list is cached, so the next start shows these types before its
                // own request.
                UIUtils.serialization(CACHE_TAG_KEY, dataList);
            } else {
                onShowError();
            }
        }

        @Override
        public void onError(VolleyError error) {
            // Shows the error state only while no tabs are shown; a retry comes from the empty
            // view's error click.
            onShowError();
        }
    }

    /**
     * Detaches the kept root before the base class tears down the view, so onCreateView can return
     * it in a new container.
     */
    @Override
    public void onDestroyView() {
        ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        super.onDestroyView();
    }

}
