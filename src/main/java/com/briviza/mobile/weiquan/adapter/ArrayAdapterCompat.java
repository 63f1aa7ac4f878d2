/*
 * Shows the subset of mAllItems that matches the last filter text. The visible list is rebuilt
 * both when a new batch arrives and when the constraint changes.
 */
package com.briviza.mobile.weiquan.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 搜索建议的下拉列表。clear/addAll 收下全部建议词，显示的只是其中包含当前输入（不分大小写，
 * 同服务端的匹配）的词；过滤在主线程里按最近一次输入重做，之后加进来的词也照此筛选。
 * 每行显示 item 的 toString()。
 */
public class ArrayAdapterCompat<T> extends ArrayAdapter<T> {

	private final List<T> mAllItems = new ArrayList<T>();
	/**
	 * This value is already trimmed and lowercased. Empty matches every item, so all suggestions
	 * show before any filtering.
	 */
	private String mConstraint = "";
	private Filter mFilter;

	public ArrayAdapterCompat(Context context, int resource) {
		super(context, resource);
	}

	@Override
	public void clear() {
		mAllItems.clear();
		super.clear();
	}

	/**
	 * The superclass addAll is not called. New items go only into mAllItems, and the visible list
	 * is rebuilt from it, so items that miss the current text stay hidden.
	 */
	@Override
	public void addAll(Collection<? extends T> collection) {
		mAllItems.addAll(collection);
		showMatches();
	}

	// 按当前输入重建显示的列表
	private void showMatches() {
		setNotifyOnChange(false);
		super.clear();
		for (T item : mAllItems) {
			if (item.toString().toLowerCase().contains(mConstraint)) {
				add(item);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new Filter() {
				// Returns empty results because this runs off the main thread, while mAllItems is
				// only touched on it. Example: typing " Dog" later stores "dog", which keeps "Big
				// dog" and drops "Cat".
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					return new FilterResults();
				}

				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					mConstraint = constraint == null ? "" : constraint.toString().trim().toLowerCase();
					showMatches();
					results.count = getCount();
				}
			};
		}
		return mFilter;
	}
}
