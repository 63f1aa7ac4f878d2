/*
 * Draws one dot per pager page and fills the current page's dot, once setViewPager links it to a
 * pager whose adapter is already set. The dot count is read from the adapter on every measure and
 * draw. Page selection updates mCurrentPage and redraws. An adapter data change also remeasures,
 * since the width depends on the count.
 */
package com.briviza.mobile.weiquan.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.briviza.mobile.dog.R;

/**
 * 圆点页码：每页一个圆点，当前页实心填充色。
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private ViewPager mViewPager;
	private int mCurrentPage;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = getResources().getDimension(R.dimen.default_circle_indicator_radius);
		mPaintPage.setColor(getResources().getColor(R.color.default_circle_indicator_page_color));
		mPaintFill.setColor(getResources().getColor(R.color.default_circle_indicator_fill_color));
	}

	/**
	 * 适配器需已设置；页数变化时重画
	 */
	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		// setOnPageChangeListener holds a single listener, so this replaces any listener set on
		// the pager before.
		mViewPager.setOnPageChangeListener(this);
		mViewPager.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				requestLayout();
				invalidate();
			}
		});
		mCurrentPage = mViewPager.getCurrentItem();
		invalidate();
	}

	private int getCount() {
		return mViewPager == null ? 0 : mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each dot takes three radii of width, so 5 pages with radius 4px need 60px plus padding.
		// The height is one diameter plus 1px.
		int width = (int) (getPaddingLeft() + getPaddingRight() + getCount() * 3 * mRadius);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getCount();
		// 圆心间距 3 个半径，整体居中
		float step = 3 * mRadius;
		// With width 60, 5 dots and step 12, the first center lands at (60 - 48) / 2 = 6 and the
		// last at 54.
		float x = (getWidth() - (count - 1) * step) / 2;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(x + i * step, y, mRadius, i == mCurrentPage ? mPaintFill : mPaintPage);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
