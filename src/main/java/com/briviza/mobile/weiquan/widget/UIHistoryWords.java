/*
 * Lists search history words newest first, with a clear row at the bottom, and hides itself when
 * the list is empty.
 */
package com.briviza.mobile.weiquan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.utils.SettingUtils;

import java.util.List;

/**
 * 搜索历史：最近搜的词在上，词的 tag 是词本身，点击交给 setOnClickListener 的监听；
 * 最下面的按钮清空历史（SettingUtils）并隐藏本组件。
 */
public class UIHistoryWords extends LinearLayout {

	private OnClickListener mOnClickListener;

	public UIHistoryWords(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void updateList(List<String> dataList) {
		removeAllViews();
		if (dataList == null || dataList.size() == 0) {
			setVisibility(GONE);
			return;
		}
		setVisibility(VISIBLE);
		// Walks the list backward, so its last entry lands at the top.
		for (int i = dataList.size() - 1; i >= 0; i--) {
			TextView wordView = createView(dataList.get(i));
			// The tag carries the word, so the shared listener can read it from whichever view was
			// clicked.
			wordView.setTag(dataList.get(i));
			wordView.setOnClickListener(mOnClickListener);
			addView(wordView);
		}
		TextView clearView = createView(getResources().getString(R.string.weiquan_clear_history_words));
		clearView.setGravity(Gravity.CENTER);
		clearView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingUtils.clearHistoryWords(getContext());
				// Passing null reuses the empty path, which removes every row and hides the view.
				updateList(null);
			}
		});
		addView(clearView);
	}

	private TextView createView(String text) {
		TextView textView = new TextView(getContext());
		// 10dp in pixels, so 20px at density 2, with 15sp text below.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
				getResources().getDisplayMetrics());
		textView.setPadding(padding, padding, padding, padding);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		textView.setText(text);
		return textView;
	}

	/**
	 * 保存历史词的点击监听，之后 updateList 建的词才会用到
	 */
	@Override
	public void setOnClickListener(OnClickListener onClickListener) {
		// The layout itself never gets this listener, since the superclass method isn't called.
		mOnClickListener = onClickListener;
	}
}
