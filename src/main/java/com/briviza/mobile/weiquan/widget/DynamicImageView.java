/*
 * Shows the first image of a list at the full available width. Its height comes from the current
 * drawable's aspect ratio, or 4:3 when that isn't known. An empty list hides the view.
 */
package com.briviza.mobile.weiquan.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.briviza.mobile.dog.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 帖子大图：占满宽度，高度按图片宽高比（尚无尺寸时按 4:3）
 */
public class DynamicImageView extends ImageView {

	public DynamicImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.CENTER_CROP);
	}

	/**
	 * 显示第一张图，没有图时隐藏
	 */
	public void updateView(List<String> images) {
		if (images == null || images.isEmpty()) {
			// Cancelling stops an earlier load from filling this view after it is hidden.
			Picasso.with(getContext()).cancelRequest(this);
			setVisibility(GONE);
			return;
		}
		setVisibility(VISIBLE);
		Picasso.with(getContext()).load(images.get(0))
				.placeholder(R.drawable.weiquan_placeholder_drawable).into(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		Drawable drawable = getDrawable();
		if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
			// Multiplies before dividing in int math, so width 1080 with an 800x600 image gives
			// 1080 * 600 / 800 = 810. The height spec is ignored.
			setMeasuredDimension(width, width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
		} else {
			setMeasuredDimension(width, width * 3 / 4);
		}
	}
}
