/*
 * Stand-in for the map SDK (no engine, draws nothing): a JVM replacement written from the
 * project's own calls. 地图 SDK 的替身：没有引擎，不绘制任何内容。
 */
package com.amap.api.maps;

import java.util.ArrayList;
import java.util.List;

import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

/**
 * 地图控制器：保存标记、圆和相机位置。相机变化立即生效（没有动画），
 * 地图视图创建并完成布局后在主线程回调 OnMapLoadedListener。
 * 替身不处理触摸，点击类监听只被保存。
 */
public final class AMap {
	static final float MIN_ZOOM = 3;
	static final float MAX_ZOOM = 20;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Circle> circles = new ArrayList<Circle>();
	private CameraPosition camera = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(10).build();

	private MapView view;
	private boolean loaded;
	private boolean loadedPosted;
	private OnMapLoadedListener onMapLoadedListener;
	private OnMapClickListener onMapClickListener;
	private OnMarkerClickListener onMarkerClickListener;
	private OnCameraChangeListener onCameraChangeListener;

	AMap() {
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/** 地图已加载时，设置后即在主线程回调一次。 */
	public void setOnMapLoadedListener(OnMapLoadedListener listener) {
		onMapLoadedListener = listener;
		if (loaded) {
			postLoaded();
		}
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChangeListener = listener;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void moveCamera(CameraUpdate update) {
		applyCamera(update);
	}

	public void animateCamera(CameraUpdate update) {
		applyCamera(update);
	}

	/** 相机立即到位，然后回调 onFinish。 */
	public void animateCamera(CameraUpdate update, CancelableCallback callback) {
		applyCamera(update);
		if (callback != null) {
			callback.onFinish();
		}
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public Circle addCircle(CircleOptions options) {
		Circle circle = new Circle(options);
		circles.add(circle);
		return circle;
	}

	/** 移除所有标记和圆。 */
	public void clear() {
		markers.clear();
		circles.clear();
	}

	private void applyCamera(CameraUpdate update) {
		int width = view != null ? view.getWidth() : 0;
		int height = view != null ? view.getHeight() : 0;
		CameraPosition next = update.apply(camera, width, height);
		float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
		camera = new CameraPosition.Builder().target(next.target).zoom(zoom).tilt(next.tilt).bearing(next.bearing).build();
		if (onCameraChangeListener != null) {
			onCameraChangeListener.onCameraChange(camera);
			onCameraChangeListener.onCameraChangeFinish(camera);
		}
	}

	void attach(MapView mapView) {
		view = mapView;
	}

	/** MapView 已创建、完成布局且未暂停：地图加载完成（只发生一次）。 */
	void mapViewReady() {
		if (!loaded) {
			loaded = true;
			postLoaded();
		}
	}

	void mapViewDestroyed(MapView mapView) {
		if (view == mapView) {
			view = null;
		}
	}

	private void postLoaded() {
		if (loadedPosted || onMapLoadedListener == null) {
			return;
		}
		loadedPosted = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				loadedPosted = false;
				if (view != null && onMapLoadedListener != null) {
					onMapLoadedListener.onMapLoaded();
				}
			}
		});
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}
}
