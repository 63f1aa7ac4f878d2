/* Stand-in for Baidu location's BDLocation (not served on Maven Central): a fix from Android's LocationManager. */
package com.baidu.location;

public class BDLocation {

	public static final int TypeGpsLocation = 61;
	/** 没有可用的定位 */
	public static final int TypeCriteriaException = 62;
	public static final int TypeNetWorkLocation = 161;

	private final double mLatitude;
	private final double mLongitude;
	private final int mLocType;

	BDLocation(double latitude, double longitude, int locType) {
		mLatitude = latitude;
		mLongitude = longitude;
		mLocType = locType;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public int getLocType() {
		return mLocType;
	}
}
