/*
 * Shows a short toast from either a string or a string resource id, and keeps no state of its own.
 */
package com.briviza.mobile.weiquan.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 短时提示
 */
public final class Toaster {

	private Toaster() {
	}

	public static void show(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void show(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
