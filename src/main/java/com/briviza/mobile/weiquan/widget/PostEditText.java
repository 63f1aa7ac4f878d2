/*
 * Turns the keyboard's action key into Send and runs a given task when it is pressed.
 */
package com.briviza.mobile.weiquan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 评论输入框：键盘上的发送键（或回车）执行给定的任务
 */
public class PostEditText extends EditText {

	public PostEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setonEditorAction(final Runnable action) {
		setImeOptions(EditorInfo.IME_ACTION_SEND);
		setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A hardware Enter arrives with a key event, and only its down event runs the
				// task, so one press runs it once. Returning true consumes the action.
				if (actionId == EditorInfo.IME_ACTION_SEND
						|| (event != null && event.getAction() == KeyEvent.ACTION_DOWN)) {
					action.run();
					return true;
				}
				return false;
			}
		});
	}
}
