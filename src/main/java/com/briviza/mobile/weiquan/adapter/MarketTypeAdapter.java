/*
 * Shows market categories as tiles, each with a name and a square picture loaded through Picasso.
 * onCreateViewHolder looks up both views and sizes the picture once per holder. onBindViewHolder
 * then sets the name and starts the picture load for the category at the position.
 */
package com.briviza.mobile.weiquan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.base.BaseListAdapter;
import com.briviza.mobile.weiquan.bean.MarketType;
import com.briviza.mobile.weiquan.utils.DeviceUtils;
import com.squareup.picasso.Picasso;

public class MarketTypeAdapter extends BaseListAdapter<MarketType, MarketTypeAdapter.ItemHolder> {

    private Context context;

    public MarketTypeAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View newView(LayoutInflater inflater, ViewGroup container, int viewType) {
        return inflater.inflate(R.layout.weiquan_homepage_list_item_1_view, container, false);
    }

    @Override
    public ItemHolder onCreateViewHolder(View convertView, int viewType) {
        ItemHolder viewHolder = new ItemHolder();
        viewHolder.textView = (TextView) convertView.findViewById(R.id.item_text);
        viewHolder.imageView = (ImageView) convertView.findViewById(R.id.item_image);
        // The same value, 100dp converted to pixels, is written into both the width and the height
        // of the view's current layout params, which keeps the picture square.
        int itemWidth = DeviceUtils.dip2px(context, 100f);
        viewHolder.imageView.getLayoutParams().width = itemWidth;
        viewHolder.imageView.getLayoutParams().height = itemWidth;
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ItemHolder viewHolder, int position, int viewType) {
        MarketType itemModel = getItem(position);
        viewHolder.textView.setText(itemModel.getName());
        // The load starts on each bind, so the tile shows the picture of the category now at this
        // position.
        setImageBitmap(itemModel.getImg(), viewHolder.imageView);
    }

    static class ItemHolder extends ViewHolder {
        ImageView imageView;
        TextView textView;
    }

    /**
     * A request is made only for a non-empty path; the placeholder drawable shows until the
     * picture loads.
     */
    private void setImageBitmap(String imagePath, ImageView imageView) {
        if (!TextUtils.isEmpty(imagePath)) {
            Picasso.with(context).load(imagePath).placeholder(R.drawable.weiquan_placeholder_drawable).into(imageView);
        }
    }
}
