/*
 * Shows one to four image URLs, choosing a layout by how many there are. updateView clears the
 * view, inflates the layout for that count into itself, then finds that layout's image views and
 * passes each one a URL through loadImageView, which loads it with Picasso. A null or empty list
 * hides the view instead, and a longer list shows only its first four entries.
 */
package com.briviza.mobile.weiquan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.briviza.mobile.dog.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 图片组件，包含1,2,3,4图片布局样式
 *
 */
public class UIImageView extends LinearLayout {

    public UIImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * 根据图片list加载布局样式
     * @param images
     */
    public void updateView(List<String> images){
        if(images == null || images.size() == 0){
            setVisibility(GONE);
            return;
        }
        // Clears the last layout so that rebinding does not stack them, and shows the view again
        // after an earlier empty list.
        removeAllViews();
        setVisibility(VISIBLE);
        // The count is capped at four, so a list of seven images uses the four-image layout with
        // entries 0 to 3, and the rest are not drawn.
        int imageSize = Math.min(images.size(),4);
        switch (imageSize){
            case 1:
                View.inflate(getContext(),R.layout.group_imageview_one_layout,this);
                // Each ID is looked up only after the inflate above, because each layout brings
                // its own set of image views.
                loadImageView(images.get(0),findViewById(R.id.group_one_img));
                break;
            case 2:
                View.inflate(getContext(),R.layout.group_imageview_two_layout,this);
                loadImageView(images.get(0),findViewById(R.id.group_two_left));
                loadImageView(images.get(1),findViewById(R.id.group_two_right));
                break;
            case 3:
                View.inflate(getContext(),R.layout.group_imageview_three_layout,this);
                loadImageView(images.get(0),findViewById(R.id.group_three_left));
                loadImageView(images.get(1),findViewById(R.id.group_three_right_top));
                loadImageView(images.get(2),findViewById(R.id.group_three_right_bottom));
                break;
            case 4:
                View.inflate(getContext(),R.layout.group_imageview_four_layout,this);
                loadImageView(images.get(0),findViewById(R.id.group_four_left_top));
                loadImageView(images.get(1),findViewById(R.id.group_four_left_bottom));
                loadImageView(images.get(2),findViewById(R.id.group_four_right_top));
                loadImageView(images.get(3),findViewById(R.id.group_four_right_bottom));
                break;
        }
    }

    /**
     * The view must be an ImageView. fit() scales the image to the view's measured size, so
     * Picasso waits until the view has been laid out.
     */
    private void loadImageView(String imagePath,View imageView){
        Picasso.with(getContext()).load(imagePath).fit().into((ImageView)imageView);
    }
}
