/*
 * Builds equal-width bottom tabs with the icon above the text and keeps one tab in the selected
 * state. Clicking a tab selects it and reports its index.
 */
package com.briviza.mobile.weiquan.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briviza.mobile.dog.R;

/**
 * 首页底部标签栏：图标在上、文字在下，选中的标签处于 selected 状态。点击标签选中它并回调 onChanged。
 */
public class UITabWidget extends LinearLayout {

	public interface OnItemChangedListener {
		void onChanged(int position);
	}

	private OnItemChangedListener mListener;

	public UITabWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setOnItemChangedListener(OnItemChangedListener listener) {
		mListener = listener;
	}

	/**
	 * 在 position 处加一个标签，资源 id 为 0 时不设图标或文字
	 */
	public void addTabView(int iconRes, int textRes, int position) {
		float density = getResources().getDisplayMetrics().density;
		TextView tab = new TextView(getContext());
		tab.setGravity(Gravity.CENTER);
		tab.setPadding(0, (int) (4 * density), 0, (int) (4 * density));
		tab.setTextColor(getResources().getColorStateList(R.color.weiquan_tab_text_color));
		if (iconRes != 0) {
			Drawable icon = getResources().getDrawable(iconRes);
			// setCompoundDrawables draws with the bounds it is given, so the icon is sized to 24dp
			// here.
			icon.setBounds(0, 0, (int) (24 * density), (int) (24 * density));
			tab.setCompoundDrawables(null, icon, null, null);
		}
		if (textRes != 0) {
			tab.setText(textRes);
		}
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The index is read at click time, so it stays correct when tabs are later
				// inserted before this one.
				int index = indexOfChild(view);
				setChecked(index, true);
				if (mListener != null) {
					// The listener fires even when the tab was already selected.
					mListener.onChanged(index);
				}
			}
		});
		// Width 0 with weight 1 gives every tab an equal share of the row.
		addView(tab, position, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
	}

	/**
	 * 选中（或取消）position 处的标签；选中时其他标签取消
	 */
	public void setChecked(int position, boolean checked) {
		for (int i = 0; i < getChildCount(); i++) {
			// With checked false, only the given tab is cleared and the others keep their state.
			if (i == position) {
				getChildAt(i).setSelected(checked);
			} else if (checked) {
				getChildAt(i).setSelected(false);
			}
		}
	}
}
