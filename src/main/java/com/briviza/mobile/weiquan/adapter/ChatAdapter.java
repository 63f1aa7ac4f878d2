/*
 * Holds one conversation for a ListView. Server batches merge in through addDataList(List), which
 * drops matching unsent local copies and re-sorts with TIME_ORDER, while a message just sent goes
 * in through addDataList(ChatModel). isMine compares the sender's user_id with the id given at
 * construction, and that decides both the row type and the layout. No add method notifies the
 * list, so the caller calls notifyDataSetChanged.
 */
package com.briviza.mobile.weiquan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.bean.ChatModel;
import com.briviza.mobile.weiquan.utils.TimeUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 私信对话：按发送时间从早到晚排列，自己发的在右边，对方发的在左边。
 */
public class ChatAdapter extends BaseAdapter {

	private static final int ITEM_LEFT = 0;
	private static final int ITEM_RIGHT = 1;
	private static final int ITEM_SIZE = 2;

	private Context context;
	private LayoutInflater mInflater;
	private String mUserId;
	private List<ChatModel> dataList = new ArrayList<ChatModel>();

	// add_time 为 "yyyy-MM-dd HH:mm:ss"，按字符串比较即按时间先后；同一秒内按 id 先后，还没有 id 的在最后
	private static final Comparator<ChatModel> TIME_ORDER = new Comparator<ChatModel>() {
		@Override
		public int compare(ChatModel lhs, ChatModel rhs) {
			int order = lhs.getAdd_time().compareTo(rhs.getAdd_time());
			// Same second and at least one side unsent: an unsent message scores 1, so it sorts
			// after one that has an id. Two unsent messages compare equal and keep their order,
			// because Collections.sort is stable.
			if (order == 0 && (lhs.getId() == null || rhs.getId() == null)) {
				order = (lhs.getId() == null ? 1 : 0) - (rhs.getId() == null ? 1 : 0);
			} else if (order == 0) {
				// Ids compare as numbers: "9" comes before "10", where a string comparison would
				// put "10" first.
				order = Long.valueOf(lhs.getId()).compareTo(Long.valueOf(rhs.getId()));
			}
			return order;
		}
	};

	public ChatAdapter(Context context, String userId) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.mUserId = userId;
	}

	/**
	 * Returns the live list itself; changes made through it show at the next notifyDataSetChanged.
	 */
	public List<ChatModel> getDataList() {
		return dataList;
	}

	/**
	 * 服务端的信（新的或更早的）合并进来后重新按时间排序。本地刚发出、还没有 id 的信，
	 * 在服务端的同一封信到来时被替换。
	 */
	public void addDataList(List<ChatModel> models) {
		// Each incoming message removes at most one local copy, so two unsent messages with the
		// same text are replaced one per matching server message.
		for (ChatModel model : models) {
			removeLocalCopy(model);
		}
		dataList.addAll(models);
		Collections.sort(dataList, TIME_ORDER);
	}

	/**
	 * 刚发出的信直接加在最后。
	 */
	public void addDataList(ChatModel model) {
		// This is appended without sorting, so the message stays last until a server batch
		// re-sorts the list.
		dataList.add(model);
	}

	private void removeLocalCopy(ChatModel model) {
		Iterator<ChatModel> iterator = dataList.iterator();
		while (iterator.hasNext()) {
			ChatModel local = iterator.next();
			// A match needs both messages from the current user, the local one still without an
			// id, and equal text; the times are not compared.
			if (local.getId() == null && isMine(local) && isMine(model)
					&& local.getText().equals(model.getText())) {
				iterator.remove();
				return;
			}
		}
	}

	private boolean isMine(ChatModel model) {
		return mUserId.equals(model.getFrom().getUser_id());
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public ChatModel getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return ITEM_SIZE;
	}

	@Override
	public int getItemViewType(int position) {
		// Because getViewTypeCount returns 2, the ListView only passes getView a recycled row from
		// the same side, so the inflated layout always fits.
		return isMine(getItem(position)) ? ITEM_RIGHT : ITEM_LEFT;
	}

	@Override
	public boolean isEnabled(int position) {
		// Rows can never be clicked or selected.
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			int layoutId = getItemViewType(position) == ITEM_RIGHT ? R.layout.weiquan_chat_item_right_layout
					: R.layout.weiquan_chat_item_left_layout;
			convertView = mInflater.inflate(layoutId, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.userPhoto = (ImageView) convertView.findViewById(R.id.chat_userPhoto);
			viewHolder.content = (TextView) convertView.findViewById(R.id.chat_content);
			viewHolder.time = (TextView) convertView.findViewById(R.id.chat_listitem_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ChatModel model = getItem(position);
		viewHolder.content.setText(model.getText());
		viewHolder.time.setText(TimeUtils.showIntervalTime(model.getAdd_time()));
		// Picasso 不接受空字符串，没有头像时传 null 只显示默认头像
		String face = model.getFrom().getUser_face();
		Picasso.with(context).load(TextUtils.isEmpty(face) ? null : face).fit()
				.placeholder(R.drawable.ic_default_avatar).into(viewHolder.userPhoto);
		return convertView;
	}

	static class ViewHolder {
		ImageView userPhoto;
		TextView content;
		TextView time;
	}
}
