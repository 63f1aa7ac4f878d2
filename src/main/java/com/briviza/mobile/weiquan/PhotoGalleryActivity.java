/*
 * Pages through a list of image paths passed in the intent, starting at the given index, one
 * ImageFragment per page. The toolbar title shows the current position as "n/total" and is updated
 * on every page change.
 */
package com.briviza.mobile.weiquan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.base.BaseActivity;
import com.briviza.mobile.weiquan.constants.Constants;
import com.briviza.mobile.weiquan.widget.UIToolBar;

import java.util.ArrayList;

public class PhotoGalleryActivity extends BaseActivity implements Constants {

	private UIToolBar mToolBar;
	private ViewPager mViewPager;

	private int imageIndex;
	private ArrayList<String> imageList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_gallery_layout);

		Intent intent = getIntent();
		// Defaults to the first image when no index is passed.
		imageIndex = intent.getIntExtra("index", 0);
		imageList = (ArrayList<String>) intent.getSerializableExtra("images");

		mToolBar = (UIToolBar) findViewById(R.id.weiquan_toolbar);
		mViewPager = (ViewPager) findViewById(R.id.photo_gallery);
		mViewPager.setAdapter(new ImageAdapter(getSupportFragmentManager()));
		// The page is set before the listener is attached, so onPageSelected does not report it;
		// the title is set by hand below.
		mViewPager.setCurrentItem(imageIndex);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				mToolBar.setTitle((position + 1) + "/" + imageList.size());
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// Example: index 2 of 5 images gives "3/5".
		mToolBar.setTitle((imageIndex + 1) + "/" + imageList.size());
	}

	/**
	 * FragmentStatePagerAdapter keeps only nearby page fragments alive and saves the state of the
	 * rest.
	 */
	class ImageAdapter extends FragmentStatePagerAdapter {

		public ImageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public Fragment getItem(int position) {
			return ImageFragment.newInstance(imageList.get(position));
		}
	}

}
