/*
 * Lists the groups known to EMGroupManager by name and opens the group chat for a tapped row.
 * onCreate builds an empty adapter and sets the click listener. onResume reloads mGroups and the
 * shown names in one pass, so a row position always matches the index into mGroups that
 * onItemClick uses.
 */
package com.briviza.mobile.weiquan.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.base.BaseActivity;

import java.util.List;

/**
 * 群聊列表: 点一个群打开它的聊天页
 */
public class PublicGroupsActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView mListView;
	private ArrayAdapter<String> mAdapter;
	/**
	 * Kept alongside the adapter so that a row position maps back to its EMGroup and group id.
	 */
	private List<EMGroup> mGroups;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_activity_public_groups);
		findViews();
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	private void findViews() {
		mListView = (ListView) findViewById(R.id.list);
		findViewById(R.id.chat_commom_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 退出或解散的群回来后不再列出
		mGroups = EMGroupManager.getInstance().getAllGroups();
		mAdapter.clear();
		for (EMGroup group : mGroups) {
			mAdapter.add(group.getGroupName());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, ChatActivity.class);
		intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
		// The position indexes mGroups directly; this is valid because the names and mGroups were
		// filled in the same loop in onResume.
		intent.putExtra("groupId", mGroups.get(position).getGroupId());
		// Opened with plain startActivity, unlike ChatHelp.addToGroup, so no result comes back
		// here.
		startActivity(intent);
	}
}
