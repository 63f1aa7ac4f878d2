/* Stand-in for Baidu location's LocationClientOption (not served on Maven Central). */
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		/** GPS 与网络都用 */
		Hight_Accuracy
	}

	LocationMode mMode = LocationMode.Hight_Accuracy;
	String mCoorType;
	boolean mOpenGps;
	boolean mNeedAddress;
	boolean mNeedDeviceDirect;

	public void setLocationMode(LocationMode mode) {
		mMode = mode;
	}

	/** 只记下；坐标按 Android 给出的原样报告，不做转换 */
	public void setCoorType(String coorType) {
		mCoorType = coorType;
	}

	/** 关闭时只用网络定位 */
	public void setOpenGps(boolean openGps) {
		mOpenGps = openGps;
	}

	/** 只记下：本地没有地址解析 */
	public void setIsNeedAddress(boolean needAddress) {
		mNeedAddress = needAddress;
	}

	/** 只记下：不报方向 */
	public void setNeedDeviceDirect(boolean needDeviceDirect) {
		mNeedDeviceDirect = needDeviceDirect;
	}
}
