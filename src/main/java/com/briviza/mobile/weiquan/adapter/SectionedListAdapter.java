/*
 * Builds a sectioned list on SeparatedListAdapter. Each addSection adds two children in order, a
 * one-row HeaderAdapter and then the section's own adapter, so every header row directly precedes
 * its section's rows.
 */
package com.briviza.mobile.weiquan.adapter;

import android.content.Context;
import android.widget.Adapter;
import android.widget.ArrayAdapter;

import com.briviza.mobile.dog.R;

import java.util.Collections;

/**
 * 分组列表：每组先是一行标题（不可点击，getItem 返回标题文字），后面是该组适配器的各行。
 * 适配器 isEmpty() 的组连标题一起不显示。
 */
public class SectionedListAdapter<T extends Adapter> extends SeparatedListAdapter<Adapter> {

	private final Context mContext;

	public SectionedListAdapter(Context context) {
		mContext = context;
	}

	public void addSection(String section, T adapter) {
		// The header goes in first under its own key. Re-adding a section name therefore replaces
		// both children in their old places instead of appending them.
		addAdapter(section + ".header", new HeaderAdapter(section, adapter));
		addAdapter(section, adapter);
	}

	/**
	 * 组标题：一行，随组一起为空
	 */
	private class HeaderAdapter extends ArrayAdapter<String> {

		private final Adapter mSection;

		HeaderAdapter(String title, Adapter section) {
			super(mContext, R.layout.weiquan_list_item_header_view, R.id.section, Collections.singletonList(title));
			mSection = section;
		}

		@Override
		public boolean isEmpty() {
			return mSection.isEmpty();
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}
	}
}
