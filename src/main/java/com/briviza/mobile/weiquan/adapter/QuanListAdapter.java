/*
 * Fills rows for a list of QuanModel entries through BaseGroupAdapter's hooks. newView inflates
 * the row layout, and onCreateViewHolder looks up its six views. onBindViewHolder writes one
 * model's name, slogan, new-post count, logo, fans bar and notice icon into them.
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
import com.briviza.mobile.weiquan.base.BaseGroupAdapter;
import com.briviza.mobile.weiquan.bean.QuanModel;
import com.briviza.mobile.weiquan.widget.UIImageViewBar;
import com.squareup.picasso.Picasso;

public class QuanListAdapter extends BaseGroupAdapter<QuanModel, QuanListAdapter.ViewHolder> {

    private Context context;

    public QuanListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    static class ViewHolder {

        ImageView avatarImage;
        ImageView noticeImage;
        TextView titleText;
        TextView remarkText;
        UIImageViewBar imageViewBar;
        TextView numberText;
    }

    @Override
    public ViewHolder onCreateViewHolder(View contentView) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.avatarImage = (ImageView) contentView.findViewById(R.id.weiquan_list_avatar);
        viewHolder.noticeImage = (ImageView) contentView.findViewById(R.id.weiquan_notice_icon);
        viewHolder.titleText = (TextView) contentView.findViewById(R.id.weiquan_list_title);
        viewHolder.numberText = (TextView) contentView.findViewById(R.id.weiquan_list_number);
        viewHolder.remarkText = (TextView) contentView.findViewById(R.id.weiquan_list_description);
        viewHolder.imageViewBar = (UIImageViewBar) contentView.findViewById(R.id.weiquan_list_imagebar);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        QuanModel quanModel = getItem(position);
        String desc;
        // A null or empty slogan shows the weiquan_no_data string instead.
        if (TextUtils.isEmpty(quanModel.getQuan_slogan())) {
            desc = context.getString(R.string.weiquan_no_data);
        } else {
            desc = quanModel.getQuan_slogan();
        }
        viewHolder.remarkText.setText(desc);
        // The new_say_count value is substituted into the weiquan_index_list_nuber format string.
        String number = context.getResources().getString(R.string.weiquan_index_list_nuber, quanModel.getNew_say_count());
        viewHolder.numberText.setText(number);
        viewHolder.titleText.setText(quanModel.getQuan_name());
        // Unlike the other adapters' loads, no placeholder or request tag is set here.
        Picasso.with(context).load(quanModel.getQuan_logo())
                .fit()
                .into(viewHolder.avatarImage);
        // The fans list is handed straight to UIImageViewBar.setItems.
        viewHolder.imageViewBar.setItems(quanModel.getQuan_fans());
        // Visibility is set both ways on every bind, so a recycled row never keeps an earlier
        // entry's notice icon.
        viewHolder.noticeImage.setVisibility(quanModel.isNotice() ? View.VISIBLE : View.GONE);
    }

    @Override
    public View newView(LayoutInflater inflater, ViewGroup viewGroup) {
        return inflater.inflate(R.layout.weiquan_main_list_item, viewGroup, false);
    }

}
