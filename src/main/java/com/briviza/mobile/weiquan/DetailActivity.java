/*
 * Shows one post, identified by the "sayId" extra. It first fills the header and list from a
 * serialized cache keyed by that id, then requests fresh detail from the network, redraws, and
 * writes the new detail back to the cache. A SeparatedListAdapter stacks the detail adapter
 * (content entries, like users, comment count) above the comment adapter. Like, comment, delete
 * and comment-page requests all go through one background request controller, each paired with a
 * HandleDetailTask whose name picks how the response is parsed and applied. The author, share and
 * like actions read mDetail, so they do nothing until updateItem has received a non-null detail.
 */
package com.briviza.mobile.weiquan;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.core.RequestCallback;
import com.android.volley.core.RequestManager;
import com.android.volley.error.VolleyError;
import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.adapter.QuanCommentAdapter;
import com.briviza.mobile.weiquan.adapter.QuanDetailAdapter;
import com.briviza.mobile.weiquan.adapter.SeparatedListAdapter;
import com.briviza.mobile.weiquan.app.AppContext;
import com.briviza.mobile.weiquan.base.BaseActivity;
import com.briviza.mobile.weiquan.bean.QuanImgItem;
import com.briviza.mobile.weiquan.bean.QuanItemDetail;
import com.briviza.mobile.weiquan.bean.QuanType;
import com.briviza.mobile.weiquan.bean.Result;
import com.briviza.mobile.weiquan.bean.User;
import com.briviza.mobile.weiquan.bean.UserBean;
import com.briviza.mobile.weiquan.constants.Config;
import com.briviza.mobile.weiquan.constants.Constants;
import com.briviza.mobile.weiquan.request.WeiQuanRequest;
import com.briviza.mobile.weiquan.utils.DeviceUtils;
import com.briviza.mobile.weiquan.utils.JsonUtils;
import com.briviza.mobile.weiquan.utils.TimeUtils;
import com.briviza.mobile.weiquan.utils.Toaster;
import com.briviza.mobile.weiquan.utils.UIUtils;
import com.briviza.mobile.weiquan.widget.PostEditText;
import com.squareup.picasso.Picasso;
import com.umeng.sharesdk.ShareHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click and scroll listener, so onClick and onScrollStateChanged receive
 * events from every view wired up in ensureUi.
 */
public class DetailActivity extends BaseActivity implements Constants, OnClickListener, OnScrollListener {

	private View mCommentPanel;
	private PostEditText mPostEdit;
	private Button mPostButton;
	private ImageView mLikeImg;
	private ListView mListView;
	private View mLoadView;

	/**
	 * The post author's id and the detail's quan_id stay null until updateItem gets a detail;
	 * like, comment, delete and comment-page requests all send them.
	 */
	private String mUserId;
	private String mQuanId;
	private String mSayId;

	private TextView mTitleView;
	private TextView mTimeView;
	private TextView mAuthorView;
	private TextView mDelTextView;
	private LinearLayout labelLayout;

	private List<String> imageList;
	private QuanDetailAdapter mDetailAdapter;
	private QuanCommentAdapter mCommentAdapter;
	private SeparatedListAdapter<Adapter> mListAdapter;

	private QuanItemDetail mDetail;
	private RequestManager.RequestController mRequest;

	/**
	 * mShowState comes from the "state" extra and opens the comment panel at start; mItemNum is
	 * the comment count shown by the detail adapter.
	 */
	private String mCacheKey;
	private boolean mShowState;
	private int mItemNum;
	/**
	 * The first idle scroll to the end raises this from 2 to 3 before the request, so that request
	 * sends "3"; a failure takes it back to 2.
	 */
	private int mPageNum = 2;

	/**
	 * Cleared while a comment page is loading so repeated idle scrolls cannot queue duplicate
	 * requests. A successful comment response that is not finished turns it back on, and so does a
	 * failed one, which also rolls mPageNum back so that the next scroll asks for that page again.
	 */
	private boolean isLoadMore = true;

	/**
	 * HandleDetailTask compares these names with equals to choose both the parse type and the way
	 * the result is applied.
	 */
	private static final String GET_DETAIL_TASK = "GET_DETAIL_TASK";
	private static final String GET_COMMENT_TASK = "GET_COMMENT_TASK";
	private static final String DELETE_DETAIL_TASK = "DELETE_DETAIL_TASK";
	private static final String DELETE_LIKE_TASK = "DELETE_LIKE_TASK";
	private static final String ADD_LIKE_TASK = "ADD_LIKE_TASK";
	private static final String ADD_COMMENT_TASK = "ADD_COMMENT_TASK";
	private static final String CACHE_DETAIL_KEY = "quan_detail_%1$s.data";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weiquan_detail_layout);

		Intent intent = getIntent();
		mSayId = intent.getStringExtra("sayId");
		mShowState = intent.getBooleanExtra("state", false);
		// For a sayId of "42" the key becomes "quan_detail_42.data"; the same key is used to read
		// the cache here and to write it after a successful fetch.
		mCacheKey = String.format(CACHE_DETAIL_KEY, mSayId);
		imageList = new ArrayList<String>();
		ensureUi();

		// On a first visit there is no cache and this is null; updateItem ignores null, so the
		// header stays blank until the network reply arrives.
		QuanItemDetail detail = (QuanItemDetail) UIUtils.deserialization(mCacheKey);
		updateItem(detail);

		// One controller is kept for the activity's lifetime and every later request is added to
		// it.
		mRequest = RequestManager.queue().useBackgroundQueue();
		mRequest.addRequest(new WeiQuanRequest.QuanDetailRequest(AppContext.getInstance().getLoginUserId(), "", mSayId), new HandleDetailTask(GET_DETAIL_TASK));
	}

	private void ensureUi() {
		mLikeImg = (ImageView) findViewById(R.id.details_bottombar_like);
		mCommentPanel = findViewById(R.id.details_comment_layout);
		mPostButton = (Button) findViewById(R.id.details_comment_btn);
		mPostEdit = (PostEditText) findViewById(R.id.details_comment_EditText);
		mListView = (ListView) findViewById(R.id.details_new_listview);

		View mHeaderView = View.inflate(this, R.layout.weiquan_detail_header_layout, null);
		// Headers and footers must be added before setAdapter on older ListView versions; passing
		// false keeps them from being clickable list items.
		mListView.addHeaderView(mHeaderView, null, false);

		View mFooterView = View.inflate(this, R.layout.weiquan_loading_layout, null);
		mLoadView = mFooterView.findViewById(R.id.weiquan_loading_view);
		// The loading footer stays hidden until a comment page is requested. As the last row of
		// the list it is also what the end-of-list check in onScrollStateChanged detects.
		mLoadView.setVisibility(View.GONE);
		mListView.addFooterView(mFooterView, null, false);

		mTitleView = (TextView) mHeaderView.findViewById(R.id.details_title);
		mTimeView = (TextView) mHeaderView.findViewById(R.id.details_time);
		mAuthorView = (TextView) mHeaderView.findViewById(R.id.details_userName);
		labelLayout = (LinearLayout) mHeaderView.findViewById(R.id.details_label_layout);
		mDelTextView = (TextView) mHeaderView.findViewById(R.id.details_del);

		mAuthorView.setOnClickListener(this);
		mLikeImg.setOnClickListener(this);
		mListView.setOnScrollListener(this);
		mPostButton.setOnClickListener(this);
		mDelTextView.setOnClickListener(this);
		// The keyboard's editor action posts through the same path as the send button, including
		// the login and empty-text checks.
		mPostEdit.setonEditorAction(new Runnable() {

			@Override
			public void run() {
				sendComment();
			}
		});

		findViewById(R.id.details_bottombar_back).setOnClickListener(this);
		findViewById(R.id.details_bottombar_share).setOnClickListener(this);
		findViewById(R.id.details_bottombar_comment).setOnClickListener(this);

		mDetailAdapter = new QuanDetailAdapter(this);
		mCommentAdapter = new QuanCommentAdapter(this);

		// Sections appear in the order they are added: detail entries first, comments after.
		mListAdapter = new SeparatedListAdapter<Adapter>();
		mListAdapter.addAdapter("itemDetail", mDetailAdapter);
		mListAdapter.addAdapter("itemComment", mCommentAdapter);

		mListView.setAdapter(mListAdapter);

		// Opening with "state" true shows the panel and keyboard at once, without the login check
		// that the bottom-bar comment button makes.
		if (mShowState) {
			setCommentState();
		}
	}

	/**
	 * The edit box is made focusable before the keyboard is requested so that it can take input
	 * focus.
	 */
	private void setCommentState() {
		mPostEdit.setFocusable(true);
		mPostEdit.setFocusableInTouchMode(true);
		mCommentPanel.setVisibility(View.VISIBLE);

		UIUtils.toggleInputFromWindow(mPostEdit, true);
	}

	/**
	 * Runs twice on a cached open: once with the cached detail, once with the fetched one. Each
	 * run overwrites the fields and adapter data.
	 */
	private void updateItem(QuanItemDetail detail) {
		if (detail != null) {
			this.mDetail = detail;
			this.mUserId = detail.getUser_id();
			this.mQuanId = detail.getQuan_id();

			mTitleView.setText(detail.getTitle());
			mTimeView.setText(detail.getAdd_time());
			mAuthorView.setText(detail.getNick_name());
			// The like icon is selected only when is_like is exactly "1"; any other value,
			// including null, shows it unselected.
			mLikeImg.setSelected("1".equals(detail.getIs_like()));
			
			if (detail.getTags() != null) {
				setLabelItem(detail.getTags());
			}

			String userid = AppContext.getInstance().getLoginUserId();

			// The delete link is shown only to a logged-in user whose id matches the post
			// author's.
			if (!TextUtils.isEmpty(userid) && userid.equals(detail.getUser_id())) {
				mDelTextView.setVisibility(View.VISIBLE);
			} else {
				mDelTextView.setVisibility(View.GONE);
			}

			if (detail.getLike() != null) {
				mDetailAdapter.setUsers(detail.getLike());
			}

			String comment_count = detail.getComment_count();
			// An empty count keeps the previous mItemNum; non-numeric text would make parseInt
			// throw NumberFormatException.
			if (!TextUtils.isEmpty(comment_count)) {
				mItemNum = Integer.parseInt(comment_count);
			}
			mDetailAdapter.setCommentNum(mItemNum);

			// Cleared first so that the second call does not append the same image sources again.
			imageList.clear();
			List<QuanImgItem> dataList = detail.getContent();

			// type 2 marks an image entry
			for (QuanImgItem entry : dataList) {
				if (entry.getType() == QuanImgItem.QUAN_ITEM_TYPE_IMAGE) {
					imageList.add(entry.getSource());
				}
			}

			// The image list holds only image sources, while the data list keeps every entry in
			// its original order for rendering.
			mDetailAdapter.setImageList(imageList);
			mDetailAdapter.setDataList(dataList);
			// Comments carried inside the detail fill the comment section; later pages are
			// appended through addItems.
			mCommentAdapter.setItems(detail.getComment());
			mListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.details_userName:
			// 详情还没取到（无缓存，请求未回或失败）：没有作者可开
			if (mDetail == null) {
				break;
			}
			User user = new User();
			user.setUser_id(mDetail.getUser_id());
			user.setNick_name(mDetail.getNick_name());
			user.setUser_face(mDetail.getUser_face());

			UIUtils.startPersonView(this, user);
			break;

		case R.id.details_del:
			deleteItem();
			break;

		case R.id.details_bottombar_back:
			finish();
			break;

		case R.id.details_bottombar_share:
			shareContent();
			break;

		// Like and comment need a login; otherwise only the login screen opens and nothing is
		// sent.
		case R.id.details_bottombar_like:
			if (AppContext.getInstance().isLogin()) {
				sendLikeState();
			} else {
				startActivity(new Intent(this, LoginActivity.class));
			}
			break;

		case R.id.details_bottombar_comment:
			if (AppContext.getInstance().isLogin()) {
				setCommentState();
			} else {
				startActivity(new Intent(this, LoginActivity.class));
			}
			break;

		case R.id.details_comment_btn:
			sendComment();
			break;
		}
	}

	private void shareContent() {
		if (mDetail == null) {
			return; // 详情还没取到，没有可分享的
		}
		// With no text entry the summary stays "" and the shared text is just the link; with no
		// image entry pic stays null.
		String summary = "";
		String pic = null;

		String title = mDetail.getTitle();
		String targetUrl = mDetail.getShare_url();
		List<QuanImgItem> list = mDetail.getContent();

		// first text entry (type 1) becomes the summary
		for (QuanImgItem entry : list) {
			if (entry.getType() == QuanImgItem.QUAN_ITEM_TYPE_TEXT) {
				summary = entry.getText();
				break;
			}
		}

		// first image entry (type 2) becomes the share picture
		for (QuanImgItem entry : list) {
			if (entry.getType() == QuanImgItem.QUAN_ITEM_TYPE_IMAGE) {
				pic = entry.getS640x640();
				break;
			}
		}

		ShareHelper helper = new ShareHelper(this);
		helper.addQQZonePlatform(Config.mQQAppId, Config.mQQSecret);
		helper.addWXPlatform(Config.mWeiXinAppId, Config.mWeiXinAppSecret);
		// The body is the summary with the link appended directly, for example "Nice walk"
		// followed by the share URL with no separator.
		helper.setShareContent(title, summary + targetUrl, targetUrl, pic, R.drawable.ic_share);
		helper.openShare();
	}

	private void setLabelItem(List<QuanType> tags) {
		if (tags != null) {
			labelLayout.removeAllViews();
			// Earlier labels are removed first. The bound i <= 5 allows indices 0 through 5, so at
			// most six tags are shown.
			for (int i = 0; i < tags.size() && i <= 5; i++) {
				QuanType item = tags.get(i);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
														ViewGroup.LayoutParams.WRAP_CONTENT);
				// The 5dp gap is converted to pixels for the current screen density.
				lp.rightMargin = DeviceUtils.dip2px(this, 5.0F);
				
				TextView labelView = (TextView) View.inflate(this, R.layout.weiquan_detail_tag_view, null);
				labelView.setText(item.getText());
				labelLayout.addView(labelView, lp);
			}
		}
	}

	private void sendLikeState() {
		if (mDetail == null) {
			return; // 详情还没取到，不知当前是否已喜欢
		}
		// The icon and like list change only after the server confirms, in onPostExecute, so a
		// failed request leaves the UI as it was.
		if ("1".equals(mDetail.getIs_like())) {
			mRequest.addRequest(new WeiQuanRequest.DelQuanLikeRequest(AppContext.getInstance().getLoginUserId(), mQuanId, mSayId), new HandleDetailTask(DELETE_LIKE_TASK));
		} else {
			mRequest.addRequest(new WeiQuanRequest.AddQuanLikeRequest(AppContext.getInstance().getLoginUserId(), mQuanId, mSayId, mUserId), new HandleDetailTask(ADD_LIKE_TASK));
		}
	}

	private void sendComment() {
		// Focus is dropped before the checks, so the same happens whether the post is sent,
		// rejected for empty text, or redirected to login.
		mPostEdit.clearFocus();
		if (!AppContext.getInstance().isLogin()) {
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}

		String content = mPostEdit.getText().toString();
		if (TextUtils.isEmpty(content)) {
			Toaster.show(this, R.string.detail_comment_hint);
		} else {
			String user_id = AppContext.getInstance().getLoginUserId();

			mRequest.addRequest(new WeiQuanRequest.AddCommentRequest(user_id, mQuanId, mSayId, "0", mUserId, content), new HandleDetailTask(ADD_COMMENT_TASK));
		}
	}

	private void deleteItem() {
		// Sent straight away with no confirmation step; on success the handler shows a toast and
		// closes the activity.
		mRequest.addRequest(new WeiQuanRequest.DelQuanDetailRequest(AppContext.getInstance().getLoginUserId(), mQuanId, mSayId), new HandleDetailTask(DELETE_DETAIL_TASK));
	}

	private void loadMoreComment() {
		// The page number goes out as a decimal string built from the current mPageNum.
		mRequest.addRequest(new WeiQuanRequest.QuanCommentRequest(AppContext.getInstance().getLoginUserId(), mQuanId, mSayId, "" + mPageNum), new HandleDetailTask(GET_COMMENT_TASK));
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Picasso picasso = Picasso.with(this);
		// Of the three scroll states only fling falls into this branch, so image loads tagged with
		// this activity pause during flings and resume otherwise.
		if (scrollState != OnScrollListener.SCROLL_STATE_IDLE && scrollState != OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			picasso.pauseTag(this);
		} else {
			picasso.resumeTag(this);
		}

		// getCount includes the header and the footer, so this fires when the loading footer is
		// the last visible row once scrolling stops; isLoadMore blocks a second request while one
		// is pending.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 && isLoadMore) {
			mPageNum++;
			isLoadMore = false;
			mLoadView.setVisibility(View.VISIBLE);
			loadMoreComment();
		}
	}

	/**
	 * doInBackground turns the raw response string into a Result, and onPostExecute applies it to
	 * the screen according to taskName.
	 */
	private class HandleDetailTask extends RequestCallback<String, Result> {

		private String taskName;

		public HandleDetailTask(String taskName) {
			this.taskName = taskName;
		}

		@Override
		public Result doInBackground(String content) {
			Result result = null;
			if (taskName.equals(GET_DETAIL_TASK)) {
				result = JsonUtils.parse(content, JsonUtils.RESULT_TYPE_COMMENT_DETAIL);
			} else if (taskName.equals(GET_COMMENT_TASK)) {
				result = JsonUtils.parse(content, JsonUtils.RESULT_TYPE_COMMENTS);
			} else {
				// Like, comment and delete replies are parsed without a data type; only their
				// success flag and message are used.
				result = JsonUtils.parse(content, "");
			}
			return result;
		}

		@Override
		public void onPostExecute(Result result) {
			if (result != null && result.isSuccess()) {
				UserBean bean;
				User mUser = AppContext.getInstance().getLoginUser();
				if (taskName.equals(GET_DETAIL_TASK)) {
					QuanItemDetail detail = (QuanItemDetail)result.getData();
					updateItem(detail);
					// The cache is rewritten only after a successful fetch, so the next open of
					// this post starts from the latest detail.
					UIUtils.serialization(mCacheKey, detail);
				} else if (taskName.equals(GET_COMMENT_TASK)) {
					// Once the server reports the last page, loading stays off for the rest of the
					// activity.
					isLoadMore = !result.isFinished();
					@SuppressWarnings("unchecked")
					List<UserBean> users = (List<UserBean>)result.getData();
					mCommentAdapter.addItems(users);
					mListAdapter.notifyDataSetChanged();

					mLoadView.setVisibility(View.GONE);
				} else if (taskName.equals(ADD_COMMENT_TASK)) {

					bean = new UserBean();
					bean.setUser_id(mUser.getUser_id());
					bean.setNick_name(mUser.getNick_name());
					bean.setFace_img(mUser.getUser_face());

					// The new comment row is built locally from the logged-in user and the edit
					// box text read now, before the box is cleared below.
					bean.setText(mPostEdit.getText().toString());
					bean.setAdd_time(TimeUtils.formatDate(System.currentTimeMillis()));

					mCommentAdapter.addItem(bean);
					// Pre-increment so the shown count includes the new comment, for example 4
					// becomes 5.
					mDetailAdapter.setCommentNum(++mItemNum);
					mListAdapter.notifyDataSetChanged();

					// Selecting the last row brings the newly appended comment and the footer into
					// view.
					mListView.setSelection(mListView.getCount() - 1);
					mPostEdit.setText("");
					mPostEdit.clearFocus();
					mCommentPanel.setVisibility(View.GONE);
					Toaster.show(DetailActivity.this, "发表评论成功");
				} else if (taskName.equals(DELETE_LIKE_TASK)) {
					// Any value other than "1" shows as not liked, so the next tap sends an add
					// request instead of a delete.
					mDetail.setIs_like("2");
					mLikeImg.setSelected(false);
					// The logged-in user is taken out of, or put into, the like-user row that the
					// detail adapter shows.
					mDetailAdapter.removeUser(mUser);
					mListAdapter.notifyDataSetChanged();
				} else if (taskName.equals(ADD_LIKE_TASK)) {
					mDetail.setIs_like("1");
					mLikeImg.setSelected(true);
					mDetailAdapter.addUser(mUser);
					mListAdapter.notifyDataSetChanged();
				} else if (taskName.equals(DELETE_DETAIL_TASK)) {
					Toaster.show(DetailActivity.this, "删除说说");
					finish();
				}

			} else if (result != null) {
				// A failed result shows the server's message; a null result, from a parse failure
				// or onError, shows nothing.
				Toaster.show(DetailActivity.this, result.getMessage());
			}
			// 评论页没取到：收起加载条，页码退回，滑到底时重取
			if ((result == null || !result.isSuccess()) && taskName.equals(GET_COMMENT_TASK)) {
				mPageNum--;
				isLoadMore = true;
				mLoadView.setVisibility(View.GONE);
			}
		}

		@Override
		public void onError(VolleyError error) {
			// 网络出错同空结果：评论页照上面退回
			onPostExecute(null);
		}
	}

}
