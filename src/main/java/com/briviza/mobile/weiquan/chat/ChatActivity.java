/*
 * Chat screen for one Easemob conversation. onCreate reads chatType and picks userId or groupId as
 * the conversation key, findViews wires the back and group-details buttons, and ensureUi sets the
 * header and an empty text list. onResume then rebuilds the list from every message in that
 * conversation each time the page returns to the front. The static activityInstance is set in
 * onCreate and cleared in onDestroy.
 */
package com.briviza.mobile.weiquan.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMGroupManager;
import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.base.BaseActivity;

/**
 * 环信聊天页: 单聊 (chatType 1, userId) 或群聊 (chatType 2, groupId), 只列出消息文字
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {
	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;

	/**
	 * 打开时为当前页, 关闭后为 null; 群详情退群后用它关闭聊天页
	 */
	public static ChatActivity activityInstance;

	private TextView mNameView;
	private View mToGroupView;
	private ListView mListView;
	private ArrayAdapter<String> mAdapter;

	private int mChatType;
	// 单聊为对方用户名, 群聊为群组id
	private String mToChatUsername;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_activity_chat);
		activityInstance = this;

		Intent intent = getIntent();
		// A missing chatType falls back to single chat, so a caller that sends only userId still
		// works; any value other than 1 takes the group branch.
		mChatType = intent.getIntExtra("chatType", CHATTYPE_SINGLE);
		mToChatUsername = mChatType == CHATTYPE_SINGLE ? intent.getStringExtra("userId") : intent
				.getStringExtra("groupId");
		findViews();
		ensureUi();
	}

	private void findViews() {
		mNameView = (TextView) findViewById(R.id.name);
		mToGroupView = findViewById(R.id.container_to_group);
		mListView = (ListView) findViewById(R.id.list);
		findViewById(R.id.chat_commom_back).setOnClickListener(this);
		mToGroupView.setOnClickListener(this);
	}

	private void ensureUi() {
		if (mChatType == CHATTYPE_SINGLE) {
			mNameView.setText(mToChatUsername);
			mToGroupView.setVisibility(View.GONE);
		} else {
			// The group header reads the name from EMGroupManager's local record for
			// mToChatUsername, which holds the group id in this branch.
			mNameView.setText(EMGroupManager.getInstance().getGroup(mToChatUsername).getGroupName());
			mToGroupView.setVisibility(View.VISIBLE);
		}
		// The adapter starts empty; onResume fills it, and onResume always runs after onCreate.
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 每次回到本页重读会话, 群详情里清空的记录随之消失
		mAdapter.clear();
		// Each message's getText becomes one row, in the order getAllMessages returns them.
		for (EMMessage message : EMChatManager.getInstance().getConversation(mToChatUsername)
				.getAllMessages()) {
			mAdapter.add(message.getText());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_commom_back:
			finish();
			break;
		case R.id.container_to_group:
			// This button is visible only for groups, so mToChatUsername here is the group id.
			startActivity(new Intent(this, GroupDetailsActivity.class).putExtra("groupId",
					mToChatUsername));
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared so that a finished page is no longer reachable through the static field.
		activityInstance = null;
	}
}
