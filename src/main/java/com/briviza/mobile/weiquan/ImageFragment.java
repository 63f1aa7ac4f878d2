/*
 * Shows one image as a full page. newInstance puts the address into the fragment's arguments.
 * onCreateView builds a bare ImageView that fills the page, and onActivityCreated loads the
 * address into it with Picasso. A load still in flight is cancelled when the view goes away, so
 * Picasso never writes into a view that is already gone.
 */
package com.briviza.mobile.weiquan;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.briviza.mobile.dog.R;
import com.squareup.picasso.Picasso;

/**
 * 图集里的一页：整页显示一张图片。
 */
public class ImageFragment extends Fragment {

	private static final String INTENT_IMAGE = "image";

	private ImageView mImageView;

	/**
	 * The address goes into the arguments rather than a field because the framework keeps
	 * arguments when it recreates the fragment.
	 */
	public static ImageFragment newInstance(String image) {
		ImageFragment fragment = new ImageFragment();
		Bundle bundle = new Bundle();
		bundle.putString(INTENT_IMAGE, image);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mImageView = new ImageView(getActivity());
		mImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		return mImageView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		String image = getArguments().getString(INTENT_IMAGE);
		Picasso.with(getActivity()).load(image).placeholder(R.drawable.weiquan_placeholder_drawable).into(mImageView);
	}

	@Override
	public void onDestroyView() {
		// 页面销毁时取消还没完成的加载
		Picasso.with(getActivity()).cancelRequest(mImageView);
		super.onDestroyView();
	}
}
