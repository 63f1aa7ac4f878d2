/*
 * Supplies a plain ListView as the pull-to-refresh content and reports it ready to pull only when
 * it is scrolled fully to the top.
 */
package com.briviza.mobile.weiquan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 可下拉刷新的 ListView，getRefreshableView 取得其中的列表
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		return new ListView(context);
	}

	@Override
	protected boolean isReadyForPull() {
		ListView listView = getRefreshableView();
		View first = listView.getChildAt(0);
		// An empty list is ready. If row 0 is scrolled 10px up, its top sits above the top
		// padding, so the list isn't ready.
		return first == null || (listView.getFirstVisiblePosition() == 0
				&& first.getTop() >= listView.getPaddingTop());
	}
}
