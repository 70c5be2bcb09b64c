/*
 * Stand-in for the map SDK (no engine, draws nothing): a JVM replacement written from the
 * project's own calls. 地图 SDK 的替身：没有引擎，不绘制任何内容。
 */
package com.amap.api.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 放地图的 Fragment，可写在布局的 &lt;fragment class=...&gt; 里。
 * getMap() 从创建起就不为 null；生命周期转发给它的 MapView。
 */
public class SupportMapFragment extends Fragment {
	private final AMap map = new AMap();
	private MapView mapView;

	public AMap getMap() {
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mapView = new MapView(inflater.getContext(), null, map);
		mapView.onCreate(savedInstanceState);
		return mapView;
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		mapView.onDestroy();
		mapView = null;
		super.onDestroyView();
	}
}
