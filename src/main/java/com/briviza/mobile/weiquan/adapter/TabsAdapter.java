/*
 * Pages the home tabs by Fragment class. getItem creates an instance by class name only when
 * FragmentPagerAdapter has none for that position, and instantiateItem records whichever instance
 * is used so getFragment can return it.
 */
package com.briviza.mobile.weiquan.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页各个 Tab 的页面：每个 Tab 一个 Fragment 类，按添加顺序排列。构造时把自己设为 ViewPager 的适配器，
 * 添加完所有 Tab 后调用 notifyDataSetChanged。
 */
public class TabsAdapter extends FragmentPagerAdapter {

	private final Context mContext;
	private final List<Class<? extends Fragment>> mTabs = new ArrayList<Class<? extends Fragment>>();
	// 已创建的页面，按位置保存
	private final SparseArray<Fragment> mFragments = new SparseArray<Fragment>();

	public TabsAdapter(FragmentActivity activity, ViewPager pager) {
		super(activity.getSupportFragmentManager());
		mContext = activity;
		pager.setAdapter(this);
	}

	public void addTab(Class<? extends Fragment> clss) {
		mTabs.add(clss);
	}

	/**
	 * 返回该位置当前的 Fragment 实例，还没创建时返回 null。
	 */
	public Fragment getFragment(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mTabs.size();
	}

	@Override
	public Fragment getItem(int position) {
		// Fragment.instantiate needs a public no-argument constructor, and no arguments are passed
		// here.
		return Fragment.instantiate(mContext, mTabs.get(position).getName());
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// 新建或从 FragmentManager 中找回的实例都记下来
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		// Entries are not removed when a page leaves the pager. FragmentPagerAdapter only detaches
		// the fragment, so the stored instance stays the one reattached later.
		mFragments.put(position, fragment);
		return fragment;
	}
}
