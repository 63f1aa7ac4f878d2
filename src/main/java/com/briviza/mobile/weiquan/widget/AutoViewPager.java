/*
 * Advances the pager one page on a fixed timer and wraps from the last page to the first.
 * startAutoScroll and stopAutoScroll turn the timer on and off, and a touch pauses it until the
 * finger lifts.
 */
package com.briviza.mobile.weiquan.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自动翻页的 ViewPager（广告位），到最后一页后回到第一页；手指按住时暂停。
 */
public class AutoViewPager extends ViewPager {

	private static final long INTERVAL = 4000;

	private boolean isAutoScroll;

	private final Runnable mScrollTask = new Runnable() {
		@Override
		public void run() {
			int count = getAdapter() == null ? 0 : getAdapter().getCount();
			if (count > 1) {
				// With 3 pages on item 2, (2 + 1) % 3 gives 0, so the pager wraps to the first
				// page. With one page or none, the task still reposts itself but never moves.
				setCurrentItem((getCurrentItem() + 1) % count);
			}
			postDelayed(this, INTERVAL);
		}
	};

	public AutoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startAutoScroll() {
		isAutoScroll = true;
		// Removing first keeps repeated calls from queuing a second self-posting chain.
		removeCallbacks(mScrollTask);
		postDelayed(mScrollTask, INTERVAL);
	}

	public void stopAutoScroll() {
		isAutoScroll = false;
		removeCallbacks(mScrollTask);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (isAutoScroll) {
			int action = ev.getAction();
			if (action == MotionEvent.ACTION_DOWN) {
				removeCallbacks(mScrollTask);
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				// Lifting the finger restarts the full interval rather than resuming the old
				// countdown.
				startAutoScroll();
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
