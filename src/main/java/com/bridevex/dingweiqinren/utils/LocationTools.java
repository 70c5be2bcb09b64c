/*
 * Tracks the device's latest position from the GPS and network providers and keeps the orientation
 * sensor's heading on it. Both location listeners write into one shared field, so whichever
 * provider reported last wins, and the sensor callback changes that same Location object's
 * bearing. Callers read it with getLocation, which returns null until a fix arrives or setLocation
 * is called, and must call release to stop updates.
 */
package com.bridevex.dingweiqinren.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import java.util.List;

/**
 * @功能描述:定位服务工具
 *
 */
public class LocationTools implements SensorEventListener{
	
	private LocationManager locationManager;
	private GPSListener gpsListener;
	private NetworkListener networkListener;
	/**
	 * The single latest fix; it is the same object handed out by getLocation, so bearing changes
	 * from the sensor show up in what callers hold.
	 */
	private Location location;
	private SensorManager sensorManager;
	
	/**
	 * The updates are requested without a Looper, so the constructor must run on a thread that has
	 * one, such as the main thread. A provider the device lacks is skipped. Call release() to stop
	 * them.
	 */
	public LocationTools(Context context) {
		
		gpsListener = new GPSListener();
		networkListener = new NetworkListener();
		// GPS is asked for updates at least 500 ms and 10 m apart, the network provider at 1000 ms
		// and 100 m.
		locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		// 注册一个监听GPS状态的监听器   
		if(locationManager.getProvider(LocationManager.GPS_PROVIDER)!=null)
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500,10,gpsListener);
		// 注册一个监听网络状态的监听器   
		if(locationManager.getProvider(LocationManager.NETWORK_PROVIDER)!=null)
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000,100,networkListener);
		
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if(sensorManager!=null){
			List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
			if(sensors!=null&&sensors.size()>0){
				// Only the first orientation sensor in the list is used, at the normal delay.
				sensorManager.registerListener(this, sensors.get(0),SensorManager.SENSOR_DELAY_NORMAL);
			}
		}
	}
	
	/**
	 * 关闭定位功能
	 */
	public void release() {
		
		locationManager.removeUpdates(gpsListener);
		locationManager.removeUpdates(networkListener);
		sensorManager.unregisterListener(this);
	}
	
	/**
	 * 是否开启定位功能(GPS或者网络只要有一个开启即可)
	 */
	public boolean isLocationProviderEnabled() {
		
        //如果没有关闭定位服务
		return locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER) ||
               locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
    }
	
	/**
	 * 获取当前地理位置
	 * @return 当前地理位置, 如果返回null表示获取失败
	 */
	public Location getLocation() {
		
		return location;
	}
	
	/**
	 * Each new fix replaces the shared field, and a switch to AVAILABLE pulls the provider's last
	 * known location so a value exists before the next update.
	 */
	private class GPSListener implements LocationListener {

		public void onLocationChanged(Location location) {
			if(location != null) {
				try {
					LocationTools.this.location = location;
				} catch (Exception e) {
				}
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			
		}

		@Override
		public void onProviderEnabled(String provider) {
			
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			// OUT_OF_SERVICE and all other statuses leave the stored fix in place; only AVAILABLE
			// changes it, and a null last-known location is ignored.
			switch (status) {
			case LocationProvider.OUT_OF_SERVICE: { // 超出服务范围
				break;
			}
			case LocationProvider.AVAILABLE: { // 可用
				try {
					Location location = locationManager.getLastKnownLocation(provider);
					if(location != null) {
						LocationTools.this.location = location;
					}
				} catch (Exception e) {}
				break;
			}
			default:
				break;
			}
		}
	}
	
	/**
	 * Same handling as GPSListener, applied to the network provider.
	 */
	private class NetworkListener implements LocationListener {

		public void onLocationChanged(Location location) {
			if(location != null) {
				try {
					LocationTools.this.location = location;
				} catch (Exception e) {
				}
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			
		}

		@Override
		public void onProviderEnabled(String provider) {
			
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			switch (status) {
			case LocationProvider.OUT_OF_SERVICE: { // 超出服务范围
				break;
			}
			case LocationProvider.AVAILABLE: { // 可用
				try {
					Location location = locationManager.getLastKnownLocation(provider);
					if(location != null) {
						LocationTools.this.location = location;
					}
				} catch (Exception e) {}
				break;
			}
			default:
				break;
			}
		}
		
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// values[0] is the azimuth in degrees; the cast to int drops the fraction, so 123.7
		// becomes 123. Without a fix the reading is dropped.
		if(location!=null){
			this.location.setBearing((int)event.values[0]);
		}
	}
	
	/**
	 * Replaces the stored fix; listener updates and sensor readings that follow act on the new
	 * object.
	 */
	public void setLocation(Location location){
		this.location=location;
	}
}
