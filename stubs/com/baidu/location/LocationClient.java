/* Stand-in for Baidu location's LocationClient (not served on Maven Central): hands on to Android's LocationManager. */
package com.baidu.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private static final long UPDATE_INTERVAL = 60 * 1000L;

	private final Context mContext;
	private final LocationManager mLocationManager;
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();

	private final LocationListener mUpdateListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			report(toBDLocation(location));
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		mContext = context;
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		mListeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	/** 先报最近一次已知位置（没有则报 62），再按权限订阅位置更新 */
	public void start() {
		List<String> providers = usableProviders();
		Location last = null;
		for (String provider : providers) {
			Location l = mLocationManager.getLastKnownLocation(provider);
			if (l != null && (last == null || l.getTime() > last.getTime())) {
				last = l;
			}
		}
		final BDLocation first = last != null ? toBDLocation(last)
				: new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE, BDLocation.TypeCriteriaException);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				report(first);
			}
		});
		for (String provider : providers) {
			mLocationManager.requestLocationUpdates(provider, UPDATE_INTERVAL, 0, mUpdateListener,
					Looper.getMainLooper());
		}
	}

	public void stop() {
		mLocationManager.removeUpdates(mUpdateListener);
	}

	// 已开启且有权限的来源：GPS（setOpenGps(true) 且有精确定位权限）和网络
	private List<String> usableProviders() {
		List<String> usable = new ArrayList<String>();
		boolean fine = granted(Manifest.permission.ACCESS_FINE_LOCATION);
		boolean coarse = fine || granted(Manifest.permission.ACCESS_COARSE_LOCATION);
		if (!coarse) {
			return usable;
		}
		List<String> enabled = mLocationManager.getProviders(true);
		if (fine && mOption.mOpenGps && enabled.contains(LocationManager.GPS_PROVIDER)) {
			usable.add(LocationManager.GPS_PROVIDER);
		}
		if (enabled.contains(LocationManager.NETWORK_PROVIDER)) {
			usable.add(LocationManager.NETWORK_PROVIDER);
		}
		return usable;
	}

	private boolean granted(String permission) {
		return mContext.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	private static BDLocation toBDLocation(Location location) {
		int type = LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? BDLocation.TypeGpsLocation
				: BDLocation.TypeNetWorkLocation;
		return new BDLocation(location.getLatitude(), location.getLongitude(), type);
	}

	private void report(BDLocation location) {
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
			listener.onReceiveLocation(location);
		}
	}
}
