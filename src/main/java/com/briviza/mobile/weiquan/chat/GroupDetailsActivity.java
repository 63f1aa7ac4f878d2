/*
 * Shows a chat group's details: its name and member count, a member grid, and actions to exit,
 * disband, clear history and toggle message blocking. onCreate looks up the group by the "groupId"
 * extra and chooses which buttons to show. It then binds the adapter and calls getGroupInfo, which
 * shows a cached member list and queues a GroupInfosRequest. HandleListTask parses the response,
 * displays it and re-caches it. Each destructive action first opens a confirm activity for a
 * result; onActivityResult then shows a shared progress dialog and dispatches on the request code.
 */
package com.briviza.mobile.weiquan.chat;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.core.RequestCallback;
import com.android.volley.core.RequestManager;
import com.android.volley.error.VolleyError;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.app.AppContext;
import com.briviza.mobile.weiquan.base.BaseActivity;
import com.briviza.mobile.weiquan.chat.adapter.GroupDetailsAdapter;
import com.briviza.mobile.weiquan.chat.bean.ChatUserItem;
import com.briviza.mobile.weiquan.chat.bean.ChatUserResult;
import com.briviza.mobile.weiquan.chat.task.ChatJsonUtils;
import com.briviza.mobile.weiquan.chat.task.GroupInfosRequest;
import com.briviza.mobile.weiquan.chat.widget.ExpandGridView;
import com.briviza.mobile.weiquan.log.DebugLog;
import com.briviza.mobile.weiquan.utils.UIUtils;

import java.util.ArrayList;

/**
 * 群组详情
 * 
 * 
 */
public class GroupDetailsActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Also used as the prefix of the member-cache key: TAG + groupId, so group "g1" is stored
	 * under "GroupDetailsActivityg1".
	 */
	private static final String TAG = "GroupDetailsActivity";

	private static final int REQUEST_CODE_ADD_USER = 0;
	/**
	 * onActivityResult matches these codes, and each one selects a single action after a confirm
	 * dialog returns RESULT_OK.
	 */
	private static final int REQUEST_CODE_EXIT = 1;
	private static final int REQUEST_CODE_EXIT_DELETE = 2;
	private static final int REQUEST_CODE_CLEAR_ALL_HISTORY = 3;
	/**
	 * Set in onCreate and reset to null in onDestroy.
	 */
	public static GroupDetailsActivity instance;
	private ExpandGridView userGridview;
	private String groupId;
	private ProgressBar loadingPB;
	private Button exitBtn;
	private Button deleteBtn;

	private RelativeLayout rl_switch_block_groupmsg;

	private TextView title;
	private ProgressDialog progressDialog;
	private EMGroup group;
	private RelativeLayout clearAllHistory;
	private ImageView iv_switch_block_groupmsg;
	private ImageView iv_switch_unblock_groupmsg;

	/**
	 * Intrinsic size of chat_smiley_add_btn, handed to GroupDetailsAdapter as the grid item width
	 * and height.
	 */
	private int referenceWidth;
	private int referenceHeight;
	private GroupDetailsAdapter groupDetailsAdapter;
	/**
	 * The logged-in user's id, sent with the GroupInfosRequest.
	 */
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_activity_group_details);
		instance = this;

		ImageView iv_back = (ImageView) findViewById(R.id.chat_commom_back);
		iv_back.setOnClickListener(this);
		clearAllHistory = (RelativeLayout) findViewById(R.id.clear_all_history);
		userGridview = (ExpandGridView) findViewById(R.id.gridview);
		loadingPB = (ProgressBar) findViewById(R.id.progressBar);
		exitBtn = (Button) findViewById(R.id.btn_exit_grp);
		deleteBtn = (Button) findViewById(R.id.btn_exitdel_grp);

		rl_switch_block_groupmsg = (RelativeLayout) findViewById(R.id.rl_switch_block_groupmsg);
		iv_switch_block_groupmsg = (ImageView) findViewById(R.id.iv_switch_block_groupmsg);
		iv_switch_unblock_groupmsg = (ImageView) findViewById(R.id.iv_switch_unblock_groupmsg);
		rl_switch_block_groupmsg.setOnClickListener(this);

		// 获取item宽和高
		Drawable drawable = getResources().getDrawable(
				R.drawable.chat_smiley_add_btn);
		referenceWidth = drawable.getIntrinsicWidth();
		referenceHeight = drawable.getIntrinsicHeight();

		// 获取传过来的groupid
		groupId = getIntent().getStringExtra("groupId");
		// The group must already be known to EMGroupManager, because the result is dereferenced
		// below with no null check.
		group = EMGroupManager.getInstance().getGroup(groupId);
		userId = AppContext.getInstance().getLoginUserId();
		// A group with a null or empty owner hides both the exit and the disband buttons.
		if (group.getOwner() == null || "".equals(group.getOwner())) {
			exitBtn.setVisibility(View.GONE);
			deleteBtn.setVisibility(View.GONE);
		}
		// 如果是群主，显示解散按钮
		if (EMChatManager.getInstance().getCurrentUser()
				.equals(group.getOwner())) {
			// The owner sees only the disband button. Other members keep the visibility set in the
			// layout.
			exitBtn.setVisibility(View.GONE);
			deleteBtn.setVisibility(View.VISIBLE);
		}

		title = (TextView) findViewById(R.id.group_name);
		title.setText(group.getGroupName());

		// Attached before getGroupInfo, so that setUserList from the cache or the request updates
		// a grid that is already bound.
		groupDetailsAdapter = new GroupDetailsAdapter(
				GroupDetailsActivity.this, R.layout.chat_grid, referenceWidth,
				referenceHeight);
		userGridview.setAdapter(groupDetailsAdapter);

		// 获取群的成员列表,并显示
		getGroupInfo();

		// 清空群聊天记录
		clearAllHistory.setOnClickListener(new View.OnClickListener() {
			// Only asks for confirmation here. The clearing itself runs in onActivityResult under
			// REQUEST_CODE_CLEAR_ALL_HISTORY.
			public void onClick(View v) {
				Intent alertDialog = new Intent(GroupDetailsActivity.this,
						com.briviza.mobile.weiquan.chat.AlertDialog.class);
				alertDialog.putExtra("cancel", true);
				alertDialog.putExtra("titleIsCancel", true);
				alertDialog.putExtra("msg", "确定清空此群的聊天记录吗？");
				startActivityForResult(alertDialog,
						REQUEST_CODE_CLEAR_ALL_HISTORY);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelling a dialog produces no action at all.
		if (resultCode == RESULT_OK) {
			// One ProgressDialog is created lazily and reused. Its placeholder message is replaced
			// per request code right after show.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(GroupDetailsActivity.this);
				progressDialog.setMessage("正在添加...");
				progressDialog.setCanceledOnTouchOutside(false);
			}
			progressDialog.show();
			switch (requestCode) {
			case REQUEST_CODE_EXIT:
				progressDialog.setMessage("正在退出群聊...");
				exitGrop();
				break;
			case REQUEST_CODE_EXIT_DELETE:
				progressDialog.setMessage("正在解散群聊...");
				deleteGrop();
				break;
			case REQUEST_CODE_CLEAR_ALL_HISTORY:
				// 清空此群的聊天记录
				progressDialog.setMessage("正在清空群消息...");
				clearGroupHistory();
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Only opens the confirm dialog. The exit itself happens in onActivityResult under
	 * REQUEST_CODE_EXIT.
	 */
	public void exitGroup(View view) {
		startActivityForResult(new Intent(this, ExitGroupDialog.class),
				REQUEST_CODE_EXIT);

	}

	/**
	 * Same dialog as exitGroup, plus a "deleteToast" extra. The reply returns under
	 * REQUEST_CODE_EXIT_DELETE.
	 */
	public void exitDeleteGroup(View view) {
		startActivityForResult(
				(new Intent(this, ExitGroupDialog.class).putExtra(
						"deleteToast", "退出后，此群将被解散")), REQUEST_CODE_EXIT_DELETE);
	}

	/**
	 * 清空群聊天记录
	 */
	public void clearGroupHistory() {
		// Runs on the UI thread and expects progressDialog to be non-null, which onActivityResult
		// ensures before calling it.
		EMChatManager.getInstance().clearConversation(group.getGroupId());
		progressDialog.dismiss();
	}

	private void exitGrop() {
		// exitFromGroup is a blocking SDK call, so it runs on a new thread, and every view change
		// is posted back with runOnUiThread.
		new Thread(new Runnable() {
			public void run() {
				try {
					EMGroupManager.getInstance().exitFromGroup(groupId); // 退出群
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							setResult(RESULT_OK);
							finish();
							// Also closes the chat screen through its static activityInstance,
							// which must be non-null at this point.
							ChatActivity.activityInstance.finish();
						}
					});
				} catch (final Exception e) {
					// On any exception the activity stays open and the message is shown in a long
					// toast.
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							Toast.makeText(getApplicationContext(),
									"退出群聊失败: " + e.getMessage(),
									Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}

	private void deleteGrop() {
		new Thread(new Runnable() {
			public void run() {
				try {
					// Same thread and UI flow as exitGrop, but it calls exitAndDeleteGroup.
					EMGroupManager.getInstance().exitAndDeleteGroup(groupId);
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							setResult(RESULT_OK);
							finish();
							ChatActivity.activityInstance.finish();
						}
					});
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							Toast.makeText(getApplicationContext(),
									"解散群聊失败: " + e.getMessage(),
									Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 获得群组信息
	 */
	private void getGroupInfo() {
		// The spinner stays visible until onPostExecute or onError hides it.
		loadingPB.setVisibility(View.VISIBLE);

		// The list cached by the last successful fetch of this group is shown first so the grid is
		// not empty while the request runs; a null or empty cache leaves it as is.
		ArrayList<ChatUserItem> utl = (ArrayList<ChatUserItem>) UIUtils
				.deserialization(TAG + groupId);
		if (utl != null && utl.size() > 0) {
			groupDetailsAdapter.setUserList(utl);
			// For example, a group named "Pets" with 3 cached members shows "Pets(3人)".
			title.setText(group.getGroupName() + "(" + utl.size() + "人)");
		}
		// Queues the request from a new thread onto the background queue. The callback's
		// doInBackground parses the response, and onPostExecute applies it to the views.
		new Thread(new Runnable() {
			@Override
			public void run() {
				RequestManager
						.queue()
						.useBackgroundQueue()
						.addRequest(
								new GroupInfosRequest(userId, groupId),
								new HandleListTask());

			}
		}).start();
	}

	/**
	 * Turns the raw response string into a ChatUserResult, then refreshes the grid, the title and
	 * the cache.
	 */
	private class HandleListTask extends
			RequestCallback<String, ChatUserResult> {
		@Override
		public ChatUserResult doInBackground(String param) {
			return ChatJsonUtils.getGroupDetailsInfo(param);
		}

		@Override
		public void onPostExecute(ChatUserResult result) {
			// Code 0 means success. Any other code, or a null userList, keeps the cached list and
			// title but still hides the spinner.
			if (result.getCode() == 0) {// 连接成功
				ArrayList<ChatUserItem> userList = result.getUserList();
				if (userList != null) {
					groupDetailsAdapter.setUserList(userList);
					title.setText(group.getGroupName() + "(" + userList.size()
							+ "人)");
					// Saved under the same per-group key read in getGroupInfo.
					UIUtils.serialization(TAG + groupId, userList);
				}
			}
			loadingPB.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onError(VolleyError error) {
			// On failure it only logs a warning and hides the spinner, so any cached list stays on
			// screen.
			loadingPB.setVisibility(View.INVISIBLE);
			DebugLog.w(TAG, "更新群组信息失败" + error.getMessage());
		}
	}

	/**
	 * Like onBackPressed, it sets RESULT_OK before finishing. The back icon in onClick finishes
	 * without setting a result.
	 */
	public void back(View view) {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_commom_back: {
			finish();
			break;
		}
		case R.id.rl_switch_block_groupmsg:
			// The visible icon shows the current state: if the block icon is visible the click
			// unblocks, and otherwise it blocks. The icons swap only after the SDK call returns
			// without throwing, so a failure leaves the switch as it was.
			if (iv_switch_block_groupmsg.getVisibility() == View.VISIBLE) {
				System.out.println("change to unblock group msg");
				try {
					EMGroupManager.getInstance().unblockGroupMessage(groupId);
					iv_switch_block_groupmsg.setVisibility(View.INVISIBLE);
					iv_switch_unblock_groupmsg.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				System.out.println("change to block group msg");
				try {
					EMGroupManager.getInstance().blockGroupMessage(groupId);
					iv_switch_block_groupmsg.setVisibility(View.VISIBLE);
					iv_switch_unblock_groupmsg.setVisibility(View.INVISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

}
