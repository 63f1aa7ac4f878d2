/*
 * Shows users as avatar rows, each opening that user's profile when tapped. It fills in
 * BaseGroupAdapter's hooks: newView inflates the liker layout, onCreateViewHolder finds the image,
 * and onBindViewHolder loads the avatar with Picasso and attaches the click.
 */
package com.briviza.mobile.weiquan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.base.BaseGroupAdapter;
import com.briviza.mobile.weiquan.bean.User;
import com.briviza.mobile.weiquan.utils.UIUtils;
import com.squareup.picasso.Picasso;

public class QuanLikeAdapter extends BaseGroupAdapter<User, QuanLikeAdapter.ViewHolder> {

    private Context context;

    public QuanLikeAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(View contentView) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.photoView = (ImageView) contentView.findViewById(R.id.details_like_img);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Final so the click listener can capture this row's user; a new listener replaces the old
        // one on every bind of a recycled row.
        final User user = getItem(position);
        // fall back to user_face when face is empty
        String url = user.getFace();
        if (TextUtils.isEmpty(url)) {
            url = user.getUser_face();
        }
        // 都为空时传 null：Picasso 拒收空串，null 只清掉复用行的旧头像
        if (TextUtils.isEmpty(url)) {
            url = null;
        }
        // Tagged with the context so the request can be paused or cancelled through Picasso's tag
        // calls.
        Picasso.with(context).load(url)
                .fit().tag(context)
                .into(viewHolder.photoView);
        viewHolder.photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.startPersonView(context, user);
            }
        });
    }

    @Override
    public View newView(LayoutInflater inflater, ViewGroup viewGroup) {
        // Inflated without attaching to the parent; the parent's layout params still apply.
        return inflater.inflate(R.layout.details_liker_item, viewGroup, false);

    }

    static class ViewHolder {
        ImageView photoView;
    }
}
