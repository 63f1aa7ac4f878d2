/*
 * Shows market listings as rows with a cover picture, title, price, seller avatar and name,
 * description, and want-to-buy and comment counts. newView inflates the row layout,
 * onCreateViewHolder looks up the child views once and wires the buy and comment clicks, and
 * onBindViewHolder fills the holder from the MarketBean at a position. Picture loads go through
 * Picasso and are tagged with MARKET_IMAGE_TAG, and binding cancels a recycled row's earlier loads
 * before starting new ones.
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

import java.util.List;

/**
 * 交易列表适配器
 */
public class MarketAdapter extends BaseListAdapter<MarketBean, MarketAdapter.ItemHolder> {

    /**
     * Tag shared by both Picasso requests made here (cover and avatar), which lets Picasso pause,
     * resume or cancel this list's loads as one group.
     */
    public static final String MARKET_IMAGE_TAG = "image";

    private Context context;

    public MarketAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View newView(LayoutInflater inflater, ViewGroup container, int viewType) {
        return inflater.inflate(R.layout.weiquan_market_list_item, container, false);
    }

    @Override
    public ItemHolder onCreateViewHolder(View convertView, int viewType) {
        ItemHolder viewHolder = new ItemHolder();
        viewHolder.itemImage = (ImageView) convertView.findViewById(R.id.item_image);
        viewHolder.itemTitle = (TextView) convertView.findViewById(R.id.item_title);
        viewHolder.itemPrice = (TextView) convertView.findViewById(R.id.item_price);
        viewHolder.itemPhoto = (ImageView) convertView.findViewById(R.id.item_photo);
        viewHolder.itemName = (TextView) convertView.findViewById(R.id.item_name);
        viewHolder.itemDesc = (TextView) convertView.findViewById(R.id.item_desc);
        viewHolder.itemBuy = convertView.findViewById(R.id.item_buy);
        viewHolder.itemComment = convertView.findViewById(R.id.item_comment);
        viewHolder.textBuy = (TextView) convertView.findViewById(R.id.text_buy);
        viewHolder.textCommetn = (TextView) convertView.findViewById(R.id.text_comment);
        viewHolder.itemView = convertView.findViewById(R.id.item_remark_layout);
        // The remark area's background is dimmed to alpha 0x99, that is 153 of 255, once per
        // holder rather than on every bind.
        viewHolder.itemView.getBackground().setAlpha(0x99);
        // Listeners are attached once when the holder is built; the handler tells the two views
        // apart by view id, so it does not depend on the row position.
        setOnClickListener(viewHolder.itemBuy);
        setOnClickListener(viewHolder.itemComment);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ItemHolder itemHolder, int position, int viewType) {
        MarketBean itemModel = getItem(position);
        // 复用的行先停掉上一件的图片加载，恢复成新行的样子（无图、默认头像）
        Picasso.with(context).cancelRequest(itemHolder.itemImage);
        itemHolder.itemImage.setImageDrawable(null);
        Picasso.with(context).cancelRequest(itemHolder.itemPhoto);
        itemHolder.itemPhoto.setImageResource(R.drawable.ic_default_avatar);
        // Only the first image of the list is shown; a null or empty list leaves the cover blank
        // after the reset above.
        List<String> images = itemModel.getImg();
        if (images != null && images.size() > 0) {
            setImageBitmap(images.get(0), itemHolder.itemImage);
        }
        setUserPhoto(itemModel.getFace_img(), itemHolder.itemPhoto);
        itemHolder.itemTitle.setText(itemModel.getTitle());
        // The price gets a yuan sign in front, so a c_price of 25 shows as ￥25.
        itemHolder.itemPrice.setText("￥" + itemModel.getC_price());
        itemHolder.itemName.setText(itemModel.getNick_name());
        itemHolder.itemDesc.setText(itemModel.getText());
        // Both counts are format arguments to string resources, so the surrounding wording lives
        // in the resources.
        itemHolder.textBuy.setText(context.getString(R.string.weiquan_market_item_buy, itemModel.getWantbuy_count()));
        itemHolder.textCommetn.setText(context.getString(R.string.weiquan_market_item_comment, itemModel.getComment_count()));
    }

    /**
     * Loads the avatar fitted to the view; an empty path makes no request, leaving the default
     * avatar set during binding.
     */
    private void setUserPhoto(String imagePath, ImageView imageView) {
        if (!TextUtils.isEmpty(imagePath)) {
            Picasso.with(context).load(imagePath).fit().placeholder(R.drawable.ic_default_avatar).tag(MARKET_IMAGE_TAG).into(imageView);
        }
    }

    static class ItemHolder extends BaseListAdapter.ViewHolder {
        ImageView itemImage;
        TextView itemPrice;
        TextView itemTitle;
        ImageView itemPhoto;
        TextView itemName;
        TextView itemDesc;
        View itemBuy;
        View itemComment;
        TextView textBuy;
        TextView textCommetn;
        View itemView;
    }

    /**
     * Unlike the avatar, the cover is not fitted to the view and shows the placeholder drawable
     * until it loads; an empty path makes no request.
     */
    private void setImageBitmap(String imagePath, ImageView imageView) {
        if (!TextUtils.isEmpty(imagePath)) {
            Picasso.with(context).load(imagePath).placeholder(R.drawable.weiquan_placeholder_drawable).tag(MARKET_IMAGE_TAG).into(imageView);
        }
    }

    private void setOnClickListener(View view) {
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.item_buy) {

                } else if (v.getId() == R.id.item_comment) {

                }
            }
        });
    }
}
