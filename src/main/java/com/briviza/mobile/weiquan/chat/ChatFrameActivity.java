/*
 * Sets chat_frame_layout as its content view, then calls findView, whose body is empty.
 */
package com.briviza.mobile.weiquan.chat;

import android.os.Bundle;

import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.base.BaseActivity;

public class ChatFrameActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_frame_layout);
		findView();
	}

	private void findView() {
	}
}
