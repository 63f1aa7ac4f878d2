/*
 * Shows QuanType entries as checkable text rows: newView inflates the row layout,
 * onCreateViewHolder keeps its text1 CheckedTextView, onBindViewHolder writes the item's text into
 * it, and getItemId turns each item's string id into a numeric row id.
 */
package com.briviza.mobile.weiquan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.base.BaseGroupAdapter;
import com.briviza.mobile.weiquan.bean.QuanType;

public class SelectTagAdapter extends BaseGroupAdapter<QuanType, SelectTagAdapter.ViewHolder> {

    public SelectTagAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(View convertView) {
        ViewHolder viewHolder = new ViewHolder();
        // The row layout must contain a CheckedTextView with the id text1, otherwise this cast
        // fails with a ClassCastException.
        viewHolder.textView = (CheckedTextView) convertView.findViewById(android.R.id.text1);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        QuanType itemtype = getItem(position);
        viewHolder.textView.setText(itemtype.getText());
    }

    @Override
    public View newView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.weiquan_select_list_item, parent, false);
    }

    @Override
    public long getItemId(int position) {
        QuanType itemType = getItem(position);
        // The id must be a decimal string, for example "12" becomes 12L; any other text makes
        // parseLong throw NumberFormatException.
        return Long.parseLong(itemType.getId());
    }

    static class ViewHolder {

        CheckedTextView textView;
    }
}
