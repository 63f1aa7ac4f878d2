/*
 * Stacks a zero-height header above a subclass-built content view. A downward drag begun while the
 * content reports it is at its top becomes a header that grows with the finger.
 * onInterceptTouchEvent decides when to take over the gesture. onTouchEvent resizes the header
 * and, on release, either starts a refresh or collapses it. isRefreshing blocks new drags until
 * onRefreshComplete is called.
 */
package com.briviza.mobile.weiquan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briviza.mobile.dog.R;

/**
 * 下拉刷新基类：上面是刷新头，下面是 createRefreshableView 建的内容视图。
 * 内容在顶部时继续下拉，刷新头拉过自身高度后松手开始刷新，回调 OnRefreshListener，
 * 直到 onRefreshComplete 收起刷新头。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	// 手指移动距离与刷新头高度之比
	private static final float FRICTION = 2.0f;

	private final T mRefreshableView;
	private final View mHeaderView;
	private final ProgressBar mProgressBar;
	private final TextView mHeaderText;
	private final int mHeaderHeight;
	private final int mTouchSlop;

	private OnRefreshListener mOnRefreshListener;
	private boolean isPullToRefreshEnabled = true;
	private boolean isRefreshing;
	private boolean isBeingDragged;
	private float mInitialY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 56dp in pixels; the header must reach this height for a release to refresh.
		mHeaderHeight = (int) (56 * getResources().getDisplayMetrics().density);
		mHeaderView = inflate(context, R.layout.pull_to_refresh_header, null);
		mProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		// 刷新头平时高度为 0
		addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		mRefreshableView = createRefreshableView(context);
		// Height 0 with weight 1 lets the content fill whatever space the header leaves.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	protected abstract T createRefreshableView(Context context);

	/**
	 * 内容是否已在顶部，可以开始下拉
	 */
	protected abstract boolean isReadyForPull();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public void setPullToRefreshEnabled(boolean enabled) {
		isPullToRefreshEnabled = enabled;
	}

	/**
	 * 刷新结束，收起刷新头
	 */
	public void onRefreshComplete() {
		isRefreshing = false;
		mProgressBar.setVisibility(View.GONE);
		setHeaderHeight(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While pulling is disabled or a refresh is running, every touch goes to the content.
		if (!isPullToRefreshEnabled || isRefreshing) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mInitialY = event.getY();
			isBeingDragged = false;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && !isBeingDragged) {
			// Only a downward move beyond the touch slop, measured once the content is at its top,
			// starts a drag; upward moves never do.
			if (!isReadyForPull()) {
				// 内容还在滚动，从到顶的位置开始算下拉距离
				mInitialY = event.getY();
			} else if (event.getY() - mInitialY > mTouchSlop) {
				isBeingDragged = true;
			}
		}
		return isBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isBeingDragged) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// With friction 2, dragging 336px below the start gives a 168px header, which is the
			// threshold at density 3. Moving back above the start clamps the height to 0.
			int height = (int) Math.max(0, (event.getY() - mInitialY) / FRICTION);
			setHeaderHeight(height);
			mHeaderText.setText(height >= mHeaderHeight ? R.string.pull_to_refresh_release_label
					: R.string.pull_to_refresh_pull_label);
			break;
		case MotionEvent.ACTION_UP:
			isBeingDragged = false;
			// Uses the height set by the last move, so a release at or past the threshold
			// refreshes and one short of it collapses.
			if (mHeaderView.getLayoutParams().height >= mHeaderHeight) {
				isRefreshing = true;
				setHeaderHeight(mHeaderHeight);
				mProgressBar.setVisibility(View.VISIBLE);
				mHeaderText.setText(R.string.pull_to_refresh_refreshing_label);
				// The header stays at full height with its progress bar showing until
				// onRefreshComplete.
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onRefresh();
				}
			} else {
				setHeaderHeight(0);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			isBeingDragged = false;
			setHeaderHeight(0);
			break;
		}
		return true;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams params = mHeaderView.getLayoutParams();
		params.height = height;
		mHeaderView.setLayoutParams(params);
	}
}
