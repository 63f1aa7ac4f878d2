/*
 * Runs either registration or a password reset, chosen by the boolean "state" extra, across three
 * ViewFlipper pages: phone number, verification code and final form. A successful code send
 * restarts a 59-second countdown that locks the resend link and, from the first page, advances; a
 * successful code check advances to the final page; a successful register or reset finishes the
 * activity. mobileNumber and signKey carry the values entered on earlier pages into later
 * requests, and back steps the flipper back one page.
 */
package com.briviza.mobile.weiquan;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.volley.core.RequestCallback;
import com.android.volley.core.RequestManager;
import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.app.AppContext;
import com.briviza.mobile.weiquan.base.BaseActivity;
import com.briviza.mobile.weiquan.bean.Result;
import com.briviza.mobile.weiquan.bean.User;
import com.briviza.mobile.weiquan.constants.Constants;
import com.briviza.mobile.weiquan.request.WeiQuanRequest;
import com.briviza.mobile.weiquan.utils.JsonUtils;
import com.briviza.mobile.weiquan.utils.SettingUtils;
import com.briviza.mobile.weiquan.utils.Toaster;
import com.briviza.mobile.weiquan.utils.UIUtils;
import com.briviza.mobile.weiquan.widget.UIToolBar;

public class RegisterActivity extends BaseActivity implements Constants,
		View.OnClickListener {
	/**
	 * Task names: the two code tasks share SendCodeTask, and the two finish tasks share
	 * HandleRegisterTask.
	 */
	private static final String SEND_CODE_TASK = "SEND_CODE_TASK";
	private static final String TEST_CODE_TASK = "TEST_CODE_TASK";
	private static final String REGISTER_FINISH_TASK= "REGISTER_FINISH_TASK";
	private static final String RESET_FINISH_TASK = "RESET_FINISH_TASK";

	private UIToolBar mToolBar;
	private EditText password_EditText;
	private EditText username_EditText;
	private EditText mobile_edt;
	private EditText sendcode_EditText;
	private EditText confirmPassword_EditText;
	private TextView mobilenumber;
	private TextView sendcode_number;
	private TextView sendcode_resend_textview;
	private RequestManager.RequestController mRequest;
	private ViewFlipper mViewFlipper;
	private MyCount myCount;
	/**
	 * Captured when a code is sent and reused by the code check, register and reset requests, even
	 * if the field changes later.
	 */
	private String mobileNumber;
	/**
	 * Code captured when it is checked and sent again with the reset request.
	 */
	private String signKey;
	/**
	 * True only when the send comes from the first page; a resend sets false, so its success
	 * restarts the countdown without turning the page.
	 */
	private boolean isSend;
	private boolean isReset;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);
		isReset = getIntent().getBooleanExtra("state", false);
		mViewFlipper = (ViewFlipper) findViewById(R.id.viewflipper);
		mToolBar = (UIToolBar) findViewById(R.id.weiquan_toolbar);
		mToolBar.setTitle(getTitle());
		mToolBar.setOnBackClickListener(this);

		initSendViews();
		initCodeViews();
		initOverViews();

		// 59000 ms in 1000 ms ticks; onTick shows whole seconds left, so 58999 ms shows 58.
		myCount = new MyCount(59000, 1000);
		mRequest = RequestManager.queue().useBackgroundQueue();
	}

	private void initSendViews() {
		mobile_edt = (EditText) findViewById(R.id.register_getcode_EditText);
		findViewById(R.id.register_getcode_btn).setOnClickListener(this);
		findViewById(R.id.register_getcode_hasAccount).setOnClickListener(this);
		TextView register_appname = (TextView) findViewById(R.id.register_appname);
		String text = getString(R.string.register_argee_protocal);
		String label = getString(R.string.register_user_protocal);
		register_appname.setText(UIUtils.formatText(this,
				text + label, label));
	}

	private void initCodeViews() {
		sendcode_number = (TextView) findViewById(R.id.sendcode_number);
		sendcode_EditText = (EditText) findViewById(R.id.sendcode_EditText);
		sendcode_resend_textview = (TextView) findViewById(R.id.sendcode_resend_textview);
		// The resend link starts disabled and is enabled only by the countdown's onFinish.
		sendcode_resend_textview.setEnabled(false);
		sendcode_resend_textview.setOnClickListener(this);
		findViewById(R.id.sendcode_btn).setOnClickListener(this);
	}

	private void initOverViews() {
		mobilenumber = (TextView) findViewById(R.id.registerCom_mobilenumber);
		username_EditText = (EditText) findViewById(R.id.registerCom_username);
		// The reset flow hides the nickname field and relabels the finish button.
		username_EditText.setVisibility(isReset ? View.GONE : View.VISIBLE);
		password_EditText = (EditText) findViewById(R.id.registerCom_password);
		confirmPassword_EditText = (EditText) findViewById(R.id.registerCom_confirm_password);
		Button btnFinish = (Button) findViewById(R.id.register_complete);
		btnFinish.setOnClickListener(this);
		if (isReset)
			btnFinish.setText("重设密码");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.weiquan_titlebar_leftbtn:
			onBackEndTask();
			break;
		case R.id.register_getcode_btn:
			if (validateMobile()) {
				isSend = true;
				sendCodeTask();
			}			
			break;
		case R.id.sendcode_btn:
			validateCode();
			break;
		case R.id.sendcode_resend_textview:
			isSend = false;
			sendCodeTask();
			break;
		case R.id.register_complete:
			register();
			break;
		case R.id.register_getcode_hasAccount:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onBackEndTask() {
		// On the first page back behaves as usual; on later pages it stops the countdown and shows
		// the previous page.
		if (mViewFlipper.getDisplayedChild() == 0) {
			super.onBackEndTask();
		} else {
			myCount.cancel();
			mViewFlipper.showPrevious();
		}
	}

	private void sendCodeTask() {
		mobile_edt.clearFocus();
		mobileNumber = mobile_edt.getText().toString();

		mRequest.addRequest(new WeiQuanRequest.QuanCodeRequest(mobileNumber, !isReset),
				new SendCodeTask(SEND_CODE_TASK));

		// Both later pages show the number before the response arrives; a failed send leaves them
		// set and stays on the current page.
		mobilenumber.setText(mobileNumber);
		sendcode_number.setText(mobileNumber);
	}
	
	private boolean validateMobile() {
		boolean valid = false;
		String text = mobile_edt.getText().toString();
		if (TextUtils.isEmpty(text)) {
			Toaster.show(this, R.string.login_accoutn_hint);
		} else if (!text.matches("[1][358]\\d{9}")) {
			// 11 digits starting with 13, 15 or 18
			Toaster.show(this, R.string.weiquan_register_phone_error);
		} else {
			valid = true;
		}
		return valid;
	}

	private void validateCode() {
		if (TextUtils.isEmpty(sendcode_EditText.getText())) {
			Toaster.show(this, R.string.login_code_hint);
		} else {
			sendcode_EditText.clearFocus();
			// Kept for the reset request; the registration request does not send it.
			signKey = sendcode_EditText.getText().toString();
			mRequest.addRequest(new WeiQuanRequest.QuanTestCodeRequest(mobileNumber, signKey),
					new SendCodeTask(TEST_CODE_TASK));
		}
	}

	private void register() {
		String nickName = username_EditText.getText().toString();
		String password = password_EditText.getText().toString();
		String confirmPassword = confirmPassword_EditText.getText().toString();
		if (isReset) {
			if (validateResetInfo(password, confirmPassword)) {
				// Hides the keyboard before sending.
				UIUtils.toggleInputFromWindow(confirmPassword_EditText, false);
				mRequest.addRequest(new WeiQuanRequest.QuanResetRequest(mobileNumber, signKey, password),
						new HandleRegisterTask(RESET_FINISH_TASK));
			}
		} else {
			if (validateRegisterInfo(nickName, password, confirmPassword)) {
				UIUtils.toggleInputFromWindow(confirmPassword_EditText, false);
				// Sends confirmPassword, equal to password once validation has passed.
				mRequest.addRequest(new WeiQuanRequest.QuanRegisterRequest(mobileNumber,
						confirmPassword, nickName),
						new HandleRegisterTask(REGISTER_FINISH_TASK));
			}
		}
	}


	private boolean validateRegisterInfo(String nickName, String password, String confirmPassword) {
		boolean valid = false;
		// Equality is exact with no trimming, and a field of spaces only counts as filled.
		if (TextUtils.isEmpty(nickName) || TextUtils.isEmpty(password)
				|| TextUtils.isEmpty(confirmPassword)) {
			Toaster.show(this, R.string.weiquan_must_info_not_null);
		} else if (!password.equals(confirmPassword)) {
			Toaster.show(this, R.string.weiquan_sure_info_equal);
		} else {
			valid = true;
		}
		return valid;
	}

	private boolean validateResetInfo(String password, String confirmPassword) {
		boolean valid = false;
		if (TextUtils.isEmpty(password)
				|| TextUtils.isEmpty(confirmPassword)) {
			Toaster.show(this, R.string.weiquan_must_info_not_null);
		} else if (!password.equals(confirmPassword)) {
			Toaster.show(this, R.string.weiquan_sure_info_equal);
		} else {
			valid = true;
		}
		return valid;
	}

	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			sendcode_resend_textview.setEnabled(true);
			sendcode_resend_textview.setText(R.string.weiquan_retry_sendcode_text);
		}

		 /**
		  * Fires once per interval with the remaining milliseconds, replacing the resend label
		  * with the seconds left.
		  */
		 @Override
		 public void onTick(long millisUntilFinished) {
			String text = getString(R.string.weiquan_register_code_tips, millisUntilFinished / 1000);
			sendcode_resend_textview.setText(text);
		 }
	}

	class HandleRegisterTask extends RequestCallback<String, Result> {

		private String taskName;

		public HandleRegisterTask(String taskName) {
			this.taskName = taskName;
		}

		@Override
		public Result doInBackground(String content) {
			// Parsed as a login result, so a successful registration carries the User.
			return JsonUtils.parse(content, JsonUtils.RESULT_TYPE_LOGIN);
		}

		@Override
		public void onPostExecute(Result result) {
			if (result.isSuccess()) {
				if (taskName.equals(REGISTER_FINISH_TASK)) {
					User user = (User) result.getData();
					// The new user is set in memory and also stored, so the login survives a
					// restart; "login" tells the mine tab, as LoginActivity does.
					AppContext.getInstance().setUser(user);
					SettingUtils.storeUser(RegisterActivity.this, user);
					AppContext.getInstance().notifyObservers("login");
					Toaster.show(RegisterActivity.this, R.string.weiquan_register_success);
				} else if (taskName.equals(RESET_FINISH_TASK)) {
					Toaster.show(RegisterActivity.this, R.string.weiquan_reset_userpass_success);
				}
				// Either flow closes the screen on success; failures show the server message and
				// keep the page.
				finish();
			} else {
				Toaster.show(RegisterActivity.this, result.getMessage());
			}
		}
	}

	private class SendCodeTask extends RequestCallback<String, Result> {

		private String taskName;

		public SendCodeTask(String taskName) {
			this.taskName = taskName;
		}

		@Override
		public Result doInBackground(String content) {
			return JsonUtils.parse(content, "");
		}

		@Override
		public void onPostExecute(Result result) {
			if (result.isSuccess()) {
				if (taskName.equals(SEND_CODE_TASK)) {
					// 重新倒计时，结束前不能再发
					sendcode_resend_textview.setEnabled(false);
					myCount.start();
					if (isSend)
						mViewFlipper.showNext();
				} else {
					// A successful code check stops the countdown and shows the final form.
					myCount.cancel();
					mViewFlipper.showNext();
				}
			} else {
				Toaster.show(RegisterActivity.this, result.getMessage());
			}
		}
	}
}
