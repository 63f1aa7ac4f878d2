/*
 * Lists a user's own entries as a timeline, each row with a date label and a UIPanelView that
 * draws the entry from its UserModel. onBindViewHolder passes add_time to setTimeString for the
 * label and hands the whole model to the panel's updateView.
 */
package com.briviza.mobile.weiquan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.base.BaseGroupAdapter;
import com.briviza.mobile.weiquan.bean.UserModel;
import com.briviza.mobile.weiquan.utils.TimeUtils;
import com.briviza.mobile.weiquan.widget.UIPanelView;

import java.util.Calendar;

public class PersonalAdapter extends BaseGroupAdapter<UserModel, PersonalAdapter.ViewHolder> {

    public PersonalAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(View convertView) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.timeDay = (TextView) convertView.findViewById(R.id.personal_item_time_day);
        viewHolder.timeMonth = (TextView) convertView.findViewById(R.id.personal_item_time_month);
        viewHolder.mPanelView = (UIPanelView) convertView.findViewById(R.id.personal_listitem_container);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        UserModel userModel = getItem(position);
        setTimeString(viewHolder, userModel.getAdd_time());
        // The panel gets the whole model and draws the entry's content itself; the adapter sets
        // only the date label.
        viewHolder.mPanelView.updateView(userModel);
    }

    @Override
    public View newView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.weiquan_person_list_item, container, false);
    }

    /**
     * Today and yesterday get a word in place of numbers and hide the month; other dates show the
     * day of the month beside the month number. Every branch sets the month's visibility, so a
     * recycled row never keeps the wrong state.
     */
    private void setTimeString(ViewHolder viewHolder, String timeString) {
        if (TimeUtils.isToday(timeString)) {
            viewHolder.timeDay.setText("今天");
            viewHolder.timeMonth.setVisibility(View.GONE);
        } else if (TimeUtils.isYesterday(timeString)) {
            viewHolder.timeDay.setText("昨天");
            viewHolder.timeMonth.setVisibility(View.GONE);
        } else {
            int date = TimeUtils.getDateField(timeString, Calendar.DATE);
            // Calendar.MONTH counts from zero, hence the +1: an entry on 5 March gives MONTH 2 and
            // shows 5 and 3月.
            int month = TimeUtils.getDateField(timeString, Calendar.MONTH) + 1;
            viewHolder.timeDay.setText(date + "");
            viewHolder.timeMonth.setText(month + "月");
            viewHolder.timeMonth.setVisibility(View.VISIBLE);
        }
    }

    static class ViewHolder {
        TextView timeDay;
        TextView timeMonth;
        UIPanelView mPanelView;
    }

}
