/*
 * Multi-type variant of the list base. getView reads the row's view type first and passes it to
 * newView, onCreateViewHolder and onBindViewHolder, so each type gets its own layout and holder.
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
 * 列表适配器基类，支持多种行类型。行视图由 newView 按类型创建，onCreateViewHolder 只在新建时调用一次，
 * holder 存在视图的 tag 中，复用时直接取出交给 onBindViewHolder。
 */
public abstract class BaseListAdapter<T, VH extends BaseListAdapter.ViewHolder> extends BaseAdapter {

	private final LayoutInflater mInflater;
	private final List<T> mItems = new ArrayList<T>();

	public BaseListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * A subclass with more than one type overrides getViewTypeCount and getItemViewType, since
	 * BaseAdapter's defaults give every row type 0.
	 */
	public abstract View newView(LayoutInflater inflater, ViewGroup container, int viewType);

	public abstract VH onCreateViewHolder(View convertView, int viewType);

	public abstract void onBindViewHolder(VH viewHolder, int position, int viewType);

	/**
	 * The items are copied into this adapter's own list, and null clears it. Nothing here
	 * notifies, so callers call notifyDataSetChanged afterwards.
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

	public void clearAll() {
		mItems.clear();
	}

	/**
	 * 数据条数；子类加了标题行或页脚行时 getCount 会比它大。
	 */
	public int getListSize() {
		return mItems.size();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	/**
	 * 超出数据范围的位置（如子类加的页脚行）返回 null。
	 */
	@Override
	public T getItem(int position) {
		return position < mItems.size() ? mItems.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The type is read before the recycling check so that creating and binding a row always
		// use the same value.
		int viewType = getItemViewType(position);
		VH viewHolder;
		if (convertView == null) {
			convertView = newView(mInflater, parent, viewType);
			viewHolder = onCreateViewHolder(convertView, viewType);
			convertView.setTag(viewHolder);
		} else {
			// Relies on the ListView recycling rows only within one view type, so the stored
			// holder matches viewType.
			viewHolder = (VH) convertView.getTag();
		}
		onBindViewHolder(viewHolder, position, viewType);
		return convertView;
	}

	/**
	 * 子类的 holder 继承它，保存一行里查找到的子视图。
	 */
	public static class ViewHolder {
	}
}
