/*
 * Lists message conversations, one row per friend, with avatar, name, last text, a relative time
 * and an unread count badge. onCreateViewHolder looks up the views and installs one avatar click
 * listener per holder. onBindViewHolder stores the row's MessageData as the avatar's tag, which
 * the listener reads to open that friend's person page. The avatar loads through Picasso, fitted
 * to the view, with a default placeholder.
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
import com.briviza.mobile.weiquan.bean.MessageData;
import com.briviza.mobile.weiquan.bean.User;
import com.briviza.mobile.weiquan.utils.TimeUtils;
import com.briviza.mobile.weiquan.utils.UIUtils;
import com.squareup.picasso.Picasso;

import java.util.Date;

public class MessageListAdapter extends BaseGroupAdapter<MessageData, MessageListAdapter.ViewHolder> {

    private Context context;

    public MessageListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(View convertView) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.userPhoto = (ImageView) convertView.findViewById(R.id.message_userPhoto);
        viewHolder.name = (TextView) convertView.findViewById(R.id.message_friend_name);
        viewHolder.content = (TextView) convertView.findViewById(R.id.message_content);
        viewHolder.time = (TextView) convertView.findViewById(R.id.message_time);
        viewHolder.count = (TextView) convertView.findViewById(R.id.message_count);
        // The listener is created once per holder, so it reads the current item from the view tag
        // instead of capturing a position.
        viewHolder.userPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MessageData item = (MessageData) v.getTag();
                // A User is built from the message's friend fields, giving the person page the id,
                // nick name and face image.
                User user = new User();
                user.setUser_id(item.getFriend_user_id());
                user.setNick_name(item.getFriend_nick_name());
                user.setUser_face(item.getFriend_face_img());
                UIUtils.startPersonView(context, user);
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        MessageData data = getItem(position);
        viewHolder.name.setText(data.getFriend_nick_name());
        viewHolder.content.setText(data.getText());
        // add_time is parsed to a Date, and its millisecond value becomes a relative time label.
        Date addTime = TimeUtils.parseDate(data.getAdd_time());
        viewHolder.time.setText(TimeUtils.getTimeState(addTime.getTime()));
        String count = data.getMsg_count();
        // The badge shows only for a non-empty count other than 0, so 3 shows it while 0 or an
        // empty string hides it; both branches set visibility because rows are recycled.
        if (!TextUtils.isEmpty(count) && !"0".equals(count)) {
            viewHolder.count.setText(count);
            viewHolder.count.setVisibility(View.VISIBLE);
        } else {
            viewHolder.count.setVisibility(View.GONE);
        }
        // The tag is set on every bind, so a recycled avatar opens the friend of its current row.
        viewHolder.userPhoto.setTag(data);
        Picasso.with(context).load(data.getFriend_face_img()).fit().placeholder(R.drawable.ic_default_avatar).into(viewHolder.userPhoto);
    }

    @Override
    public View newView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.weiquan_message_list_item, container, false);
    }

    static class ViewHolder {
        TextView name;
        TextView content;
        TextView time;
        TextView count;
        ImageView userPhoto;
    }
}
