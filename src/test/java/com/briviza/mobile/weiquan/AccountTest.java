/*
 * Drives the account screens end to end through Robolectric against the server that AppTestCase
 * starts. Each test builds activities, types into fields, clicks, and then either asserts at once
 * (checks made on the click itself) or uses waitFor until a toast, a flipper page or a finishing
 * activity shows a server answer. Screens started by another screen are built from the recorded
 * intent with follow, so flows run as chained activities. The mine tab is built once per test and
 * kept, so the tests can check that changes made on other screens reach an already built tab.
 */
package com.briviza.mobile.weiquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.volley.Volley;
import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.app.AppContext;
import com.briviza.mobile.weiquan.bean.User;
import com.briviza.mobile.weiquan.utils.SettingUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/**
 * Issue 4: log in, register with a code, reset the password, the mine tab, edit the profile, log out.
 * Users: 1 logs in, 2 logs out, 3 edits the profile, 4 resets the password; 13912345678 registers.
 */
public class AccountTest extends AppTestCase {

	@Test
	public void registerWithCodeLogsNewUserInOnMineTab() throws Exception {
		// Built first so that its mine tab already exists when registration ends and has to show
		// the new user.
		MainTabsActivity main = Robolectric.buildActivity(MainTabsActivity.class).setup().get();
		View mine = mineTab(main);
		mine.findViewById(R.id.fl_setting_detail).performClick();
		LoginActivity login = follow(main, LoginActivity.class);
		click(login, R.id.login_register_newuser);
		final RegisterActivity reg = follow(login, RegisterActivity.class);
		type(reg, R.id.register_getcode_EditText, "13912345678");
		click(reg, R.id.register_getcode_btn);
		// Flipper child 1 is the code page; it appears only after the server has answered the code
		// request, hence the wait.
		waitFor(page(reg, 1));
		assertEquals("13912345678", text(reg, R.id.sendcode_number));
		assertTrue(text(reg, R.id.sendcode_resend_textview).matches("\\d+秒后可重新发送"));
		// lastCode reads back the code the server sent to that number, so the test types what a
		// user would have received.
		type(reg, R.id.sendcode_EditText, sServer.lastCode("13912345678"));
		click(reg, R.id.sendcode_btn);
		waitFor(page(reg, 2));
		assertEquals("13912345678", text(reg, R.id.registerCom_mobilenumber));
		type(reg, R.id.registerCom_username, "新来的");
		type(reg, R.id.registerCom_password, "abc123");
		type(reg, R.id.registerCom_confirm_password, "abc123");
		click(reg, R.id.register_complete);
		// The register screen finishing is the sign that the account was made and the user logged
		// in.
		waitFor(finished(reg));
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertTrue(AppContext.getInstance().isLogin());
		// The stored user's user_name is the mobile number, while the name typed on the form is
		// what the tab shows.
		assertEquals("13912345678", SettingUtils.getUser(reg).getUser_name());
		assertEquals("新来的", text(mine, R.id.userName));
		// userLabel is visible while logged out, so GONE here shows the existing tab reacted to
		// the new login.
		assertEquals(View.GONE, mine.findViewById(R.id.userLabel).getVisibility());
	}

	@Test
	public void registerChecksNumberCodeAndForm() throws Exception {
		final RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Each pair is an input and its expected toast. The toast is read right after the click
		// without waiting, so these numbers are refused locally and the flipper stays on child 0.
		// The cases are empty, ten digits, eleven digits with a prefix the app refuses, and a
		// letter in the number.
		String[][] numbers = { { "", "请输入手机号" }, { "1381234567", "请输入正确的手机号" },
				{ "17812345678", "请输入正确的手机号" }, { "1381234567a", "请输入正确的手机号" } };
		for (String[] number : numbers) {
			type(reg, R.id.register_getcode_EditText, number[0]);
			click(reg, R.id.register_getcode_btn);
			assertEquals(number[1], ShadowToast.getTextOfLatestToast());
			assertEquals(0, flipper(reg).getDisplayedChild());
		}
		// This number is already known to the server, so the refusal arrives later and is awaited.
		type(reg, R.id.register_getcode_EditText, "13800000001");
		click(reg, R.id.register_getcode_btn);
		waitFor(toast("该手机号已注册"));
		type(reg, R.id.register_getcode_EditText, "18812345678");
		click(reg, R.id.register_getcode_btn);
		waitFor(page(reg, 1));
		String first = sServer.lastCode("18812345678");
		click(reg, R.id.sendcode_btn);
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		// Picks a code sure to differ from the one sent: 1001 if the sent code is 1000, otherwise
		// 1000.
		type(reg, R.id.sendcode_EditText, first.equals("1000") ? "1001" : "1000");
		click(reg, R.id.sendcode_btn);
		waitFor(toast("验证码错误"));
		assertEquals(1, flipper(reg).getDisplayedChild());
		// resend is enabled when the countdown ends; it stays on the code page with a new code
		TextView resend = (TextView) reg.findViewById(R.id.sendcode_resend_textview);
		assertFalse(resend.isEnabled());
		// Advancing the looper clock by 60 seconds runs the whole countdown without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(resend.isEnabled());
		assertEquals("重新发送验证码", resend.getText().toString());
		// The outbox size before the resend lets the test prove that exactly one new code went
		// out.
		int sent = sServer.outbox().size();
		resend.performClick();
		// The countdown text coming back means the resend request was answered.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(reg, R.id.sendcode_resend_textview).endsWith("秒后可重新发送");
			}
		});
		assertEquals(1, flipper(reg).getDisplayedChild());
		assertEquals(sent + 1, sServer.outbox().size());
		assertFalse(resend.isEnabled());
		type(reg, R.id.sendcode_EditText, sServer.lastCode("18812345678"));
		click(reg, R.id.sendcode_btn);
		waitFor(page(reg, 2));
		// Each row holds username, password, confirmation and expected toast. All of them are
		// refused on the click, so the toast is read without waiting.
		String[][] forms = { { "", "abc", "abc", "请把信息填写完整" }, { "小白", "", "abc", "请把信息填写完整" },
				{ "小白", "abc", "abd", "两次输入的密码不一致" } };
		for (String[] form : forms) {
			type(reg, R.id.registerCom_username, form[0]);
			type(reg, R.id.registerCom_password, form[1]);
			type(reg, R.id.registerCom_confirm_password, form[2]);
			click(reg, R.id.register_complete);
			assertEquals(form[3], ShadowToast.getTextOfLatestToast());
		}
		// back steps one page back, and leaves the screen from the number page
		reg.onBackPressed();
		assertEquals(1, flipper(reg).getDisplayedChild());
		// The title bar's left button steps back a page like the back key, and a back press on
		// page 0 is what finishes the screen.
		reg.findViewById(R.id.weiquan_titlebar_leftbtn).performClick();
		assertEquals(0, flipper(reg).getDisplayedChild());
		assertFalse(reg.isFinishing());
		reg.onBackPressed();
		assertTrue(reg.isFinishing());
		// Registration left unfinished logs no one in.
		assertFalse(AppContext.getInstance().isLogin());
	}

	@Test
	public void resetForgottenPasswordThenLogInWithIt() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.forgetPsw_textview);
		final RegisterActivity reg = follow(login, RegisterActivity.class);
		// Opened from the forgot-password link, the same RegisterActivity hides the username field
		// and relabels its last button, so one screen serves both flows.
		assertEquals(View.GONE, reg.findViewById(R.id.registerCom_username).getVisibility());
		assertEquals("重设密码", text(reg, R.id.register_complete));
		type(reg, R.id.register_getcode_EditText, "13900000009");
		click(reg, R.id.register_getcode_btn);
		// Reset reverses the registration check: a number the server does not know is refused.
		waitFor(toast("该手机号尚未注册"));
		type(reg, R.id.register_getcode_EditText, "15800000004");
		click(reg, R.id.register_getcode_btn);
		waitFor(page(reg, 1));
		type(reg, R.id.sendcode_EditText, sServer.lastCode("15800000004"));
		click(reg, R.id.sendcode_btn);
		waitFor(page(reg, 2));
		type(reg, R.id.registerCom_password, "new456");
		type(reg, R.id.registerCom_confirm_password, "new654");
		click(reg, R.id.register_complete);
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.registerCom_confirm_password, "new456");
		click(reg, R.id.register_complete);
		waitFor(finished(reg));
		assertEquals("密码已重设，请重新登录", ShadowToast.getTextOfLatestToast());
		// A reset does not log in. The login then refuses the old password and accepts the new
		// one, and the login screen finishing marks success.
		assertFalse(AppContext.getInstance().isLogin());
		logIn(login, "15800000004", "123456");
		waitFor(toast("密码错误"));
		logIn(login, "15800000004", "new456");
		waitFor(finished(login));
		assertEquals("二哈日记", AppContext.getInstance().getLoginUser().getNick_name());
	}

	@Test
	public void loginChecksInputAndShowsServerMessage() throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Empty fields are caught locally and the toast is immediate. A wrong password or an
		// unknown user is refused by the server, so those toasts are awaited, and neither finishes
		// the screen or sets a user.
		logIn(login, "", "123456");
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		logIn(login, "13800000002", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		logIn(login, "13800000002", "654321");
		waitFor(toast("密码错误"));
		logIn(login, "13700000000", "123456");
		waitFor(toast("用户不存在"));
		assertFalse(login.isFinishing());
		assertFalse(AppContext.getInstance().isLogin());
	}

	@Test
	public void loginStoresUserAndUpdatesMineTab() throws Exception {
		MainTabsActivity main = Robolectric.buildActivity(MainTabsActivity.class).setup().get();
		View mine = mineTab(main);
		// The same tab view is checked before and after, so the login has to update a tab that is
		// already built.
		assertEquals(View.VISIBLE, mine.findViewById(R.id.userLabel).getVisibility());
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		logIn(login, "13800000001", "123456");
		waitFor(finished(login));
		// The user is held both in AppContext memory and in SettingUtils storage; a restart reads
		// the stored copy.
		assertEquals("1", AppContext.getInstance().getLoginUser().getUser_id());
		assertEquals("1", SettingUtils.getUser(login).getUser_id());
		assertEquals("乐园站长", text(mine, R.id.userName));
		assertEquals(View.GONE, mine.findViewById(R.id.userLabel).getVisibility());
	}

	@Test
	public void mineTabShowsUserCountsAndOpensRows() throws Exception {
		// login sets the user without the login screen, so the tab is built already logged in.
		User user = login("13800000001", "123456");
		MainTabsActivity main = Robolectric.buildActivity(MainTabsActivity.class).setup().get();
		View mine = mineTab(main);
		// The counts come from a later request; waiting until the message count is visible lets
		// its text be asserted.
		waitFor(shown(mine, R.id.textMsgCount));
		assertEquals("乐园站长", text(mine, R.id.userName));
		assertEquals(user.getSignature(), text(mine, R.id.userSignure));
		assertEquals("2", text(mine, R.id.textMsgCount));
		assertEquals("1", text(mine, R.id.textReCount));
		waitFor(shows(mine.findViewById(R.id.userPhoto)));
		// rows and screens are parallel arrays: clicking the i-th row must start the i-th
		// activity, which is taken from the main activity's record of started intents.
		int[] rows = { R.id.fl_setting_detail, R.id.fl_setting_qzone, R.id.fl_setting_like, R.id.fl_setting_message,
				R.id.fl_setting_remind, R.id.fl_setting_quan, R.id.fl_setting_invite, R.id.fl_setting_other };
		Class<?>[] screens = { UserDetailActivity.class, PersonalActivity.class, UserLikeActivity.class,
				MessageActivity.class, RemindActivity.class, UserQuanActivity.class, RelationActivity.class,
				SettingActivity.class };
		for (int i = 0; i < rows.length; i++) {
			mine.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void editProfileIsKeptAfterRestart() throws Exception {
		login("13800000003", "123456");
		MainTabsActivity main = Robolectric.buildActivity(MainTabsActivity.class).setup().get();
		View mine = mineTab(main);
		mine.findViewById(R.id.fl_setting_detail).performClick();
		UserDetailActivity detail = follow(main, UserDetailActivity.class);
		assertEquals("柯基小短腿", text(detail, R.id.person_nickname));
		assertEquals("13800000003", text(detail, R.id.person_mobile));
		// avatar: pick a picture from the gallery, then take a photo; each is uploaded and shown
		ImageView avatar = (ImageView) detail.findViewById(R.id.person_avatar);
		// After the first load the avatar is cleared, so the next shows can only pass on the newly
		// uploaded picture.
		waitFor(shows(avatar));
		avatar.setImageDrawable(null);
		// Item 0 of the avatar dialog is the gallery and item 1 the camera; pickAvatar returns the
		// intent the screen started for the chosen item.
		Intent pick = pickAvatar(detail, 0);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// A real PNG file is written so the screen has a picture it can decode and upload.
		File png = picture(new File(detail.getCacheDir(), "face.png"));
		String face = newFace(detail, pick, new Intent().setData(Uri.fromFile(png)));
		waitFor(shows(avatar));
		Intent camera = pickAvatar(detail, 1);
		// The camera intent names its output URI. The picture is written under the cache dir at
		// that URI's path, and the result is then delivered with no data intent.
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		picture(new File(detail.getCacheDir(), output.getPath()));
		face = newFace(detail, camera, null);
		// The face now points at the test server, so it came from an upload.
		assertTrue(face.startsWith(sServer.getBaseUrl()));
		// nickname and signature
		click(detail, R.id.person_nickname_arrow);
		assertEquals("柯基小短腿", text(detail, R.id.changName_editText));
		type(detail, R.id.changName_editText, "短腿队长");
		click(detail, R.id.changName_btn);
		// Saving returns the flipper to child 0. The mine tab belongs to another activity and
		// shows the new value too.
		waitFor(page(detail, 0));
		assertEquals("短腿队长", text(detail, R.id.person_nickname));
		assertEquals("短腿队长", text(mine, R.id.userName));
		click(detail, R.id.person_signature_arrow);
		type(detail, R.id.changSignature_editText, "每天散步两次");
		click(detail, R.id.changSignature_btn);
		waitFor(page(detail, 0));
		assertEquals("每天散步两次", text(detail, R.id.person_sign));
		assertEquals("每天散步两次", text(mine, R.id.userSignure));
		// password
		click(detail, R.id.person_reset_password);
		type(detail, R.id.changPassword_old_editText, "123456");
		type(detail, R.id.changPassword_new_editText, "dog789");
		type(detail, R.id.changPassword_confirm_editText, "dog789");
		// The profile edits already left a toast with the same success text, so it is cleared to
		// make waitFor match only this request's answer.
		ShadowToast.reset();
		Volley.setLoggable(true); // the request log names each address; the passwords stay out of it
		click(detail, R.id.changPassword_btn);
		waitFor(toast("更新成功"));
		String log = "";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Volley")) {
			log += item.msg + "\n";
		}
		assertTrue(log.contains("api/user/update_pass"));
		assertFalse(log.contains("123456") || log.contains("dog789"));
		// restart: the app reads the stored user, as AppContext does on start
		AppContext.getInstance().setUser(SettingUtils.getUser(AppContext.getInstance()));
		mine = mineTab(Robolectric.buildActivity(MainTabsActivity.class).setup().get());
		assertEquals("短腿队长", text(mine, R.id.userName));
		assertEquals("每天散步两次", text(mine, R.id.userSignure));
		assertEquals(face, AppContext.getInstance().getLoginUser().getUser_face());
		assertEquals("短腿队长", login("13800000003", "dog789").getNick_name());
	}

	@Test
	public void editProfileChecksInput() throws Exception {
		login("13800000001", "123456");
		UserDetailActivity detail = Robolectric.buildActivity(UserDetailActivity.class).setup().get();
		click(detail, R.id.person_nickname_arrow);
		type(detail, R.id.changName_editText, "");
		click(detail, R.id.changName_btn);
		// Each empty field is refused at once with its own toast. Back from the name page returns
		// to child 0.
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		detail.onBackPressed();
		assertEquals(0, flipper(detail).getDisplayedChild());
		click(detail, R.id.person_signature_arrow);
		type(detail, R.id.changSignature_editText, "");
		click(detail, R.id.changSignature_btn);
		assertEquals("请输入签名", ShadowToast.getTextOfLatestToast());
		click(detail, R.id.person_reset_password);
		// Old, new and confirm fields with the expected toast: an empty old or confirm field gives
		// the same empty-field toast, and a mismatch gives its own.
		String[][] forms = { { "", "a1", "a1", "密码不能为空" }, { "123456", "a1", "", "密码不能为空" },
				{ "123456", "a1", "a2", "两次输入的新密码不一致" } };
		for (String[] form : forms) {
			type(detail, R.id.changPassword_old_editText, form[0]);
			type(detail, R.id.changPassword_new_editText, form[1]);
			type(detail, R.id.changPassword_confirm_editText, form[2]);
			click(detail, R.id.changPassword_btn);
			assertEquals(form[3], ShadowToast.getTextOfLatestToast());
		}
		// Only old and confirm are retyped. New is still a1 from the last row, so the pair matches
		// and the request reaches the server, which refuses the old password.
		type(detail, R.id.changPassword_old_editText, "000000");
		type(detail, R.id.changPassword_confirm_editText, "a1");
		click(detail, R.id.changPassword_btn);
		waitFor(toast("原密码错误"));
	}

	@Test
	public void logoutShowsLoggedOutMineTabAndSurvivesRestart() throws Exception {
		login("13800000002", "123456");
		MainTabsActivity main = Robolectric.buildActivity(MainTabsActivity.class).setup().get();
		View mine = mineTab(main);
		assertEquals("金毛豆豆", text(mine, R.id.userName));
		// 2 unread notices, no unread letters: only the notice count shows
		waitFor(shown(mine, R.id.textReCount));
		assertEquals("2", text(mine, R.id.textReCount));
		assertEquals(View.GONE, mine.findViewById(R.id.textMsgCount).getVisibility());
		mine.findViewById(R.id.fl_setting_detail).performClick();
		UserDetailActivity detail = follow(main, UserDetailActivity.class);
		click(detail, R.id.person_logout);
		// Logout finishes the detail screen at once and clears the tab: the name is empty, the
		// logged-out label is back and the notice count is hidden.
		assertTrue(detail.isFinishing());
		assertEquals("", text(mine, R.id.userName));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.userLabel).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.textReCount).getVisibility());
		// A row that needs a user now starts LoginActivity instead of its own screen.
		mine.findViewById(R.id.fl_setting_like).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Reading the stored user as a restart does gives no login, so logout cleared storage as
		// well as memory.
		AppContext.getInstance().setUser(SettingUtils.getUser(AppContext.getInstance()));
		assertFalse(AppContext.getInstance().isLogin());
	}

	// ---- helpers ----

	private static View mineTab(MainTabsActivity main) throws Exception {
		ViewPager pager = (ViewPager) main.findViewById(R.id.weiquan_pager);
		// The mine tab is the pager's last page. Switching without animation and then idling lets
		// the page be built before its views are looked up.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		shadowOf(Looper.getMainLooper()).idle();
		// Returns the window's root view, reached from a row of the tab, so later lookups search
		// the whole screen.
		return main.findViewById(R.id.fl_setting_detail).getRootView();
	}

	private static Intent pickAvatar(Activity detail, int item) {
		click(detail, R.id.person_avatar);
		// Clicks the dialog item, then pops the intent the screen started for it.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return shadowOf(detail).getNextStartedActivity();
	}

	private static File picture(File file) throws Exception {
		// The image is all black; only its being a valid PNG matters to the upload.
		ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	/** Hands the picker's result to the screen and waits for the uploaded face. */
	private static String newFace(Activity detail, Intent request, Intent result) throws Exception {
		// Needs a logged-in user whose face is not null. The old value has to be read before the
		// result is delivered, because the wait ends when the user's face changes after the upload
		// is answered.
		final String old = AppContext.getInstance().getLoginUser().getUser_face();
		shadowOf(detail).receiveResult(request, Activity.RESULT_OK, result);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !old.equals(AppContext.getInstance().getLoginUser().getUser_face());
			}
		});
		assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
		return AppContext.getInstance().getLoginUser().getUser_face();
	}

	private static void logIn(Activity login, String mobile, String password) {
		type(login, R.id.account_login, mobile);
		type(login, R.id.password_login, password);
		click(login, R.id.login_next);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static ViewFlipper flipper(Activity a) {
		return (ViewFlipper) a.findViewById(R.id.viewflipper);
	}

	/**
	 * Each of these conditions re-reads the view state on every poll of waitFor.
	 */
	private static Callable<Boolean> page(final Activity a, final int child) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return flipper(a).getDisplayedChild() == child;
			}
		};
	}

	private static Callable<Boolean> finished(final Activity a) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.isFinishing();
			}
		};
	}

	private static Callable<Boolean> shown(final View root, final int id) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return root.findViewById(id).getVisibility() == View.VISIBLE;
			}
		};
	}

	/** Picasso has put a loaded picture (not the placeholder shape) into the view. */
	private static Callable<Boolean> shows(final View image) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Picasso's dispatcher hands results over in batches after a delay on the looper clock
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				return ((ImageView) image).getDrawable() instanceof BitmapDrawable;
			}
		};
	}
}
