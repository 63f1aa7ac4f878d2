/* Stand-in for the extended Volley's Volley (not served on Maven Central): the log switch. */
package com.android.volley;

public class Volley {

	static volatile boolean sLoggable;

	/** 打开后每个请求的地址与状态码写入 logcat */
	public static void setLoggable(boolean loggable) {
		sLoggable = loggable;
	}
}
