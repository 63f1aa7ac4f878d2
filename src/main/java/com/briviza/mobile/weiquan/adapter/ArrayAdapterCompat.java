package com.briviza.mobile.weiquan.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

/**
 * 搜索建议的下拉列表。建议词已由服务端按输入匹配，所以过滤时不再按前缀筛选，显示全部；
 * clear/addAll 直接作用于显示的列表。每行显示 item 的 toString()。
 */
public class ArrayAdapterCompat<T> extends ArrayAdapter<T> {

	private Filter mFilter;

	public ArrayAdapterCompat(Context context, int resource) {
		super(context, resource);
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					return new FilterResults();
				}

				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					results.count = getCount();
					notifyDataSetChanged();
				}
			};
		}
		return mFilter;
	}
}
