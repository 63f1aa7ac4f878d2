/*
 * Drives the group chat screens under Robolectric against in-process chat and group managers.
 * makeGroup seeds group 1001 with one message and logs a user in. Each test then opens screens by
 * clicking, uses follow to get the screen that was started, and checks views and manager state.
 * Dialogs started for a result are run by hand in answer, which returns the pressed button's
 * result code to the calling screen. Every click that opens a dialog must therefore be followed by
 * answer before the next click.
 */
package com.briviza.mobile.weiquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.chat.AlertDialog;
import com.briviza.mobile.weiquan.chat.ChatActivity;
import com.briviza.mobile.weiquan.chat.ChatFrameActivity;
import com.briviza.mobile.weiquan.chat.ExitGroupDialog;
import com.briviza.mobile.weiquan.chat.GroupDetailsActivity;
import com.briviza.mobile.weiquan.chat.PublicGroupsActivity;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/** Issue 11: the Easemob group screens over the chat stand-in, and the chat kept off in the app. */
public class ChatGroupTest extends AppTestCase {

	/**
	 * Both tests create this group id and end by checking that the managers no longer have it.
	 */
	private static final String GROUP = "1001";

	/** Makes group 1001 (owner 1, members 1-4) in the stand-in with one message, logged in as user. */
	private static void makeGroup(String user) {
		// The owner is user 1 and the members are 2 to 4, so the logged-in user decides whether
		// the details screen shows the exit button or the dissolve button.
		EMGroupManager.getInstance().createGroup(GROUP, "狗狗乐园交流群", "1", new String[] { "2", "3", "4" });
		// The single seeded message gives the clear-history steps a count to check: 1 after
		// cancel, 0 after confirm.
		EMChatManager.getInstance().getConversation(GROUP)
				.addMessage(new EMMessage(EMMessage.ChatType.GroupChat, "3", GROUP, "大家好"));
		// The password is the user id, and the callback ignores every outcome, so a failed login
		// is not reported here.
		EMChatManager.getInstance().login(user, user, new EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String message) {
			}

			public void onProgress(int progress, String status) {
			}
		});
	}

	/** Opens the details screen over the chat screen and waits for the server's member list. */
	private static GroupDetailsActivity openDetails(ChatActivity chat) throws Exception {
		// The click starts the details screen from the chat screen, and follow returns it as a
		// GroupDetailsActivity.
		chat.findViewById(R.id.container_to_group).performClick();
		final GroupDetailsActivity details = follow(chat, GroupDetailsActivity.class);
		// The progress bar stays visible until the member list arrives, so the test waits for it
		// to leave VISIBLE before any assertion reads the grid.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return details.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE;
			}
		});
		return details;
	}

	/** Runs the dialog that the screen started for a result, presses its button and hands back the result. */
	private static void answer(Activity screen, Class<? extends Activity> dialogClass, String button) {
		ShadowActivity shadow = shadowOf(screen);
		// Takes the next activity started for a result; the assertion below checks that it is the
		// expected dialog class.
		Intent request = shadow.getNextStartedActivityForResult().intent;
		assertEquals(dialogClass.getName(), request.getComponent().getClassName());
		Activity dialog = Robolectric.buildActivity(dialogClass, request).setup().get();
		ArrayList<View> found = new ArrayList<View>();
		// Matches views by their visible label, so only Button views with that text are clicked; a
		// TextView with the same text is skipped.
		dialog.getWindow().getDecorView().findViewsWithText(found, button, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found)
			if (view instanceof Button)
				view.performClick();
		// Pressing the button must finish the dialog; the result code it set is then delivered to
		// the screen through receiveResult, which triggers the screen's clear or exit handling.
		assertTrue(dialog.isFinishing());
		shadow.receiveResult(request, shadowOf(dialog).getResultCode(), null);
	}

	/**
	 * Polls until every given screen is finishing, because leaving a group must close the details
	 * screen and the chat screen under it.
	 */
	private static void waitClosed(final Activity... screens) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Activity screen : screens)
					if (!screen.isFinishing())
						return false;
				return true;
			}
		});
	}

	@Test
	public void memberSeesGroupBlocksClearsAndExits() throws Exception {
		makeGroup("2");
		// 群聊列表 -> 聊天页
		PublicGroupsActivity groups = Robolectric.buildActivity(PublicGroupsActivity.class).setup().get();
		ListView list = (ListView) groups.findViewById(R.id.list);
		int position = 0;
		// Scans for the row whose adapter item equals the group name string.
		while (!"狗狗乐园交流群".equals(list.getItemAtPosition(position)))
			position++;
		// A null view is passed because only the position and id are needed by the item click.
		list.performItemClick(null, position, 0);
		ChatActivity chat = follow(groups, ChatActivity.class);
		assertEquals("狗狗乐园交流群", ((TextView) chat.findViewById(R.id.name)).getText().toString());
		assertEquals("大家好", ((ListView) chat.findViewById(R.id.list)).getItemAtPosition(0));

		GroupDetailsActivity details = openDetails(chat);
		// The title joins the group name with the member count: owner 1 plus members 2, 3 and 4
		// gives 4.
		assertEquals("狗狗乐园交流群(4人)", ((TextView) details.findViewById(R.id.group_name)).getText().toString());
		// The grid texts are expected in this order for the four members that the server returns.
		assertEquals("[乐园站长, 金毛豆豆, 柯基小短腿, 二哈日记]", shownTexts(details.findViewById(R.id.gridview)).toString());
		assertEquals(View.VISIBLE, details.findViewById(R.id.btn_exit_grp).getVisibility());
		assertEquals(View.GONE, details.findViewById(R.id.btn_exitdel_grp).getVisibility());

		// 屏蔽, 再取消
		View blockSwitch = details.findViewById(R.id.rl_switch_block_groupmsg);
		// The same row toggles the state: the first click blocks group messages and shows the
		// blocked icon, the second click unblocks and shows the other icon.
		blockSwitch.performClick();
		assertTrue(EMGroupManager.getInstance().getGroup(GROUP).isMsgBlocked());
		assertEquals(View.VISIBLE, details.findViewById(R.id.iv_switch_block_groupmsg).getVisibility());
		blockSwitch.performClick();
		assertFalse(EMGroupManager.getInstance().getGroup(GROUP).isMsgBlocked());
		assertEquals(View.VISIBLE, details.findViewById(R.id.iv_switch_unblock_groupmsg).getVisibility());

		// 清空记录: 取消不动, 确定清空
		details.findViewById(R.id.clear_all_history).performClick();
		answer(details, AlertDialog.class, "取消");
		// Cancel leaves the single seeded message in place.
		assertEquals(1, EMChatManager.getInstance().getConversation(GROUP).getAllMessages().size());
		details.findViewById(R.id.clear_all_history).performClick();
		answer(details, AlertDialog.class, "确定");
		assertTrue(EMChatManager.getInstance().getConversation(GROUP).getAllMessages().isEmpty());

		// 退群: 群没了, 两页都关
		details.findViewById(R.id.btn_exit_grp).performClick();
		answer(details, ExitGroupDialog.class, "退出");
		// Exiting finishes asynchronously, so both screens must close before the test checks that
		// the group is gone.
		waitClosed(details, chat);
		assertNull(EMGroupManager.getInstance().getGroup(GROUP));
	}

	@Test
	public void ownerDissolvesGroup() throws Exception {
		makeGroup("1");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent()
				.putExtra("chatType", ChatActivity.CHATTYPE_GROUP).putExtra("groupId", GROUP)).setup().get();
		GroupDetailsActivity details = openDetails(chat);
		// When the owner is logged in, only the dissolve button is shown.
		assertEquals(View.GONE, details.findViewById(R.id.btn_exit_grp).getVisibility());
		assertEquals(View.VISIBLE, details.findViewById(R.id.btn_exitdel_grp).getVisibility());

		details.findViewById(R.id.btn_exitdel_grp).performClick();
		answer(details, ExitGroupDialog.class, "退出");
		waitClosed(details, chat);
		assertNull(EMGroupManager.getInstance().getGroup(GROUP));

		// another group's details show none of the members seen before (the server knows no such group)
		EMGroupManager.getInstance().createGroup("1002", "新手群", "1", new String[0]);
		details = openDetails(Robolectric.buildActivity(ChatActivity.class, new Intent()
				.putExtra("chatType", ChatActivity.CHATTYPE_GROUP).putExtra("groupId", "1002")).setup().get());
		assertEquals("新手群", ((TextView) details.findViewById(R.id.group_name)).getText().toString());
		assertTrue(shownTexts(details.findViewById(R.id.gridview)).isEmpty());
	}

	@Test
	public void appKeepsChatOff() throws Exception {
		login("13800000002", "123456");
		MainTabsActivity main = Robolectric.buildActivity(MainTabsActivity.class).setup().get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.weiquan_pager);
		// Jumps to the last tab without animation before the settings message entry is clicked.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return true;
			}
		});
		main.findViewById(R.id.fl_setting_message).performClick();
		// The message entry must open MessageActivity, not a chat screen.
		assertEquals(MessageActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// ChatFrameActivity only has to build and contain its content frame.
		ChatFrameActivity frame = Robolectric.buildActivity(ChatFrameActivity.class).setup().get();
		assertNotNull(frame.findViewById(R.id.chat_frame_content));
	}
}
