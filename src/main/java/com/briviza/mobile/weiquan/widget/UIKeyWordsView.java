/*
 * Lays out keyword labels left to right, starting a new row when the next label would not fit, by
 * placing each label with left and top margins inside this RelativeLayout. The click listener set
 * on this view is given to every label and is not kept by the container. Labels read it when they
 * are created, so it must be set before updateList.
 */
package com.briviza.mobile.weiquan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briviza.mobile.dog.R;

import java.util.List;

/**
 * 关键字描述组件
 */
public class UIKeyWordsView extends RelativeLayout {

	private int itemSpace = dp2px(10);
	private int mScreenWidth;
	private OnClickListener mOnClickListener;

	public UIKeyWordsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScreenWidth = getResources().getDisplayMetrics().widthPixels - dp2px(65);
	}

	private int dp2px(float dpValue) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dpValue, getResources().getDisplayMetrics());
	}

	/**
	 * 根据list数据加载关键字描述布局。关键字自动换行
	 *
	 */
	public void updateList(List<String> dataList) {
		if(dataList == null || dataList.size() == 0){
			setVisibility(GONE);
			return;
		}
		setVisibility(VISIBLE);
		removeAllViews();
		int left = 0, yIndex = -1;
		for (int i = 0; i < dataList.size(); i++) {
			View view = createView(dataList.get(i));
			LayoutParams lp = (LayoutParams) view.getLayoutParams();
			// Example with a 300px limit, a 10px gap and widths 120, 120, 80: the first label sits
			// at 0 and the second fits at 130, since 120+10+120=250. The third would need 340, so
			// it starts row 1 at margin 0.
			if (i == 0 || left + itemSpace + lp.width > mScreenWidth) {
				yIndex += 1;
				lp.leftMargin = 0;
			} else {
				lp.leftMargin = left + itemSpace;
			}
			// Rows are stacked using each label's own height, so the spacing assumes all labels
			// have the same height.
			lp.topMargin = (lp.height + itemSpace) * yIndex;
			addView(view, lp);
			left = lp.width + lp.leftMargin;
		}
	}

	/**
	 * 创建关键字描述view
	 */
	private View createView(String text) {
		TextView convertView = (TextView) View.inflate(getContext(), R.layout.weiquan_key_words_view, null);
		// The tag carries the keyword, so a click listener can read it from the clicked view.
		convertView.setTag(text);
		convertView.setText(text);
		convertView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		int width = convertView.getMeasuredWidth();
		int height = convertView.getMeasuredHeight();

		LayoutParams lp = new LayoutParams(width, height);
		convertView.setLayoutParams(lp);
		convertView.setOnClickListener(mOnClickListener);
		return convertView;
	}

	@Override
	public void setOnClickListener(OnClickListener onClickListener) {
		mOnClickListener = onClickListener;
	}
}
