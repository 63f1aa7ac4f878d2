/*
 * Shows the comments on a post. Each row has an avatar, name, text, a floor label from its
 * position, a relative time and, when present, a quote of the comment it replies to.
 * onBindViewHolder fills each row and puts the UserBean on the avatar as its tag. The click
 * listener set once in onCreateViewHolder reads that tag to open the commenter's person page.
 * getCommentText builds the styled quote, and getFloorText turns a position into the floor label.
 */
package com.briviza.mobile.weiquan.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.base.BaseGroupAdapter;
import com.briviza.mobile.weiquan.bean.UserBean;
import com.briviza.mobile.weiquan.utils.TimeUtils;
import com.briviza.mobile.weiquan.utils.UIUtils;
import com.squareup.picasso.Picasso;

import java.util.Map;

public class QuanCommentAdapter extends BaseGroupAdapter<UserBean, QuanCommentAdapter.ViewHolder> {
    private Context context;

    public QuanCommentAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(View convertView) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.userPhoto = (ImageView) convertView.findViewById(R.id.details_comment_item_photo);
        viewHolder.userName = (TextView) convertView.findViewById(R.id.details_comment_item_name);
        viewHolder.content = (TextView) convertView.findViewById(R.id.details_comment_item_content);
        viewHolder.floor = (TextView) convertView.findViewById(R.id.details_comment_item_floor);
        viewHolder.time = (TextView) convertView.findViewById(R.id.details_comment_item_time);
        viewHolder.quote = (TextView) convertView.findViewById(R.id.details_comment_item_quote);
        // Reading the UserBean from the tag lets one listener per holder follow whichever comment
        // the row now shows.
        viewHolder.userPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.startPersonView(context, (UserBean) v.getTag());
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        UserBean item = getItem(position);
        viewHolder.userPhoto.setTag(item);
        viewHolder.userName.setText(item.getNick_name());
        viewHolder.content.setText(item.getText());
        // The floor label comes from the list position, so it follows the comment's order in the
        // adapter's data.
        viewHolder.floor.setText(getFloorText(position));
        viewHolder.time.setText(TimeUtils.showIntervalTime(item.getAdd_time()));
        Map<String, String> ptext = item.getPtext();
        // The quote appears only when ptext has entries; otherwise it is hidden, which also clears
        // the state left by a recycled row.
        if (ptext != null && ptext.size() > 0) {
            viewHolder.quote.setText(getCommentText(ptext));
            viewHolder.quote.setVisibility(View.VISIBLE);
        } else {
            viewHolder.quote.setVisibility(View.GONE);
        }
        // face_img is preferred, and an empty one falls back to user_face.
        String imagePath = item.getFace_img();
        if (TextUtils.isEmpty(imagePath)) {
            imagePath = item.getUser_face();
        }
        // Requests are tagged with the context, so the screen's loads can be paused or canceled as
        // a group through Picasso.
        Picasso.with(context).load(imagePath).fit().placeholder(R.drawable.ic_default_avatar).tag(context).into(viewHolder.userPhoto);
    }

    @Override
    public View newView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.weiquan_comment_item_layout, container, false);
    }

    private CharSequence getCommentText(final Map<String, String> ptext) {
        // The name and time are colored #383838 through Html.fromHtml. A line break separates them
        // from the quoted text. The server's name and text are escaped, so they show as typed.
        String quoteName = "引用：<font color='#383838'>" + TextUtils.htmlEncode(String.valueOf(ptext.get("name")))
                + "</font> ";
        String quoteTime = "发表于 <font color='#383838'>" + TimeUtils.showIntervalTime(ptext.get("time")) + "</font><br/>";
        // String.valueOf turns a missing name or text into the word null instead of throwing.
        return Html.fromHtml(quoteName + quoteTime + TextUtils.htmlEncode(String.valueOf(ptext.get("text"))));
    }

    static class ViewHolder {
        TextView userName;
        TextView content;
        TextView floor;
        TextView time;
        TextView quote;
        ImageView userPhoto;
    }

    /**
     * The first three floors have their own names; from the fourth on, the label is the one-based
     * floor number, so position 3 gives 4楼.
     */
    private CharSequence getFloorText(int position) {
        CharSequence floor = "";
        switch (position) {
        case 0:
            floor = "沙发";
            break;
        case 1:
            floor = "板凳";
            break;
        case 2:
            floor = "地板";
            break;
        default:
            floor = (position + 1) + "楼";
            break;
        }
        return floor;
    }
}
