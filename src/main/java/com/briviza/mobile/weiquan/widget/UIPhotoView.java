/*
 * Rebuilds a row of 64dp thumbnails from a list of file paths, followed by a "+" cell that asks
 * the listener to pick more. It keeps the caller's list itself, so removing a thumbnail changes
 * that list before the row is rebuilt.
 */
package com.briviza.mobile.weiquan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briviza.mobile.dog.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * 发帖选图：已选图片的缩略图排成一行，最后是“+”格。点“+”回调 onChanged 去选图；
 * 点缩略图把它从 updateViews 传入的列表中移除（列表即上传的文件路径）。
 */
public class UIPhotoView extends HorizontalScrollView {

	public interface OnImagePickerListener {
		void onChanged();
	}

	private final LinearLayout mContainer;
	private final int mSize;
	private OnImagePickerListener mListener;
	private List<String> mPaths;

	public UIPhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics());
		mContainer = new LinearLayout(context);
		addView(mContainer);
	}

	public void setOnImagePickerListener(OnImagePickerListener listener) {
		mListener = listener;
	}

	public void updateViews(List<String> paths) {
		mPaths = paths;
		mContainer.removeAllViews();
		if (paths != null) {
			for (final String path : paths) {
				ImageView imageView = new ImageView(getContext());
				// Picasso loads each file scaled and cropped to the cell size rather than at full
				// resolution.
				Picasso.with(getContext()).load(new File(path)).resize(mSize, mSize).centerCrop().into(imageView);
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removes the first path equal to this one, so with two identical paths
						// only one goes per click.
						mPaths.remove(path);
						updateViews(mPaths);
					}
				});
				addCell(imageView);
			}
		}
		// The "+" cell is added even when the list is null or empty.
		TextView addView = new TextView(getContext());
		addView.setText("+");
		addView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
		addView.setGravity(Gravity.CENTER);
		addView.setBackgroundColor(getResources().getColor(R.color.weiquan_imageview_bgcolor));
		addView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onChanged();
				}
			}
		});
		addCell(addView);
	}

	private void addCell(View view) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mSize, mSize);
		// The gap is an eighth of a cell, so 128px cells at density 2 get 16px.
		params.rightMargin = mSize / 8;
		mContainer.addView(view, params);
	}
}
