/*
 * Shows market listings in a compact row with a cover picture, title, price, want-to-buy and
 * comment counts, and the name from getQuan_name. onCreateViewHolder looks up each child view
 * once, and onBindViewHolder sets every field from the MarketBean at the position, so a recycled
 * row never keeps the earlier item's text. Cover loads go through Picasso with a placeholder
 * drawable.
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
import com.briviza.mobile.weiquan.bean.MarketBean;
import com.squareup.picasso.Picasso;

public class MarketListAdapter extends BaseListAdapter<MarketBean, MarketListAdapter.ItemHolder> {
    private Context context;

    public MarketListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View newView(LayoutInflater inflater, ViewGroup container, int viewType) {
        return inflater.inflate(R.layout.weiquan_market_type_item, container, false);
    }

    @Override
    public ItemHolder onCreateViewHolder(View convertView, int viewType) {
        ItemHolder viewHolder = new ItemHolder();
        viewHolder.itemImage = (ImageView) convertView.findViewById(R.id.item_image);
        viewHolder.itemTitle = (TextView) convertView.findViewById(R.id.item_title);
        viewHolder.itemPrice = (TextView) convertView.findViewById(R.id.item_price);
        // Here the buy and comment fields are text views themselves and take the count labels
        // directly.
        viewHolder.itemBuy = (TextView) convertView.findViewById(R.id.item_buy);
        viewHolder.itemComment = (TextView) convertView.findViewById(R.id.item_comment);
        viewHolder.itemName = (TextView) convertView.findViewById(R.id.item_name);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ItemHolder viewHolder, int position, int viewType) {
        MarketBean itemModel = getItem(position);
        viewHolder.itemTitle.setText(itemModel.getTitle());
        // The price gets a ￥ prefix, so a c_price of 9.9 shows as ￥9.9.
        viewHolder.itemPrice.setText("￥" + itemModel.getC_price());
        // The counts fill placeholders in string resources, which keep the wording.
        viewHolder.itemBuy.setText(context.getString(R.string.weiquan_market_item_buy, itemModel.getWantbuy_count()));
        viewHolder.itemComment.setText(context.getString(R.string.weiquan_market_item_comment, itemModel.getComment_count()));
        // The name line shows the quan name of the listing, not the seller's nick name.
        viewHolder.itemName.setText(itemModel.getQuan_name());
        // Called on every bind so the image follows the current item, including clearing it when
        // the path is empty.
        setImageBitmap(itemModel.getCover_img(), viewHolder.itemImage);
    }

    static class ItemHolder extends ViewHolder {
        ImageView itemImage;
        TextView itemPrice;
        TextView itemTitle;
        TextView itemBuy;
        TextView itemComment;
        TextView itemName;
    }

    /**
     * A null or empty path means no request is made; a recycled row's old load and picture are dropped.
     */
    private void setImageBitmap(String imagePath, ImageView imageView) {
        if (!TextUtils.isEmpty(imagePath)) {
            Picasso.with(context).load(imagePath).placeholder(R.drawable.weiquan_placeholder_drawable).into(imageView);
        } else {
            Picasso.with(context).cancelRequest(imageView);
            imageView.setImageDrawable(null);
        }
    }
}
