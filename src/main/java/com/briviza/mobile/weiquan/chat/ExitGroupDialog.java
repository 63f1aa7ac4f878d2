/*
 * Confirm activity for leaving or dissolving a group. onCreate may replace the prompt text, exit
 * returns RESULT_OK, and cancel or the back key return the default canceled result to the caller's
 * onActivityResult.
 */
package com.briviza.mobile.weiquan.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.base.BaseActivity;

/**
 * 退群确认, 以 startActivityForResult 打开; 点退出返回 RESULT_OK.
 * extra deleteToast: 解散群时替换提示文字
 */
public class ExitGroupDialog extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_logout_actionsheet);

		String toast = getIntent().getStringExtra("deleteToast");
		// Without deleteToast, the layout's default prompt stays.
		if (toast != null) {
			((TextView) findViewById(R.id.tv_text)).setText(toast);
		}
	}

	public void exit(View view) {
		setResult(RESULT_OK);
		finish();
	}

	public void cancel(View view) {
		finish();
	}
}
