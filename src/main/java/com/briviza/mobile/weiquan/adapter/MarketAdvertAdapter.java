/*
 * Shows recommended market items as a list of cover pictures, one per row, loaded through Picasso
 * with a placeholder while each picture loads.
 */
package com.briviza.mobile.weiquan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.base.BaseListAdapter;
import com.briviza.mobile.weiquan.bean.MarketRecommend;
import com.squareup.picasso.Picasso;

public class MarketAdvertAdapter extends BaseListAdapter<MarketRecommend, MarketAdvertAdapter.ItemHolder> {

    private Context context;

    public MarketAdvertAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View newView(LayoutInflater inflater, ViewGroup container, int viewType) {
        return inflater.inflate(R.layout.weiquan_market_advert_list_item, container, false);
    }

    @Override
    public ItemHolder onCreateViewHolder(View convertView, int viewType) {

        ItemHolder itemHolder = new ItemHolder();

        // The row layout's root view is itself the ImageView, so it is cast directly instead of
        // looked up by id.
        itemHolder.imageView = (ImageView) convertView;

        return itemHolder;
    }

    @Override
    public void onBindViewHolder(ItemHolder viewHolder, int position, int viewType) {

        MarketRecommend itemModel = getItem(position);

        // Each bind starts a load of the current item's cover into the row's image view.
        setImageBitmap(itemModel.getCover(), viewHolder.imageView);
    }

    static class ItemHolder extends BaseListAdapter.ViewHolder {

        ImageView imageView;
    }

    /**
     * Makes a request only when the cover path is non-empty; the placeholder drawable shows until
     * the picture arrives.
     */
    private void setImageBitmap(String imagePath, ImageView imageView) {
        if (!TextUtils.isEmpty(imagePath)) {
            Picasso.with(context).load(imagePath).placeholder(R.drawable.weiquan_placeholder_drawable).into(imageView);
        }
    }
}
