/*
 * 代替中国移动定位SDK (com.cmcc.api.fpp) 的 GpsDataPlucker：通过 Android 的 LocationManager
 * 读取GPS状态与定位。SecurityLogin.start/pause/stop 开关对GPS更新的监听。
 */
package com.cmcc.api.fpp.login;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

public class GpsDataPlucker {

	private static GpsDataPlucker instance;

	private final Context context;
	private final LocationManager manager;
	/** 监听期间收到的最新GPS定位 */
	private volatile Location last;

	private final LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			last = location;
		}
	};

	private GpsDataPlucker(Context context) {
		this.context = context;
		this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static synchronized GpsDataPlucker getInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.context != app) {
			instance = new GpsDataPlucker(app);
		}
		return instance;
	}

	public boolean isGpsEnabled() {
		return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/** 最新的GPS定位：监听到的，否则系统最后已知的GPS定位；都没有时为 null */
	public Location getLocation() {
		Location location = last;
		if (location == null && manager != null) {
			try {
				location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			} catch (SecurityException e) {
				Log.w("GpsDataPlucker", "no location permission", e);
			}
		}
		return location;
	}

	void start() {
		if (manager == null) {
			return;
		}
		try {
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f, listener, Looper.getMainLooper());
		} catch (SecurityException e) {
			Log.w("GpsDataPlucker", "no location permission", e);
		} catch (IllegalArgumentException e) {
			Log.w("GpsDataPlucker", "no gps provider", e);
		}
	}

	void stop() {
		if (manager != null) {
			manager.removeUpdates(listener);
		}
		last = null;
	}
}
