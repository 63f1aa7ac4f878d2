/*
 * Shows the letter conversation between the logged-in user and one friend taken from the launching
 * intent. onCreate restores the letters cached for that friend, then asks the server for the
 * latest ones. Each list reply is merged into the adapter by id and written back to the cache, and
 * every reply queues one refresh through mHandler 30 seconds later. Scrolling to the top while
 * more pages remain loads older letters before mMinId. Sent text is shown at once, and onDestroy
 * stops the polling.
 */
package com.briviza.mobile.weiquan;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.core.RequestCallback;
import com.android.volley.core.RequestManager;
import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.adapter.ChatAdapter;
import com.briviza.mobile.weiquan.app.AppContext;
import com.briviza.mobile.weiquan.base.BaseActivity;
import com.briviza.mobile.weiquan.bean.ChatModel;
import com.briviza.mobile.weiquan.bean.Result;
import com.briviza.mobile.weiquan.bean.User;
import com.briviza.mobile.weiquan.constants.Constants;
import com.briviza.mobile.weiquan.request.WeiQuanRequest;
import com.briviza.mobile.weiquan.utils.JsonUtils;
import com.briviza.mobile.weiquan.utils.TimeUtils;
import com.briviza.mobile.weiquan.utils.UIUtils;
import com.briviza.mobile.weiquan.widget.UIToolBar;

import java.util.ArrayList;
import java.util.List;

public class ChatActivity extends BaseActivity implements Constants, View.OnClickListener, AbsListView.OnScrollListener {
	private static final String GET_LETTER_LIST_TASK = "GET_LETTER_LIST_TASK";
	private static final String SEND_USER_LETTER_TASK = "SEND_USER_LETTER_TASK";

	/**
	 * Milliseconds passed to postDelayed, so 30 * 1000 gives one poll every 30 seconds.
	 */
	private static final int REFRESH_TIME = 30 * 1000; // 刷新时间
	/**
	 * The %1$s slot takes the friend id, so friend "42" is cached under "chat_42.data".
	 */
	private static final String CACHE_CHAT_KEY = "chat_%1$s.data";

	private ListView mListView;
	private ChatAdapter mListAdapter;
	private EditText mPostEdit;
	private Button mPostButton;
	private UIToolBar mToolBar;

	private RequestManager.RequestController mRequest;
	/**
	 * Set from !result.isFinished() on each list reply and read by onScrollStateChanged to decide
	 * whether an older page may be requested.
	 */
	private boolean isLoadMore;

	private String mFriendId;
	private String mFriendName;
	private String mCacheKey;
	/**
	 * Stays empty until the cache or a reply fills the adapter, so an early load-older request
	 * would send an empty min_id.
	 */
	private String mMinId = "";
	private User mUser;// 个人信息
	private Handler mHandler;
	private boolean mDestroyed; // 页面已关闭，之后到的回复不再安排刷新

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weiquan_chat_layout);

		Intent intent = getIntent();
		mFriendId = intent.getStringExtra("friend_user_id");
		mFriendName = intent.getStringExtra("friend_nick_name");
		mCacheKey = String.format(CACHE_CHAT_KEY, mFriendId);

		mToolBar = (UIToolBar) findViewById(R.id.weiquan_toolbar);
		mToolBar.setTitle(mFriendName);

		mPostEdit = (EditText) findViewById(R.id.chat_msg_EditText);
		mPostButton = (Button) findViewById(R.id.chat_send_btn);
		mListView = (ListView) findViewById(R.id.chat_listView);
		mListView.setOnScrollListener(this);
		mPostButton.setOnClickListener(this);

		mHandler = new Handler();

		mUser = AppContext.getInstance().getLoginUser();
		// A logged-in user must exist here, since its id is read at once and again by every
		// request.
		mListAdapter = new ChatAdapter(this, mUser.getUser_id());

		mRequest = RequestManager.queue().useBackgroundQueue();
		List<ChatModel> dataList = (List<ChatModel>) UIUtils.deserialization(mCacheKey);
		if (dataList != null && dataList.size() > 0) {
			mListAdapter.addDataList(dataList);
			mMinId = mListAdapter.getItem(0).getId();
		}
		mListView.setAdapter(mListAdapter);

		// 启动异步加载数据
		sendRequest(false, "");
	}

	private void sendRequest(boolean isBottom, String min_id) {
		mRequest.addRequest(new WeiQuanRequest.GetLetterListRequest(mUser.getUser_id(), mFriendId, isBottom, min_id), new HandleLetterTask(
				GET_LETTER_LIST_TASK));
	}

	private void sendRequest(String content) {
		mRequest.addRequest(new WeiQuanRequest.SendUserLetterRequest(mUser.getUser_id(), mFriendId, content), new HandleLetterTask(SEND_USER_LETTER_TASK));
	}

	private class HandleLetterTask extends RequestCallback<String, Result> {
		private String taskName;

		public HandleLetterTask(String taskName) {
			this.taskName = taskName;
		}

		@Override
		public Result doInBackground(String content) {
			// List replies are parsed with the chat result type so getData yields a
			// List<ChatModel>; send replies use the empty type and only their status matters.
			return taskName.equals(GET_LETTER_LIST_TASK) ? JsonUtils.parse(content, JsonUtils.RESULT_TYPE_CHAT) : JsonUtils.parse(content, "");
		}

		@Override
		public void onPostExecute(Result result) {
			// Failed replies and send replies skip the list update but still fall through to the
			// rescheduling below, so polling goes on after an error.
			if (result.isSuccess() && taskName.equals(GET_LETTER_LIST_TASK)) {
				isLoadMore = !result.isFinished();
				List<ChatModel> dataList = (List<ChatModel>) result.getData();
				updateList(dataList);
				// Stores the list from this reply, not the merged adapter contents, under the key
				// that onCreate reads back.
				UIUtils.serialization(mCacheKey, dataList);
			}
			// 循环刷新：只留一个待发的刷新，页面关闭后不再刷新
			mHandler.removeCallbacksAndMessages(null);
			if (mDestroyed) {
				return;
			}
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					sendRequest(false, "");
				}
			}, REFRESH_TIME);
		}
	}

	private void updateList(List<ChatModel> tempList) {
		List<ChatModel> source = mListAdapter.getDataList();
		List<ChatModel> dataList = mergeChatList(source, tempList);

		// When every received letter is already shown, neither the adapter nor mMinId changes.
		if (dataList.size() > 0) {
			mListAdapter.addDataList(dataList);
			mListAdapter.notifyDataSetChanged();
			// The oldest letter shown becomes the id that the scroll-to-top load passes as min_id.
			mMinId = mListAdapter.getItem(0).getId();
		}
	}

	/**
	 * Keeps only the letters of tempList whose id is not in source. For example, source ids {1, 2}
	 * and received ids {2, 3} give {3}. With an empty source, tempList is returned as is, and
	 * repeats within tempList are never removed.
	 */
	private List<ChatModel> mergeChatList(List<ChatModel> source, List<ChatModel> tempList) {
		if (source.size() != 0) {
			List<ChatModel> destList = new ArrayList<ChatModel>();
			for (ChatModel dest : tempList) {
				if (!isExists(source, dest.getId())) {
					destList.add(dest);
				}
			}
			tempList = destList;
		}
		return tempList;
	}

	private boolean isExists(List<ChatModel> source, String id) {
		for (ChatModel itemModel : source) {
			// Null entries in source are skipped. The looked-up id must be non-null because equals
			// is called on it.
			if (itemModel != null && id.equals(itemModel.getId())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.chat_send_btn) {
			sendMessage();
		}
	}

	private void sendMessage() {
		String content = mPostEdit.getText().toString();
		// Empty text sends nothing and leaves the input untouched.
		if (!TextUtils.isEmpty(content)) {
			sendRequest(content);
			// The letter is added locally straight after the request is queued, without waiting
			// for the server's reply.
			buildMessage(content);
			mPostEdit.clearFocus();
			mPostEdit.setText("");
			UIUtils.toggleInputFromWindow(mPostEdit, false);
		}
	}

	private void buildMessage(String content) {
		User user = new User();
		user.setUser_id(mUser.getUser_id());
		user.setUser_face(mUser.getUser_face());
		user.setNick_name(mUser.getNick_name());

		ChatModel chatModel = new ChatModel();
		chatModel.setText(content);
		// The timestamp comes from the device clock, not the server.
		chatModel.setAdd_time(TimeUtils.formatDate(System.currentTimeMillis()));
		chatModel.setFrom(user);

		mListAdapter.addDataList(chatModel);
		mListAdapter.notifyDataSetChanged();
		// Jumps to the last row so the new letter is in view.
		mListView.setSelection(mListAdapter.getCount() - 1);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// Only fires when scrolling stops with the first row visible and the last reply said
			// more pages exist. The request passes isBottom true and the oldest shown id.
			if (view.getFirstVisiblePosition() == 0 && isLoadMore) {
				sendRequest(true, mMinId);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Drops every pending refresh Runnable so polling stops once the activity is destroyed;
		// replies still on their way schedule none.
		mDestroyed = true;
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
