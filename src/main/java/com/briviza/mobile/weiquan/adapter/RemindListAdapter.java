/*
 * Shows RemindData entries, each tied to a friend, as rows on top of BaseGroupAdapter. Each bind
 * fills in the friend's name and avatar and an optional picture. It then shows either a like icon
 * or reply text, chosen by type. Last, it sets a time text built by TimeUtils from the parsed add
 * time.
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
import com.briviza.mobile.weiquan.bean.RemindData;
import com.briviza.mobile.weiquan.utils.TimeUtils;
import com.squareup.picasso.Picasso;

import java.util.Date;

public class RemindListAdapter extends BaseGroupAdapter<RemindData, RemindListAdapter.ViewHolder> {

    private Context context;

    public RemindListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(View convertView) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.userPhoto = (ImageView) convertView.findViewById(R.id.remind_userPhoto);
        viewHolder.name = (TextView) convertView.findViewById(R.id.remind_name);
        viewHolder.content = (TextView) convertView.findViewById(R.id.remind_content);
        viewHolder.time = (TextView) convertView.findViewById(R.id.remind_time);
        viewHolder.proImageview = (ImageView) convertView.findViewById(R.id.remind_imageview);
        viewHolder.likeImg = (ImageView) convertView.findViewById(R.id.remind_like_img);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // getFriend() must return non-null, since its name and face are read without a check.
        RemindData remindData = getItem(position);
        viewHolder.name.setText(remindData.getFriend().getNick_name());
        String imagePath = remindData.getImg();
        if (!TextUtils.isEmpty(imagePath)) {
            // fit() scales the picture to proImageview's measured size.
            Picasso.with(context).load(imagePath).fit().into(viewHolder.proImageview);
        } else {
            // 复用的行不留上一条的图片
            Picasso.with(context).cancelRequest(viewHolder.proImageview);
            viewHolder.proImageview.setImageDrawable(null);
        }
        // Picasso 不接受空字符串，没有头像时传 null 只显示默认头像
        String face = remindData.getFriend().getFace_img();
        // The avatar loads on every bind, so a recycled row always resets to this friend's face or
        // to the placeholder.
        Picasso.with(context).load(TextUtils.isEmpty(face) ? null : face)
                .fit().placeholder(R.drawable.ic_default_avatar).into(viewHolder.userPhoto);

        // getType() must be non-null. "like" clears the content and shows the like icon. Any other
        // type shows the reply text after a fixed prefix and hides the like icon.
        if (remindData.getType().equals("like")) {
            viewHolder.content.setText("");
            viewHolder.likeImg.setVisibility(View.VISIBLE);
        } else {
            viewHolder.content.setText("回复我 : " + remindData.getText());
            viewHolder.likeImg.setVisibility(View.GONE);
        }

        // add_time is parsed to a Date, and its milliseconds go to TimeUtils.getTimeState for the
        // shown text.
        Date addTime = TimeUtils.parseDate(remindData.getAdd_time());
        viewHolder.time.setText(TimeUtils.getTimeState(addTime.getTime()));
    }

    @Override
    public View newView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.weiquan_remind_list_item, parent, false);
    }

    /**
     * Row views, found once in onCreateViewHolder and reused on every bind.
     */
    static class ViewHolder {
        ImageView userPhoto;
        TextView name;
        TextView time;
        TextView content;
        ImageView proImageview;
        ImageView likeImg;
    }
}
