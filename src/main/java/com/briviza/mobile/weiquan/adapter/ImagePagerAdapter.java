/*
 * Backs the home ad pager with one ImagePagerFragment per QuanNewItem. The count is 0 until
 * setDataList runs.
 */
package com.briviza.mobile.weiquan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.briviza.mobile.weiquan.ImagePagerFragment;
import com.briviza.mobile.weiquan.model.QuanNewItem;

import java.util.List;

/**
 * 首页广告位：每个 QuanNewItem 一页 ImagePagerFragment。
 */
public class ImagePagerAdapter extends FragmentStatePagerAdapter {

	private List<QuanNewItem> dataList;

	public ImagePagerAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * Only the reference is stored; the caller calls notifyDataSetChanged afterwards so the pager
	 * rereads the count.
	 */
	public void setDataList(List<QuanNewItem> dataList) {
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Fragment getItem(int position) {
		return ImagePagerFragment.newInstance(dataList.get(position));
	}

	/**
	 * 数据更新后重建所有页面，否则已创建的页面仍显示旧的广告。
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
