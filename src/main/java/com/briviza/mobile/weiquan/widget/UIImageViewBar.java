/*
 * Builds a row of up to six round avatar images from a list of fans. Each call replaces the
 * avatars from the previous call.
 */
package com.briviza.mobile.weiquan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.bean.QuanFans;
import com.briviza.mobile.weiquan.utils.DeviceUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 候选人图片组件
 *
 */
public class UIImageViewBar extends LinearLayout {
    private Context context;

    public UIImageViewBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(HORIZONTAL);
    }

    /**
     * 设置图片数据（最多包含6张图片）
     * @param dataList
     */
    public void setItems(List<QuanFans> dataList){
        removeAllViews();
        int count = dataList.size();
        // A list longer than six is cut to its first six entries.
        count = count > 6?6:count;
        for(int i=0;i<count;i++){
            QuanFans entry = dataList.get(i);
            CircleImageView imageView = new CircleImageView(context);
            // Zero width with weight 1 splits the row's width equally among the avatars. Each
            // avatar is 30dp high and has a 10dp gap on its right.
            LayoutParams params = new LayoutParams(0, DeviceUtils.dip2px(context, 30),1);
            params.rightMargin = DeviceUtils.dip2px(context, 10);
            addView(imageView,params);
            // The default avatar shows until the face image loads.
            Picasso.with(context).load(entry.getUser_face()).placeholder(R.drawable.ic_default_avatar).fit().into(imageView);
        }
    }
}
