/*
 * Shows one user's profile header (photo, name, signature, message button) above a pull-to-refresh
 * list of that user's items, which loads one page at a time. onCreate reads the User from the
 * intent, shows the page-1 rows cached under a per-user key, then starts a refresh. Each
 * sendRequest makes a new HandleDetailTask that parses the reply off the main thread and then
 * updates the list, the cache and the paging flags. mPageNo, isLoadMore and isPullRefresh are
 * shared by the refresh, scroll and reply handlers and decide whether a reply replaces or extends
 * the list.
 */
package com.briviza.mobile.weiquan;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.core.RequestCallback;
import com.android.volley.core.RequestManager;
import com.android.volley.error.VolleyError;
import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.adapter.PersonalAdapter;
import com.briviza.mobile.weiquan.app.AppContext;
import com.briviza.mobile.weiquan.base.BaseActivity;
import com.briviza.mobile.weiquan.bean.Result;
import com.briviza.mobile.weiquan.bean.User;
import com.briviza.mobile.weiquan.bean.UserBean;
import com.briviza.mobile.weiquan.bean.UserModel;
import com.briviza.mobile.weiquan.constants.Constants;
import com.briviza.mobile.weiquan.request.WeiQuanRequest;
import com.briviza.mobile.weiquan.utils.JsonUtils;
import com.briviza.mobile.weiquan.utils.UIUtils;
import com.briviza.mobile.weiquan.widget.PullToRefreshBase;
import com.briviza.mobile.weiquan.widget.PullToRefreshListView;
import com.briviza.mobile.weiquan.widget.UIToolBar;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PersonalActivity extends BaseActivity implements Constants,
		View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener, AbsListView.OnScrollListener {

	/**
	 * Formatted with the viewed user's id, so each user has a separate cache file; id "42" gives
	 * "user_detail_42.data".
	 */
	private static final String CACHE_USER_DETAIL_KEY = "user_detail_%1$s.data";

	private UIToolBar mToolBar;

	private PullToRefreshListView mRefreshView;
	private View mNoticeView;
	private ImageView userPhoto;
	private TextView userName;
	private TextView signature;
	private ListView mListView;
	private View mLoadView;

	private User mUser;

	private RequestManager.RequestController mRequest;

	private PersonalAdapter mAdapter;

	/**
	 * True while the last successful reply said more pages remain and no load is running. The
	 * scroll-to-bottom load is allowed only while it is true.
	 */
	private boolean isLoadMore;
	/**
	 * Set by onRefresh and cleared by onLoadComplete once a reply or error arrives.
	 */
	private boolean isPullRefresh;
	/**
	 * One-based page sent with each request; raised by a stop at the footer, lowered again by
	 * onLoadFailed and reset to 1 by onRefresh.
	 */
	private int mPageNo = 1;
	/** The callback of the last request sent; replies to earlier ones are dropped. */
	private HandleDetailTask mTask;

	private String mCacheKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.weiquan_message_layout);

		// The intent must carry a User under "user"; the cache key, the header and every request
		// read it.
		mUser = (User) getIntent().getSerializableExtra("user");
		mCacheKey = String.format(CACHE_USER_DETAIL_KEY, mUser.getUser_id());

		// One controller is kept and reused for every page request of this screen.
		mRequest = RequestManager.queue().useBackgroundQueue();

		ensureUi();

		// updateList skips a null or empty list, so with nothing cached the list starts empty.
		@SuppressWarnings("unchecked")
		List<UserModel> dataList = (List<UserModel>) UIUtils
				.deserialization(mCacheKey);
		updateList(dataList);

		// Runs after the cached rows are shown; because it sets isPullRefresh, its first success
		// clears those rows before adding fresh ones.
		onRefresh();
	}

	private void ensureUi() {
		mToolBar = (UIToolBar) findViewById(R.id.weiquan_toolbar);
		mToolBar.setTitle(getTitle());

		mRefreshView = (PullToRefreshListView) findViewById(R.id.weiquan_listview);

		mListView = mRefreshView.getRefreshableView();
		mListView
				.setBackgroundResource(R.color.weiquan_index_bgcolor);
		mListView.setDividerHeight(0);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);
		mRefreshView.setOnRefreshListener(this);

		View mHeaderView = View.inflate(this, R.layout.weiquan_person_header_view,
				null);
		// The header is not selectable, and it and the footer count in the list's positions, which
		// onItemClick and onScrollStateChanged rely on.
		mListView.addHeaderView(mHeaderView, null, false);

		View mFooterView = View.inflate(this, R.layout.weiquan_loading_layout,
				null);
		mLoadView = mFooterView.findViewById(R.id.weiquan_loading_view);
		mLoadView.setVisibility(View.GONE);
		// The footer is the list's last position, so seeing it means the user reached the end.
		mListView.addFooterView(mFooterView, null, false);

		mAdapter = new PersonalAdapter(this);
		mListView.setAdapter(mAdapter);

		mNoticeView = mHeaderView.findViewById(R.id.personal_notice_view);
		mHeaderView.findViewById(R.id.personal_msg_view).setOnClickListener(
				this);

		userPhoto = (ImageView) mHeaderView.findViewById(R.id.personal_user_photo);
		userName = (TextView) mHeaderView.findViewById(R.id.personal_name);
		signature = (TextView) mHeaderView.findViewById(R.id.personal_signature);

		// The notice view is hidden when the shown user is the logged-in user.
		if (mUser.getUser_id().equals(AppContext.getInstance().getLoginUserId())) {
			mNoticeView.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(mUser.getNick_name())) {
			userName.setText(mUser.getNick_name());
		}
		if (!TextUtils.isEmpty(mUser.getSignature())) {
			signature.setText(mUser.getSignature());
			signature.setVisibility(View.VISIBLE);
		}

		// The first non-empty path wins: face, then user_face, then face_img; the last needs mUser
		// to be a UserBean. With no path the image view keeps its layout image.
		String imagePath = mUser.getFace();
		if (TextUtils.isEmpty(imagePath)) {
			imagePath = mUser.getUser_face();
		}
		if (TextUtils.isEmpty(imagePath)) {
			imagePath = ((UserBean) mUser).getFace_img();
		}
		if (!TextUtils.isEmpty(imagePath)) {
			Picasso.with(this).load(imagePath).fit()
					.placeholder(R.drawable.ic_default_avatar).into(userPhoto);
		}
	}

	/**
	 * Replacing mTask here makes any reply still in flight from an earlier request be dropped.
	 */
	private void sendRequest() {
		String user_id = AppContext.getInstance().getLoginUserId();
		mTask = new HandleDetailTask();
		mRequest.addRequest(new WeiQuanRequest.GetUserSayRequest(user_id, mUser.getUser_id(),
				"" + mPageNo), mTask);
	}

	@Override
	public void onRefresh() {
		// A refresh always restarts at page 1. isPullRefresh makes the next success replace the
		// list instead of appending; no next page loads until it has come.
		mPageNo = 1;
		isPullRefresh = true;
		isLoadMore = false;
		sendRequest();
	}

	/**
	 * Only a refresh stops the pull indicator; page loads leave it as is.
	 */
	private void onLoadComplete() {
		if (isPullRefresh) {
			isPullRefresh = false;
			mRefreshView.onRefreshComplete();
		}
	}

	/**
	 * A failed next page is asked again at the next stop at the footer.
	 */
	private void onLoadFailed() {
		if (mPageNo > 1) {
			mPageNo--;
			isLoadMore = true;
		}
		mLoadView.setVisibility(View.GONE);
	}

	/**
	 * Appends only; callers clear the adapter first when a refresh should replace the rows.
	 */
	private void updateList(List<UserModel> dataList) {
		if (dataList != null && dataList.size() > 0) {
			mAdapter.addItems(dataList);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.personal_msg_view) {
			Intent intent = new Intent(this, ChatActivity.class);
			intent.putExtra("friend_user_id", mUser.getUser_id());
			intent.putExtra("friend_nick_name", mUser.getNick_name());
			startActivity(intent);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// getItemAtPosition maps through the header, so the position needs no offset.
		UserModel userModel = (UserModel) parent.getItemAtPosition(position);
		UIUtils.startDetailView(this, userModel.getId(), false);
	}

	private class HandleDetailTask extends
			RequestCallback<String, Result> {

		@Override
		public Result doInBackground(String content) {
			return JsonUtils.parse(content, JsonUtils.RESULT_TYPE_USERS);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onPostExecute(Result result) {
			if (this != mTask) {
				return;
			}
			// On failure the list and cache stay as they were; only the load state is reset.
			if (result.isSuccess()) {
				// isFinished marks the last page; the next scroll-to-bottom then does nothing.
				isLoadMore = !result.isFinished();
				mLoadView.setVisibility(View.GONE);
				if (isPullRefresh) {
					mAdapter.clearAll();
				}

				List<UserModel> dataList = (List<UserModel>) result.getData();
				updateList(dataList);
				// Only page 1 is cached: it is what the next launch shows before its refresh.
				if (mPageNo == 1) {
					UIUtils.serialization(mCacheKey, dataList);
				}
			} else {
				onLoadFailed();
			}
			// Runs after success and failure alike so the pull indicator always stops.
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

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Example: header, 10 rows and footer give a count of 12; when position 11 is visible and
		// scrolling stops, page 2 is requested.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1
				&& isLoadMore) {
			mPageNo++;
			isLoadMore = false; // 这一页回来之前不再翻页
			sendRequest();
			// The footer spinner stays until the reply or error hides it.
			mLoadView.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

}
