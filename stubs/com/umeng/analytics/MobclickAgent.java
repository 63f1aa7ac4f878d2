/* Stand-in for Umeng analytics' MobclickAgent (not served on Maven Central): only records, sends nothing. */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	static boolean sActivityDurationTrack = true;
	static long sOnlineConfigRequested;

	public static void openActivityDurationTrack(boolean track) {
		sActivityDurationTrack = track;
	}

	/** 只记下请求时间：没有在线参数服务 */
	public static void updateOnlineConfig(Context context) {
		sOnlineConfigRequested = System.currentTimeMillis();
	}
}
