/*
 * Builds a fixed three-row market home section, a title row, a grid row and a second title row,
 * independent of any data list. getItemViewType maps each position to a layout type, newView
 * inflates a title layout or a grid layout for that type, and onBindViewHolder fills in only the
 * title text, so the grid row keeps what its layout holds.
 */
package com.briviza.mobile.weiquan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.base.BaseListAdapter;
import com.briviza.mobile.weiquan.bean.QuanItemModel;

public class MarketItemAdapter extends BaseListAdapter<QuanItemModel, BaseListAdapter.ViewHolder> {

    private static final int ITEM_SIZE = 3;
    private static final int ITEM_TITLE = 0;
    private static final int ITEM_HOT_TYPE = 1;
    private static final int ITEM_HOT_TODAY = 2;

    public MarketItemAdapter(Context context) {
        super(context);
    }

    /**
     * The count is fixed at three and ignores the adapter's data list, so adding items adds no
     * rows.
     */
    @Override
    public int getCount() {
        return ITEM_SIZE;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 and 2 are titles and position 1 is the grid; with a count of three, no other
        // position is asked for.
        if (position == 0 || position == 2) {
            return ITEM_TITLE;
        }
        if (position == 1) {
            return ITEM_HOT_TYPE;
        }
        return ITEM_HOT_TODAY;
    }

    @Override
    public View newView(LayoutInflater inflater, ViewGroup container, int viewType) {
        return viewType == ITEM_TITLE ? inflater.inflate(R.layout.weiquan_homepage_list_item_title_view, container, false) : inflater.inflate(R.layout.weiquan_homepage_list_item_1, container, false);
    }

    @Override
    public ViewHolder onCreateViewHolder(View convertView, int viewType) {
        ViewHolder viewHolder = null;
        if (viewType == ITEM_TITLE) {
            TitleHolder holder = new TitleHolder();
            holder.textView = (TextView) convertView.findViewById(android.R.id.text1);
            viewHolder = holder;
        } else if (viewType == ITEM_HOT_TYPE) {
            ItemHolder holder = new ItemHolder();
            // The grid layout's root is the GridView itself, so the row view is cast rather than
            // searched.
            holder.gridView = (GridView) convertView;
            viewHolder = holder;
        } else {
            ItemHolder holder = new ItemHolder();
            holder.gridView = (GridView) convertView;
            viewHolder = holder;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position, int viewType) {
        if (viewType == ITEM_TITLE) {
            TitleHolder holder = (TitleHolder) viewHolder;
            // The title text depends on the position: 0 gives 热门分类 and 2 gives 今日热品.
            holder.textView.setText(position == 0 ? "热门分类" : "今日热品");
        }
    }

    static class TitleHolder extends ViewHolder {
        TextView textView;
    }

    static class ItemHolder extends ViewHolder {
        GridView gridView;
    }
}
