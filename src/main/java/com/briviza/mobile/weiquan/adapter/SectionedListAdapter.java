package com.briviza.mobile.weiquan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.briviza.mobile.dog.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 分组列表：每组先是一行标题（不可点击，getItem 返回标题文字），后面是该组适配器的各行。
 * 适配器 isEmpty() 的组连标题一起不显示。行类型 0 是标题，各组适配器的类型依次排在后面。
 */
public class SectionedListAdapter<T extends Adapter> extends BaseAdapter {

	private static final int TYPE_SECTION_HEADER = 0;

	private final LayoutInflater mInflater;
	private final Map<String, T> mSections = new LinkedHashMap<String, T>();

	public SectionedListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void addSection(String section, T adapter) {
		mSections.put(section, adapter);
	}

	public void clear() {
		mSections.clear();
	}

	@Override
	public int getCount() {
		int count = 0;
		for (T adapter : mSections.values()) {
			if (adapter.isEmpty()) {
				continue;
			}
			count += adapter.getCount() + 1;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		for (Map.Entry<String, T> entry : mSections.entrySet()) {
			if (entry.getValue().isEmpty()) {
				continue;
			}
			int size = entry.getValue().getCount() + 1;
			if (position == 0) {
				return entry.getKey();
			}
			if (position < size) {
				return entry.getValue().getItem(position - 1);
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
		int count = 1;
		for (T adapter : mSections.values()) {
			count += adapter.getViewTypeCount();
		}
		return count;
	}

	@Override
	public int getItemViewType(int position) {
		int typeOffset = 1;
		for (T adapter : mSections.values()) {
			if (adapter.isEmpty()) {
				typeOffset += adapter.getViewTypeCount();
				continue;
			}
			int size = adapter.getCount() + 1;
			if (position == 0) {
				return TYPE_SECTION_HEADER;
			}
			if (position < size) {
				return typeOffset + adapter.getItemViewType(position - 1);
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
		for (T adapter : mSections.values()) {
			if (adapter.isEmpty()) {
				continue;
			}
			int size = adapter.getCount() + 1;
			if (position == 0) {
				return false;
			}
			if (position < size) {
				return !(adapter instanceof ListAdapter) || ((ListAdapter) adapter).isEnabled(position - 1);
			}
			position -= size;
		}
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for (Map.Entry<String, T> entry : mSections.entrySet()) {
			if (entry.getValue().isEmpty()) {
				continue;
			}
			int size = entry.getValue().getCount() + 1;
			if (position == 0) {
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.weiquan_list_item_header_view, parent, false);
				}
				((TextView) convertView.findViewById(R.id.section)).setText(entry.getKey());
				return convertView;
			}
			if (position < size) {
				return entry.getValue().getView(position - 1, convertView, parent);
			}
			position -= size;
		}
		return null;
	}
}
