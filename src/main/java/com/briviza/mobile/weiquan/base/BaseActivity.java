/*
 * Sends the system back key to onBackEndTask, so subclasses change back behaviour by overriding
 * that one hook; by default it finishes the activity.
 */
package com.briviza.mobile.weiquan.base;

import android.support.v4.app.FragmentActivity;

/**
 * 所有页面的基类。返回键和标题栏的返回按钮都走 onBackEndTask，子类可重写它先退回内部页面。
 */
public class BaseActivity extends FragmentActivity {

	protected final String TAG = getClass().getSimpleName();

	@Override
	public void onBackPressed() {
		onBackEndTask();
	}

	/**
	 * 返回时要做的事，默认关闭当前页面。
	 */
	protected void onBackEndTask() {
		finish();
	}
}
