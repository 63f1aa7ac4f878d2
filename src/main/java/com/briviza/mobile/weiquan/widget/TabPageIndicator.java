/*
 * Builds one text tab per pager page from the adapter's titles and keeps the selected tab in step
 * with the pager in both directions. setViewPager needs the adapter already set; it installs this
 * view as the pager's only page-change listener and builds the tabs. Other code gets page events
 * through this class's setOnPageChangeListener, which forwards all three callbacks.
 * notifyDataSetChanged must be called again when the adapter's pages change.
 */
package com.briviza.mobile.weiquan.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briviza.mobile.dog.R;

/**
 * ViewPager 上方的标签栏：每页一个标签（适配器的 getPageTitle），点击翻到该页，翻页时选中对应标签。
 * 它占用 ViewPager 的翻页监听，别处用 setOnPageChangeListener 经它转发。
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	private final LinearLayout mTabLayout;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;

	private final OnClickListener mTabClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// Tabs are added in page order, so a tab's child index is its page index.
			setCurrentItem(mTabLayout.indexOfChild(view));
		}
	};

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// 标签少时平分宽度
		setFillViewport(true);
		mTabLayout = new LinearLayout(context);
		addView(mTabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		mViewPager.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	/**
	 * 按适配器当前的页重建标签
	 */
	public void notifyDataSetChanged() {
		// Rebuilding from scratch drops the old tabs and their selected state; selectTab below
		// restores the selection.
		mTabLayout.removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		// 选中的标签用主题色
		ColorStateList textColor = getResources().getColorStateList(R.color.weiquan_tab_text_color);
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, padding, padding, padding);
			tab.setTextColor(textColor);
			tab.setOnClickListener(mTabClickListener);
			mTabLayout.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT, 1));
		}
		selectTab(mViewPager.getCurrentItem());
	}

	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		// Selecting here as well keeps the tab correct even when the pager is already on that page
		// and sends no event.
		selectTab(item);
	}

	private void selectTab(int index) {
		for (int i = 0; i < mTabLayout.getChildCount(); i++) {
			final View tab = mTabLayout.getChildAt(i);
			tab.setSelected(i == index);
			// The scroll is posted so it runs after layout has given the tab its position.
			if (i == index) {
				// 把选中的标签滚到中间
				post(new Runnable() {
					@Override
					public void run() {
						// A tab at left 500 with width 100, in a 400px view, scrolls to 500 - 150
						// = 350, which places it at 150 to 250. Targets past the ends are clamped
						// by the scroll view.
						smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
					}
				});
			}
		}
	}

	@Override
	public void onPageSelected(int position) {
		selectTab(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
