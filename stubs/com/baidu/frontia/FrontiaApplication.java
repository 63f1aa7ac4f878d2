/* Stand-in for Baidu Frontia's FrontiaApplication (not served on Maven Central): a plain Application. */
package com.baidu.frontia;

import android.app.Application;
import android.content.Context;

public class FrontiaApplication extends Application {

	/** 本地推送无需初始化 */
	public static void initFrontiaApplication(Context context) {
	}
}
