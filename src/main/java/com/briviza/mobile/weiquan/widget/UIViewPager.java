/*
 * Hides or shows a header as the list on the pager's current page leaves or reaches its top. While
 * the pager is attached to a window, it listens to the window's global scroll-changed callback, so
 * a scroll anywhere in the window re-runs the check. Each check finds the one registered list
 * whose page sits at the pager's scroll position and sets the header to VISIBLE or GONE from that
 * list alone. The header and the lists can be set in any order. Until a header is set, the
 * callback does nothing.
 */
package com.briviza.mobile.weiquan.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 带头部的 ViewPager：当前页的列表离开顶部时收起头部，回到顶部时再显示。
 * 各页的列表用 setContentView 登记，它们自己的滚动监听不受影响。
 */
public class UIViewPager extends ViewPager implements ViewTreeObserver.OnScrollChangedListener {

	private View mHeaderView;
	private final List<AbsListView> mContentViews = new ArrayList<AbsListView>();

	public UIViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHeaderView(View headerView) {
		mHeaderView = headerView;
	}

	public void setContentView(AbsListView listView) {
		mContentViews.add(listView);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		getViewTreeObserver().addOnScrollChangedListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		getViewTreeObserver().removeOnScrollChangedListener(this);
		super.onDetachedFromWindow();
	}

	@Override
	public void onScrollChanged() {
		if (mHeaderView == null) {
			return;
		}
		for (AbsListView listView : mContentViews) {
			if (isCurrentPage(listView)) {
				View first = listView.getChildAt(0);
				// An empty list counts as at its top. Otherwise adapter row 0 must be the first
				// visible row and its view must not be pushed above the list's top edge, so a
				// first child at top -5 hides the header.
				boolean atTop = first == null || (listView.getFirstVisiblePosition() == 0 && first.getTop() >= 0);
				int visibility = atTop ? VISIBLE : GONE;
				if (mHeaderView.getVisibility() != visibility) {
					mHeaderView.setVisibility(visibility);
				}
				return;
			}
		}
	}

	// 列表所在的页是否正显示在 ViewPager 中
	private boolean isCurrentPage(View view) {
		View page = view;
		ViewParent parent = view.getParent();
		// Climbs from the list to the direct child of this pager, which is its page. A list whose
		// parent chain ends at a non-View before reaching the pager is never current.
		while (parent != this) {
			if (!(parent instanceof View)) {
				return false;
			}
			page = (View) parent;
			parent = parent.getParent();
		}
		// The page counts as current when its left edge lies within half a page width of the
		// pager's scrolled origin. With no padding, a 1080-wide page at left 1080 and scrollX 900
		// gives a gap of 180, which is under 540, so that page is current.
		return Math.abs(page.getLeft() - getPaddingLeft() - getScrollX()) < page.getWidth() / 2;
	}
}
