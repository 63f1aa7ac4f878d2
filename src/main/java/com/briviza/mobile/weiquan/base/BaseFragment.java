/*
 * Keeps the host Activity from onAttach in mActivity for subclasses; the field is null until the
 * fragment is first attached.
 */
package com.briviza.mobile.weiquan.base;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * Fragment 基类：mActivity 为所在的页面，在 onAttach 时保存。
 */
public class BaseFragment extends Fragment {

	protected Activity mActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
}
