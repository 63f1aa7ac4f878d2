package com.briviza.mobile.weiquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.app.AppContext;
import com.briviza.mobile.weiquan.utils.UIUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * Settings: check for an update and download it, feedback, contact ids.
 */
public class SettingsTest extends AppTestCase {

	/** Waits until the latest toast shows the text. */
	private static void waitToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Waits until the activity starts another one and returns its intent. */
	private static Intent waitStarted(final Activity activity) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				started[0] = shadowOf(activity).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0];
	}

	private static ProgressDialog latestDialog() {
		return (ProgressDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void checkUpdateUpToDate() throws Exception {
		sServer.setUpdate("2", "1.0.0", "当前已是最新版本");
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		activity.findViewById(R.id.setting_update).performClick();
		waitToast(activity.getString(R.string.already_update_version));
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void checkUpdateDownloadsAndInstalls() throws Exception {
		sServer.setUpdate("1", "1.2.0", "新版本");
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		File apk = new File(UIUtils.getBestCacheDir(activity, "apk"), "yuetan.apk");

		// 新版本：提示，进度对话框，下载到缓存，进度走到 100，再交给安装程序
		activity.findViewById(R.id.setting_update).performClick();
		Intent install = waitStarted(activity);
		assertTrue(ShadowToast.showedToast("新版本需要更新"));
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		assertEquals(256 * 1024, apk.length());
		assertEquals(100, latestDialog().getProgress());
		assertFalse(latestDialog().isShowing());
	}

	@Test
	public void rateRowOpensTheMarket() {
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		activity.findViewById(R.id.setting_rate).performClick();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.briviza.mobile.dog", market.getDataString());
	}

	@Test
	public void sendFeedback() throws Exception {
		login("13800000002", "123456");
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.setting_feedback).performClick();
		Activity activity = follow(setting, FeedBackActivity.class);
		EditText edit = (EditText) activity.findViewById(R.id.changSignature_editText);

		// 空内容：提示，不发送
		activity.findViewById(R.id.changSignature_btn).performClick();
		assertEquals(activity.getString(R.string.weiquan_feedback_hint), ShadowToast.getTextOfLatestToast());
		// 只有空白：照发，服务器拒绝，提示其消息，文字留着
		edit.setText("   ");
		activity.findViewById(R.id.changSignature_btn).performClick();
		waitToast("反馈内容不能为空");
		assertFalse(activity.isFinishing());
		assertEquals("   ", edit.getText().toString());

		edit.setText("希望能加上夜间模式");
		activity.findViewById(R.id.changSignature_btn).performClick();
		waitToast("反馈成功");
		assertTrue(activity.isFinishing());
		assertEquals(Arrays.asList("2: 希望能加上夜间模式"), sServer.feedback());
	}

	@Test
	public void contactIdsFromGlobalData() throws Exception {
		final MainTabsActivity main = Robolectric.buildActivity(MainTabsActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return AppContext.getInstance().getGlobalData() != null;
			}
		});
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.weiquan_maintab_view);
		tabs.getChildAt(tabs.getChildCount() - 1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.fl_setting_invite).performClick();
		Activity relation = follow(main, RelationActivity.class);
		assertEquals("QQ：800012345", ((TextView) relation.findViewById(R.id.apply_qqcode)).getText().toString());
		assertEquals("微信：weiquan_dog", ((TextView) relation.findViewById(R.id.apply_weixin)).getText().toString());
	}

	@Test
	public void contactIdsWithoutGlobalData() throws Exception {
		AppContext.getInstance().setGlobalData(null);
		Activity relation = Robolectric.buildActivity(RelationActivity.class).setup().get();
		assertEquals("QQ：暂无", ((TextView) relation.findViewById(R.id.apply_qqcode)).getText().toString());
		assertEquals("微信：暂无", ((TextView) relation.findViewById(R.id.apply_weixin)).getText().toString());
	}
}
