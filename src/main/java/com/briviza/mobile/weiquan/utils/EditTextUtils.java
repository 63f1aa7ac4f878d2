/*
 * Single helper that sets the Done key and routes both it and a hardware Enter press to one
 * Runnable.
 */
package com.briviza.mobile.weiquan.utils;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 输入框工具
 */
public final class EditTextUtils {

	private EditTextUtils() {
	}

	/**
	 * 键盘上的完成键(或回车)执行给定的任务
	 */
	public static void onDone(EditText editText, final Runnable action) {
		editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// Replaces any editor-action listener already set on the field.
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
					action.run();
					return true;
				}
				return false;
			}
		});
	}
}
