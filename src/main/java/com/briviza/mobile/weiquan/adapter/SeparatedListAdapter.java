/*
 * Joins child adapters into one list in insertion order. Every lookup walks the children, skipping
 * each whole child by its row count until the position falls inside one, and then asks that child
 * with the local position. View types are offset the same way, so each child keeps its own type
 * range and recycled rows never cross children.
 */
package com.briviza.mobile.weiquan.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 把几个适配器按添加顺序首尾相接成一个列表。每个子适配器的行类型在总类型里各占一段。
 * 子适配器的数据变化后调用本适配器的 notifyDataSetChanged。
 */
public class SeparatedListAdapter<T extends Adapter> extends BaseAdapter {

	private final Map<String, T> mAdapters = new LinkedHashMap<String, T>();

	public void addAdapter(String key, T adapter) {
		mAdapters.put(key, adapter);
	}

	public void clear() {
		mAdapters.clear();
	}

	/**
	 * 子适配器 isEmpty() 时不占行（有的适配器为空时仍留着页脚行）
	 */
	private static int sizeOf(Adapter adapter) {
		return adapter.isEmpty() ? 0 : adapter.getCount();
	}

	@Override
	public int getCount() {
		int count = 0;
		for (T adapter : mAdapters.values()) {
			count += sizeOf(adapter);
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Example: children of 1, 3, 1 and 2 rows. Position 5 becomes 4, then 1, then 0, and the
		// fourth child returns its row 0.
		for (T adapter : mAdapters.values()) {
			int size = sizeOf(adapter);
			if (position < size) {
				return adapter.getItem(position);
			}
			position -= size;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		int count = 0;
		for (T adapter : mAdapters.values()) {
			// This sums over all children, empty or not, so type offsets stay fixed whatever is
			// shown. ListView reads this count when the adapter is set, so children should be
			// added before then.
			count += adapter.getViewTypeCount();
		}
		return count;
	}

	@Override
	public int getItemViewType(int position) {
		int typeOffset = 0;
		for (T adapter : mAdapters.values()) {
			int size = sizeOf(adapter);
			if (position < size) {
				return typeOffset + adapter.getItemViewType(position);
			}
			position -= size;
			typeOffset += adapter.getViewTypeCount();
		}
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		for (T adapter : mAdapters.values()) {
			int size = sizeOf(adapter);
			if (position < size) {
				return !(adapter instanceof ListAdapter) || ((ListAdapter) adapter).isEnabled(position);
			}
			position -= size;
		}
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for (T adapter : mAdapters.values()) {
			int size = sizeOf(adapter);
			if (position < size) {
				return adapter.getView(position, convertView, parent);
			}
			position -= size;
		}
		return null;
	}
}
