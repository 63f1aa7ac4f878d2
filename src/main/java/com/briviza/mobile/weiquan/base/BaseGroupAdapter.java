/*
 * Base for single-type list adapters that own their item list. Subclasses supply newView,
 * onCreateViewHolder and onBindViewHolder. getView calls all three, in that order, for a new row,
 * and only the last one for a recycled row.
 */
package com.briviza.mobile.weiquan.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 单一行类型的列表适配器基类。newView 创建行视图，onCreateViewHolder 在新建时查找子视图，
 * holder 存在视图的 tag 中，复用时直接取出交给 onBindViewHolder。
 */
public abstract class BaseGroupAdapter<T, VH> extends BaseAdapter {

	private final LayoutInflater mInflater;
	private final List<T> mItems = new ArrayList<T>();

	public BaseGroupAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public abstract View newView(LayoutInflater inflater, ViewGroup container);

	public abstract VH onCreateViewHolder(View convertView);

	public abstract void onBindViewHolder(VH viewHolder, int position);

	/**
	 * The items are copied into this adapter's own list, so later changes to the caller's list are
	 * not seen; null leaves the list empty. No method here notifies the list view, so callers call
	 * notifyDataSetChanged after any change.
	 */
	public void setItems(List<T> items) {
		mItems.clear();
		if (items != null) {
			mItems.addAll(items);
		}
	}

	public void addItems(List<T> items) {
		if (items != null) {
			mItems.addAll(items);
		}
	}

	public void addItem(T item) {
		mItems.add(item);
	}

	public void clearAll() {
		mItems.clear();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public T getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VH viewHolder;
		if (convertView == null) {
			convertView = newView(mInflater, parent);
			viewHolder = onCreateViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (VH) convertView.getTag();
		}
		onBindViewHolder(viewHolder, position);
		return convertView;
	}
}
