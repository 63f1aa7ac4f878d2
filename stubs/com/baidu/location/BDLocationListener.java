/* Stand-in for Baidu location's BDLocationListener (not served on Maven Central). */
package com.baidu.location;

public interface BDLocationListener {

	/** 主线程 */
	void onReceiveLocation(BDLocation location);
}
