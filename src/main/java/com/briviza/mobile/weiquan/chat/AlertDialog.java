/*
 * Activity used as a confirm box. onCreate fills the title and message from Intent extras and
 * shows the cancel button only when asked, and ok and cancel take the clicked View. The caller
 * reads the outcome in onActivityResult: only ok returns RESULT_OK, while cancel or the back key
 * leave the default canceled result.
 */
package com.briviza.mobile.weiquan.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.base.BaseActivity;

/**
 * 提示框, 以 startActivityForResult 打开; 点确定返回 RESULT_OK.
 * extras: msg 提示文字, title 标题, titleIsCancel 不显示标题, cancel 显示取消按钮
 */
public class AlertDialog extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_alert_dialog);

		TextView titleView = (TextView) findViewById(R.id.title);
		TextView msgView = (TextView) findViewById(R.id.alert_message);
		View cancelBtn = findViewById(R.id.btn_cancel);

		String title = getIntent().getStringExtra("title");
		// Without a title extra, the layout's own title text stays.
		if (title != null) {
			titleView.setText(title);
		}
		// Checked after the text is set, so titleIsCancel hides the title even when a title extra
		// was given.
		if (getIntent().getBooleanExtra("titleIsCancel", false)) {
			titleView.setVisibility(View.GONE);
		}
		msgView.setText(getIntent().getStringExtra("msg"));
		// The cancel button is hidden unless the cancel extra is true.
		cancelBtn.setVisibility(getIntent().getBooleanExtra("cancel", false) ? View.VISIBLE : View.GONE);
	}

	public void ok(View view) {
		setResult(RESULT_OK);
		finish();
	}

	public void cancel(View view) {
		finish();
	}
}
