/*
 * Collects a mobile number and password, checks that neither is empty, and sends a login request
 * on the background queue. HandleLoginTask parses the reply. If chat is enabled in Config and the
 * login succeeded, the chat login runs in that same background step. The main-thread handler then
 * stores the user in AppContext and settings, notifies observers with "login", and closes the
 * screen. A failed login shows the server's message as a toast. The register link and the
 * forgot-password link both open RegisterActivity.
 */
package com.briviza.mobile.weiquan;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.core.RequestCallback;
import com.android.volley.core.RequestManager;
import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.app.AppContext;
import com.briviza.mobile.weiquan.base.BaseActivity;
import com.briviza.mobile.weiquan.bean.Result;
import com.briviza.mobile.weiquan.bean.User;
import com.briviza.mobile.weiquan.chat.ChatHelp;
import com.briviza.mobile.weiquan.constants.Config;
import com.briviza.mobile.weiquan.constants.Constants;
import com.briviza.mobile.weiquan.request.WeiQuanRequest;
import com.briviza.mobile.weiquan.utils.JsonUtils;
import com.briviza.mobile.weiquan.utils.SettingUtils;
import com.briviza.mobile.weiquan.utils.Toaster;
import com.briviza.mobile.weiquan.utils.UIUtils;
import com.briviza.mobile.weiquan.widget.UIToolBar;

public class LoginActivity extends BaseActivity implements Constants, View.OnClickListener {

	private EditText account_edt, password_edt;
	private TextView forget_textview;
	private TextView login_agree;

	private Button login_next;
	private TextView login_register_newuser;
	private UIToolBar mToolBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		findViews();
	}

	protected void findViews() {
		mToolBar = (UIToolBar) findViewById(R.id.weiquan_toolbar);
		mToolBar.setTitle(getTitle());

		login_agree = (TextView) findViewById(R.id.login_agree);
		String agree = getString(R.string.register_argee_protocal);
		String protocal = getString(R.string.register_user_protocal);
		// The displayed text is the two strings joined, and the protocol string is passed again as
		// the part for formatText to format.
		login_agree.setText(UIUtils.formatText(this,agree+protocal, protocal));
		
		account_edt = (EditText) findViewById(R.id.account_login);
		password_edt = (EditText) findViewById(R.id.password_login);

		forget_textview = (TextView) findViewById(R.id.forgetPsw_textview);
		forget_textview.setOnClickListener(this);

		login_register_newuser = (TextView) findViewById(R.id.login_register_newuser);
		login_register_newuser.setOnClickListener(this);

		login_next = (Button) findViewById(R.id.login_next);
		login_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_next:
			if (validateLogin()) {
				login();
			}
			break;
		case R.id.login_register_newuser:
			Intent register_intent = new Intent(this, RegisterActivity.class);
			startActivity(register_intent);
			break;
		case R.id.forgetPsw_textview:
			Intent forget_intent = new Intent(this, RegisterActivity.class);
			// Same screen as the register link, but with "state" set true; the register link sends
			// no extra.
			forget_intent.putExtra("state", true);
			startActivity(forget_intent);
			break;

		default:
			break;
		}
	}

	/**
	 * The account field is checked first, then the password field, and only the first empty field
	 * gets a toast; for example, if both are empty, only the account hint is shown.
	 */
	private boolean validateLogin() {
		boolean flag = false;
		if (TextUtils.isEmpty(account_edt.getText())) {
			Toaster.show(this, R.string.login_accoutn_hint);
		} else if (TextUtils.isEmpty(password_edt.getText())) {
			Toaster.show(this, R.string.login_password_hint);
		} else {
			flag = true;
		}
		return flag;
	}
	
	private void login() {
		UIUtils.toggleInputFromWindow(password_edt, false);
		String mobile = account_edt.getText().toString();
		String password = password_edt.getText().toString();
		// No reference to the request is kept; every tap that passes validation queues a new
		// request.
		RequestManager.queue().useBackgroundQueue().addRequest(new WeiQuanRequest.LoginRequest(mobile, password), new HandleLoginTask());
	}

	/**
	 * Called from doInBackground, so this runs off the main thread; it casts the result data to
	 * User.
	 */
	public void loginToChat(Result result) {
		ChatHelp chatHelp = ChatHelp.getInstance(AppContext.getInstance());
		User user = (User) result.getData();
		chatHelp.loginToChat(user.getUser_id());
	}

	class HandleLoginTask extends RequestCallback<String, Result> {

		@Override
		public Result doInBackground(String content) {
			Result result = JsonUtils.parse(content, JsonUtils.RESULT_TYPE_LOGIN);
			// Chat login is tried only when chat is enabled and the login succeeded, and it
			// finishes before onPostExecute stores the user.
			if (Config.isOpenEasemob() && result.isSuccess()) {
				loginToChat(result);
			}
			return result;
		}

		@Override
		public void onPostExecute(Result result) {
			// The user is set in memory, persisted, and announced to observers before the screen
			// closes.
			if (result.isSuccess()) {
				User user = (User) result.getData();
				AppContext.getInstance().setUser(user);
				SettingUtils.storeUser(LoginActivity.this, user);
				AppContext.getInstance().notifyObservers("login");
				finish();
			} else {
				// A failed login keeps the screen open and shows the message from the parsed
				// result.
				Toaster.show(LoginActivity.this, result.getMessage());
			}
		}

	}


}
