/*
 * Shows QuanNewItem entries, each as a name beside a square picture, on top of BaseListAdapter
 * with a single row layout. The picture view's size is fixed once per inflated row. Each bind
 * loads the entry's image through Picasso, or falls back to the index_item_bg drawable.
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
import com.briviza.mobile.weiquan.model.QuanNewItem;
import com.briviza.mobile.weiquan.utils.DeviceUtils;
import com.squareup.picasso.Picasso;

public class QuanTypeListAdapter extends BaseListAdapter<QuanNewItem, BaseListAdapter.ViewHolder> {

    private Context context;

    public QuanTypeListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View newView(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return inflater.inflate(R.layout.weiquan_homepage_list_item_1_view, parent, false);
    }

    @Override
    public ViewHolder onCreateViewHolder(View convertView, int viewType) {
        ItemHolder viewHolder = new ItemHolder();
        viewHolder.textView = (TextView) convertView.findViewById(R.id.item_text);
        viewHolder.imageView = (ImageView) convertView.findViewById(R.id.item_image);
        // DeviceUtils.dpToPx gives the size for 42 dp. It is written as both width and height, so
        // the picture is square. It is set only once, because recycled rows keep their layout
        // params.
        int width = (int) DeviceUtils.dpToPx(context, 42.0F);
        viewHolder.imageView.getLayoutParams().width = width;
        viewHolder.imageView.getLayoutParams().height = width;
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position, int viewType) {
        // The position goes to getItem unchanged, since this adapter has no header row.
        QuanNewItem model = getItem(position);
        ItemHolder itemHolder = (ItemHolder) viewHolder;
        itemHolder.textView.setText(model.getName());
        String imagePath = model.getImg();
        // A null or empty path skips the load and shows the placeholder, dropping a recycled row's
        // picture. Without fit() the loaded bitmap is scaled by the ImageView inside the fixed square.
        if (!TextUtils.isEmpty(imagePath)) {
            Picasso.with(context).load(imagePath).placeholder(R.drawable.index_item_bg).into(itemHolder.imageView);
        } else {
            Picasso.with(context).cancelRequest(itemHolder.imageView);
            itemHolder.imageView.setImageResource(R.drawable.index_item_bg);
        }
    }

    static class ItemHolder extends ViewHolder {
        ImageView imageView;
        TextView textView;
    }
}
