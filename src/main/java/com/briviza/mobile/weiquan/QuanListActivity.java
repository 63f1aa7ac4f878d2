/*
 * Shows the detail screen for the item named by the "quanId" extra: a header panel with its intro,
 * counts, avatar and follow toggle above a tabbed pager of post lists. onCreate first paints the
 * UI from a detail cached under a key built from the id, then sends a detail request whose success
 * repaints the UI and rewrites that cache. The detail request and the follow and unfollow requests
 * share one background request controller and one callback class, HandleQuanInfoTask, which
 * branches on a task name. ensureUi must run before updateQuanInfo and sendRequest, because both
 * use the views and the adapter it creates.
 */
package com.briviza.mobile.weiquan;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.core.RequestCallback;
import com.android.volley.core.RequestManager;
import com.android.volley.error.VolleyError;
import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.adapter.QuanPagerAdapter;
import com.briviza.mobile.weiquan.app.AppContext;
import com.briviza.mobile.weiquan.base.BaseActivity;
import com.briviza.mobile.weiquan.bean.QuanDetail;
import com.briviza.mobile.weiquan.bean.QuanType;
import com.briviza.mobile.weiquan.bean.Result;
import com.briviza.mobile.weiquan.chat.ChatHelp;
import com.briviza.mobile.weiquan.constants.Config;
import com.briviza.mobile.weiquan.constants.Constants;
import com.briviza.mobile.weiquan.log.DebugLog;
import com.briviza.mobile.weiquan.request.WeiQuanRequest;
import com.briviza.mobile.weiquan.utils.JsonUtils;
import com.briviza.mobile.weiquan.utils.Toaster;
import com.briviza.mobile.weiquan.utils.UIUtils;
import com.briviza.mobile.weiquan.widget.EmptyView;
import com.briviza.mobile.weiquan.widget.TabPageIndicator;
import com.briviza.mobile.weiquan.widget.UIToolBar;
import com.briviza.mobile.weiquan.widget.UIViewPager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class QuanListActivity extends BaseActivity implements Constants, View.OnClickListener {

	/**
	 * Cache file key pattern where %1$s takes quanId, so id "12" gives "quan_12.data" and a
	 * missing extra gives "quan_null.data".
	 */
	private static final String CACHE_QUAN_LIST_KEY = "quan_%1$s.data";
	
	/**
	 * Task names given to HandleQuanInfoTask and compared with equals to choose how each response
	 * is parsed and applied.
	 */
	private static final String GET_DETAIL_TASK = "GET_DETAIL_TASK";
	private static final String ADD_NOTICE_TASK = "ADD_NOTICE_TASK";
	private static final String DEL_NOTICE_TASK = "DEL_NOTICE_TASK";

	private EmptyView mEmptyView;
	private UIToolBar mToolBar;
	
	private View mPanelView;
	private ImageView mAvatarView;
	private TextView mTitleView;
	private TextView mThemeView;
	private TextView mReplyView;
	private TextView mAuthorView;

	private TextView mAddTextView;
	private ImageView mNoticeIcon;
	private View mNoticeView;

	private QuanPagerAdapter mAdapter;
	private UIViewPager mViewPager;
	private TabPageIndicator mTab;
	private RequestManager.RequestController mRequest;

	private List<QuanType> mPostTags;

	private String groupId;
	/**
	 * Follow state, set from each detail and flipped only on a successful add or delete response;
	 * it chooses which request the toggle sends.
	 */
	private boolean isNotice;
	private String mQuanId;
	/**
	 * Built once in onCreate and used both to read the cached detail and to write the fresh one.
	 */
	private String mCacheKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weiquan_quanlist_layout);
		mQuanId = getIntent().getStringExtra("quanId");
		mCacheKey = String.format(CACHE_QUAN_LIST_KEY, mQuanId);
		ensureUi();
		mRequest = RequestManager.queue().useBackgroundQueue();
		// updateQuanInfo ignores null, so with nothing cached the screen stays empty until the
		// request returns.
		updateQuanInfo((QuanDetail) UIUtils.deserialization(mCacheKey));
		// The request is sent even when the cache filled the screen, so the cache only gives a
		// first paint.
		sendRequest();
	}

	private void ensureUi() {
		mToolBar = (UIToolBar) findViewById(R.id.weiquan_toolbar);
		mToolBar.setTitle(getTitle());
		mToolBar.setOnPostClickListener(this);
		mToolBar.setOnMoreClickListener(this);
		mPanelView = findViewById(R.id.detail_header_view);
		mAvatarView = (ImageView) findViewById(R.id.detail_avatar);
		mTitleView = (TextView) findViewById(R.id.detail_title);
		mThemeView = (TextView) findViewById(R.id.themeNum);
		mReplyView = (TextView) findViewById(R.id.replyNum);
		mAuthorView = (TextView) findViewById(R.id.quanAuthor);
		mAddTextView = (TextView) findViewById(R.id.detail_addBtn);
		mNoticeIcon = (ImageView) findViewById(R.id.detail_notice_icon);
		mNoticeView = findViewById(R.id.detail_add_layout);
		// The author line stays hidden because updateQuanInfo sets its text but never shows it;
		// the toggle is shown once a detail arrives.
		mAuthorView.setVisibility(View.GONE);
		mNoticeView.setVisibility(View.GONE);
		mNoticeView.setOnClickListener(this);
		mViewPager = (UIViewPager) findViewById(R.id.weiquan_viewpager);
		mTab = (TabPageIndicator) findViewById(R.id.weiquan_tab_widget);
		mViewPager.setHeaderView(mPanelView);
		addEmptyView();
		// Converts 4dp to pixels at the screen density, for example 8 pixels at density 2.0.
		int pageMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, this.getResources()
                        .getDisplayMetrics());
		mViewPager.setPageMargin(pageMargin);
		mAdapter = new QuanPagerAdapter(getSupportFragmentManager(), QuanPagerAdapter.QUAN_TYPE_DETAIL);
		mAdapter.setQuanId(mQuanId);
		mViewPager.setAdapter(mAdapter);
		mTab.setViewPager(mViewPager);
		// The tab strip stays hidden until a detail brings more than one nav tag.
		mTab.setVisibility(View.GONE);
	}
	
	/**
	 * Overload that puts the list into the pager, under the header panel, rather than replacing
	 * the activity layout.
	 */
	public void setContentView(AbsListView listView) {
		mViewPager.setContentView(listView);
	}

	private void addEmptyView() {
		mEmptyView = new EmptyView(this);
		// Added to the window's decor view, so the centered empty view overlays the whole window,
		// toolbar included.
		ViewGroup contentView = (ViewGroup) getWindow().getDecorView();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		contentView.addView(mEmptyView, params);
		mEmptyView.setOnErrorClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendRequest();
			}});
	}

	private void sendRequest() {
		onShowLoading();
		mRequest.addRequest(new WeiQuanRequest.QuanInfoRequest(AppContext.getInstance()
				.getLoginUserId(), mQuanId), new HandleQuanInfoTask(GET_DETAIL_TASK));
	}

	private void onShowLoading() {
		// Loading and error states appear only while the adapter has no tabs, so a refresh over
		// cached tabs keeps them on screen.
		if (mAdapter.isEmpty()) {
			mEmptyView.showLoading();
		}
	}

	private void onShowError() {
		if (mAdapter.isEmpty()) {
			mEmptyView.showError();
		}
	}

	private void updateQuanInfo(QuanDetail detail) {
		if (detail != null) {
			groupId = detail.getGroup_id();
			mToolBar.setTitle(detail.getName());
			isNotice = detail.getIs_care();
			mTitleView.setText(detail.getIntr());
			mNoticeView.setVisibility(View.VISIBLE);
			mNoticeIcon.setImageResource(isNotice ? R.drawable.delete_btn : R.drawable.add_btn);
			mAddTextView.setText(isNotice ? R.string.detail_delete_notice : R.string.detail_add_notice);
			mThemeView.setText(getResources().getString(R.string.detail_topic_label, detail.getSay_count()));
			mReplyView.setText(getResources().getString(R.string.detail_reply_label, detail.getComment_count()));
			mAuthorView.setText(getResources().getString(R.string.detail_author_label, detail.getNick_name()));
			Picasso.with(this).load(detail.getLogo()).fit().placeholder(R.drawable.ic_default_avatar).into(mAvatarView);
			// The post button appears only when the detail allows posting, and the more button
			// only with a group id and chat enabled.
			if (detail.isOpen_say()) {
				mToolBar.showPostButton(0);
			}
			if (!TextUtils.isEmpty(groupId) && Config.isOpenEasemob()) {
				mToolBar.showMoreButton(0);
			}
			// Kept for the post screen, which receives these tags when the post button is clicked.
			mPostTags = detail.getTags();
			List<QuanType> mTypeList = detail.getNav_tags();
			// Tabs are replaced only by a non-empty nav list; an empty or null list keeps the
			// earlier tabs and the empty view state.
			if (mTypeList != null && mTypeList.size() > 0) {
				mAdapter.setDataList(mTypeList);
				mAdapter.setQuanStyle(detail.getSay_list_type());
				mAdapter.notifyDataSetChanged();
				mTab.notifyDataSetChanged();
				mEmptyView.showContent();
				if (mTypeList.size() > 1) {
					mTab.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Without a login any click opens the login screen instead of acting.
		if (!AppContext.getInstance().isLogin()) {
		    startActivity(new Intent(this, LoginActivity.class));
		} else if (v.getId() == R.id.detail_add_layout) {
			// Disabled until a callback re-enables it, so repeated taps cannot queue duplicate
			// follow requests.
			mNoticeView.setEnabled(false);
			if (!isNotice) {
				mRequest.addRequest(new WeiQuanRequest.AddUserNoticeRequest(AppContext
						.getInstance().getLoginUserId(), mQuanId),
						new HandleQuanInfoTask(ADD_NOTICE_TASK));
			} else {
				mRequest.addRequest(new WeiQuanRequest.DelUserNoticeRequest(AppContext
						.getInstance().getLoginUserId(), mQuanId),
						new HandleQuanInfoTask(DEL_NOTICE_TASK));
			}
		} else if (v.getId() == R.id.weiquan_titlebar_rightbtn) {
			Intent intentPost = new Intent(this, PostActivity.class);
			intentPost.putExtra("quanId", mQuanId);
			// putExtra needs a Serializable list here, so the cast holds only when getTags returns
			// an ArrayList.
			intentPost.putExtra("modelType",  (ArrayList<QuanType>)mPostTags);
			startActivity(intentPost);
		} else if (v.getId() == R.id.weiquan_titlebar_morebtn) {
			if (!TextUtils.isEmpty(groupId)) {
				// Loading overlay with a full background while joining the group chat;
				// onActivityResult removes it.
				mEmptyView.showLoading();
				mEmptyView.setBackgroundResource(R.drawable.ic_editview_full_bg);
				ChatHelp chatHelp = ChatHelp.getInstance(AppContext.getInstance());
				chatHelp.addToGroup(this, groupId);
				DebugLog.i(TAG, "~~~chat groupid : " + groupId);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Remove the loading overlay shown while joining the chat group
		mEmptyView.setBackgroundDrawable(null);
		mEmptyView.showContent();
	}

	/**
	 * Callback shared by the three tasks, which parses the body in doInBackground and applies the
	 * Result in onPostExecute.
	 */
	private class HandleQuanInfoTask extends RequestCallback<String, Result> {

		private String taskName;

		public HandleQuanInfoTask(String taskName) {
			this.taskName = taskName;
		}

		@Override
		public Result doInBackground(String content) {
			// Only the detail task parses with the detail type; follow responses are parsed with
			// an empty type, and only their success flag and message are used.
			return taskName.equals(GET_DETAIL_TASK) ? JsonUtils.parse(content,
					JsonUtils.RESULT_TYPE_DETAIL) : JsonUtils.parse(content, "");
		}

		@Override
		public void onPostExecute(Result result) {
			if (result.isSuccess()) {
			    if (taskName.equals(GET_DETAIL_TASK)) {
			    	QuanDetail detail = (QuanDetail) result.getData();
			    	updateQuanInfo(detail);
			    	// Written after the UI update, so the next onCreate for this id first shows
			    	// this detail.
			    	UIUtils.serialization(mCacheKey, detail);
			    } else if (taskName.equals(ADD_NOTICE_TASK)) {
					// The toggle is flipped locally from the task name, without fetching the
					// detail again.
					isNotice = true;
					mAddTextView.setText(R.string.detail_delete_notice);
					mNoticeIcon.setImageResource(R.drawable.delete_btn);
					mNoticeView.setEnabled(true);
			    } else if (taskName.equals(DEL_NOTICE_TASK)) {
					isNotice = false;
					mAddTextView.setText(R.string.detail_add_notice);
					mNoticeIcon.setImageResource(R.drawable.add_btn);
					mNoticeView.setEnabled(true);
			    }
			} else {
				// Any failed task re-enables the toggle and shows the server message. A failed
				// detail request also shows the error state when no tabs are loaded.
				mNoticeView.setEnabled(true);
				Toaster.show(QuanListActivity.this, result.getMessage());
				if (taskName.equals(GET_DETAIL_TASK)) {
					onShowError();
				}
			}
		}

		@Override
		public void onError(VolleyError error) {
			// A failed detail request shows the error state when no tabs are loaded; a failed
			// follow or unfollow makes the toggle usable again.
			mNoticeView.setEnabled(true);
			if (taskName.equals(GET_DETAIL_TASK)) {
				onShowError();
			}
		}

	}
}
