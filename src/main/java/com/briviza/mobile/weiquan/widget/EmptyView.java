/*
 * Overlays a list with one of three centered states (loading, empty or error), built in code and
 * stacked in the frame. Every state change goes through show, which makes exactly one child
 * visible, or hides the whole view when given null. Once setAdapter attaches an adapter, its
 * observer hides this view as soon as the adapter has rows. The onShow variants check the same
 * adapter before covering anything.
 */
package com.briviza.mobile.weiquan.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briviza.mobile.dog.R;

/**
 * 列表上的加载中、无数据、出错视图。showXxx 直接切换；onShowXxx 只在适配器为空时显示，
 * 已有内容时隐藏自己。适配器有了数据也会自动隐藏。本身的初始可见性由布局决定，显示时默认是加载中。
 */
public class EmptyView extends FrameLayout {

	private final View mLoadingView;
	private final TextView mEmptyView;
	private final View mErrorView;
	private final Button mRetryButton;
	private ListAdapter mAdapter;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// This only hides. An adapter that turns empty again doesn't bring the view back; a
			// later showXxx or onShowXxx call must do that.
			if (!mAdapter.isEmpty()) {
				showContent();
			}
		}
	};

	public EmptyView(Context context) {
		this(context, null);
	}

	public EmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout loading = new LinearLayout(context);
		loading.setGravity(Gravity.CENTER_VERTICAL);
		loading.addView(new ProgressBar(context));
		loading.addView(createText(R.string.loading_message));
		mLoadingView = loading;

		mEmptyView = createText(R.string.empty_message);

		LinearLayout error = new LinearLayout(context);
		error.setOrientation(LinearLayout.VERTICAL);
		error.setGravity(Gravity.CENTER_HORIZONTAL);
		error.addView(createText(R.string.error_message));
		mRetryButton = new Button(context);
		mRetryButton.setText(R.string.error_button);
		error.addView(mRetryButton);
		mErrorView = error;

		// All three are added centered in the same frame, so they overlap, and only one is ever
		// left visible.
		addState(mLoadingView);
		addState(mEmptyView);
		addState(mErrorView);
		mEmptyView.setVisibility(GONE);
		mErrorView.setVisibility(GONE);
	}

	private TextView createText(int textId) {
		TextView textView = new TextView(getContext());
		// Converts 10dp to pixels, which is 20px at density 2.
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		textView.setPadding(padding, padding, padding, padding);
		textView.setGravity(Gravity.CENTER);
		textView.setText(textId);
		return textView;
	}

	private void addState(View view) {
		addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	/**
	 * 观察列表的适配器，有数据时显示内容
	 */
	public void setAdapter(ListAdapter adapter) {
		// Unregistering keeps a replaced adapter from still hiding this view.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mObserver);
		if (!mAdapter.isEmpty()) {
			showContent();
		}
	}

	public void setOnErrorClickListener(OnClickListener listener) {
		mRetryButton.setOnClickListener(listener);
	}

	public void setOnEmptyClickListener(OnClickListener listener) {
		// Setting a listener also makes the plain text view clickable.
		mEmptyView.setOnClickListener(listener);
	}

	public void showLoading() {
		show(mLoadingView);
	}

	public void showError() {
		show(mErrorView);
	}

	public void showContent() {
		show(null);
	}

	public void onShowLoading() {
		onShow(mLoadingView);
	}

	public void onShowEmpty() {
		onShow(mEmptyView);
	}

	public void onShowError() {
		onShow(mErrorView);
	}

	// 已有数据时不遮住列表
	private void onShow(View state) {
		// No adapter counts as empty, so the requested state shows.
		show(mAdapter == null || mAdapter.isEmpty() ? state : null);
	}

	private void show(View state) {
		// A null state hides the frame as well as every child.
		setVisibility(state == null ? GONE : VISIBLE);
		mLoadingView.setVisibility(state == mLoadingView ? VISIBLE : GONE);
		mEmptyView.setVisibility(state == mEmptyView ? VISIBLE : GONE);
		mErrorView.setVisibility(state == mErrorView ? VISIBLE : GONE);
	}
}
