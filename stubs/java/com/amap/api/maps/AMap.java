/*
 * Stand-in for the map SDK (no engine, draws nothing): a JVM replacement written from the
 * project's own calls. 地图 SDK 的替身：没有引擎，不绘制任何内容。
 */
package com.amap.api.maps;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Point;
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
 * 点击由 MapView 转来（tap）：点在某个标记的屏幕位置附近时回调 OnMarkerClickListener，
 * 否则回调 OnMapClickListener。
 */
public final class AMap {
	static final float MIN_ZOOM = 3;
	static final float MAX_ZOOM = 20;
	/** 点击离标记的屏幕位置不超过这么多 dp 算点中标记 */
	static final float MARKER_TAP_DP = 24;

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

	/** 按当前相机和地图视图大小换算经纬度与屏幕像素 */
	public Projection getProjection() {
		return new Projection(camera, view != null ? view.getWidth() : 0, view != null ? view.getHeight() : 0);
	}

	/** 地图上现有的标记（按添加顺序） */
	public List<Marker> getMapScreenMarkers() {
		return new ArrayList<Marker>(markers);
	}

	/** 替身专有（真实 SDK 没有）：地图上现有的圆，供测试查看画了什么 */
	public List<Circle> getCircles() {
		return new ArrayList<Circle>(circles);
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

	/** MapView 上的一次点击（视图内像素坐标）：最上面（后添加）的被点中标记优先 */
	void tap(float x, float y) {
		Projection projection = getProjection();
		float radius = MARKER_TAP_DP * (view != null ? view.getResources().getDisplayMetrics().density : 1);
		for (int i = markers.size() - 1; i >= 0; i--) {
			Marker marker = markers.get(i);
			Point p = projection.toScreenLocation(marker.getPosition());
			if (Math.hypot(p.x - x, p.y - y) <= radius) {
				if (onMarkerClickListener != null) {
					onMarkerClickListener.onMarkerClick(marker);
				}
				return;
			}
		}
		if (onMapClickListener != null) {
			onMapClickListener.onMapClick(projection.fromScreenLocation(new Point(Math.round(x), Math.round(y))));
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
