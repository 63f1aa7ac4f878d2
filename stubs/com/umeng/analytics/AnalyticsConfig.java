/* Stand-in for Umeng analytics' AnalyticsConfig (not served on Maven Central): only records. */
package com.umeng.analytics;

public class AnalyticsConfig {

	static String sAppkey;
	static String sChannel;

	public static void setAppkey(String appkey) {
		sAppkey = appkey;
	}

	public static void setChannel(String channel) {
		sChannel = channel;
	}
}
