/*
 * Static wrappers over android.util.Log that print only while sDebug is true. sDebug starts false,
 * so nothing logs until enableDebugLogging(true) is called. println and the one-argument i use the
 * shared weiquan tag.
 */
package com.briviza.mobile.weiquan.log;

import android.util.Log;

/**
 * 调试日志: 只有打开调试时才输出
 */
public final class DebugLog {

	private static final String TAG = "weiquan";

	private static boolean sDebug = false;

	private DebugLog() {
	}

	public static void enableDebugLogging(boolean enabled) {
		sDebug = enabled;
	}

	public static void println(String msg) {
		i(TAG, msg);
	}

	public static void v(String tag, String msg) {
		if (sDebug) {
			Log.v(tag, msg);
		}
	}

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (sDebug) {
			Log.i(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (sDebug) {
			Log.w(tag, msg);
		}
	}
}
