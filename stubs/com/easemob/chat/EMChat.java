/* Stand-in for the Easemob chat SDK (not served on Maven Central): plain, in memory. */
package com.easemob.chat;

import android.content.Context;

public class EMChat {
	private static final EMChat instance = new EMChat();

	private Context mContext;
	private boolean mDebugMode;

	public static EMChat getInstance() {
		return instance;
	}

	public void init(Context context) {
		mContext = context.getApplicationContext();
	}

	public void setDebugMode(boolean debugMode) {
		mDebugMode = debugMode;
	}
}
