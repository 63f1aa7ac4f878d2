/*
 * Static helpers that read the context's DisplayMetrics for dp-to-pixel conversion, the screen
 * width and a one-line device summary.
 */
package com.briviza.mobile.weiquan.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * 设备信息与尺寸换算
 */
public final class DeviceUtils {

	private DeviceUtils() {
	}

	/**
	 * dp 转 px, 四舍五入为整数
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest integer: 11dp at
		// density 1.5 is 16.5 + 0.5 = 17. Negative results truncate toward zero instead.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * dp 转 px, 不取整
	 */
	public static float dpToPx(Context context, float dp) {
		return dp * context.getResources().getDisplayMetrics().density;
	}

	public static int getScreenWidth(Context context) {
		// Pixel width of the display in its current orientation.
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 机型、系统版本与屏幕参数, 用于调试日志
	 */
	public static String getDeviceInfo(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return "model: " + Build.MODEL + ", android: " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")"
				+ ", screen: " + dm.widthPixels + "x" + dm.heightPixels + ", density: " + dm.density;
	}
}
