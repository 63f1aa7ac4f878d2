/*
 * Shows one candidate entry from a UserModel. It inflates the item layout into itself, sets the
 * text, and passes the model's image list to the UIImageView in that layout together with a count
 * label. A null model hides the whole panel.
 */
package com.briviza.mobile.weiquan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.bean.UserModel;

import java.util.List;

/**
 * 候选人信息列表展示组件
 *
 */
public class UIPanelView extends RelativeLayout {

    public UIPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 根据UserModel加载候选人内容
     * @param userModel
     */
    public void updateView(UserModel userModel){
        if(userModel == null){
            setVisibility(GONE);
            return;
        }
        // Clearing first keeps repeated calls from stacking copies of the item layout.
        removeAllViews();
        setVisibility(VISIBLE);
        inflate(getContext(), R.layout.weiquan_person_item_view,this);
        UIImageView mImageView = (UIImageView) findViewById(R.id.personal_item_imageview);
        TextView contentView = (TextView) findViewById(R.id.personal_item_content);
        TextView itemNumView = (TextView) findViewById(R.id.personal_item_num);
        contentView.setText(userModel.getText());

        List<String> mSourceList = userModel.getImg();
        if(mSourceList != null && mSourceList.size()>0){
            mImageView.updateView(mSourceList);
            mImageView.setVisibility(VISIBLE);
            // The label reads 共N张, for example 共3张 for three images. It shows the full count even
            // when more than four exist and only four are drawn.
            itemNumView.setText("共" + mSourceList.size() + "张");
        }else{
            mImageView.setVisibility(GONE);
        }
    }
}
