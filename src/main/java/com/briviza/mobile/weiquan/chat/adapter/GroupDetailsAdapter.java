/*
 * Adapter for a grid of group members. setUserList swaps in a new member list and refreshes the
 * grid. getView inflates the row layout given in the constructor, sizes its avatar to the fixed
 * width and height, and fills in the nickname and picture. Rows are recycled through a ViewHolder
 * stored as the view's tag, so the avatar size is set only once per inflated view.
 */
package com.briviza.mobile.weiquan.chat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.chat.bean.ChatUserItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 群成员网格: 头像和昵称, 头像大小由调用者给出
 */
public class GroupDetailsAdapter extends BaseAdapter {

	private Context mContext;
	private int mResource;
	private int mItemWidth;
	private int mItemHeight;
	/**
	 * Starts empty so getCount works before setUserList runs; setUserList must not be given null,
	 * since getCount calls size on the list.
	 */
	private ArrayList<ChatUserItem> mUserList = new ArrayList<ChatUserItem>();

	public GroupDetailsAdapter(Context context, int resource, int itemWidth, int itemHeight) {
		mContext = context;
		mResource = resource;
		mItemWidth = itemWidth;
		mItemHeight = itemHeight;
	}

	public void setUserList(ArrayList<ChatUserItem> userList) {
		// Keeps the caller's list itself rather than a copy, so later changes to it appear after
		// the next notifyDataSetChanged.
		mUserList = userList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mUserList.size();
	}

	@Override
	public ChatUserItem getItem(int position) {
		return mUserList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across setUserList calls.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(mResource, parent, false);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			// LinearLayout.LayoutParams requires the avatar's parent in the row layout to be a
			// LinearLayout; mItemWidth and mItemHeight are in pixels.
			holder.avatar.setLayoutParams(new LinearLayout.LayoutParams(mItemWidth, mItemHeight));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ChatUserItem item = getItem(position);
		holder.name.setText(item.getNick_name());
		// 没有头像地址时显示默认头像
		if (TextUtils.isEmpty(item.getFace())) {
			holder.avatar.setImageResource(R.drawable.chat_default_avatar);
		} else {
			// Picasso shows the default avatar while loading, and loading into a recycled
			// ImageView replaces the earlier request for that view.
			Picasso.with(mContext).load(item.getFace()).placeholder(R.drawable.chat_default_avatar)
					.into(holder.avatar);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView avatar;
		TextView name;
	}
}
