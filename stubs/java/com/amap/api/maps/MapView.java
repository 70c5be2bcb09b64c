/*
 * Stand-in for the map SDK (no engine, draws nothing): a JVM replacement written from the
 * project's own calls. 地图 SDK 的替身：没有引擎，不绘制任何内容。
 */
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 地图视图：只显示纯色背景。调用 onCreate 并完成布局后（且未暂停）地图算作加载完成。
 * 宿主须转发 onCreate/onResume/onPause/onDestroy。
 * 触摸：按下后未移动超过 touch slop 就抬起算一次点击，交给 AMap（标记或地图的点击监听）；
 * 不支持拖动和手势缩放。
 */
public class MapView extends FrameLayout {
	private static final int BACKGROUND = 0xFFF1EFE8;

	private final AMap map;
	private boolean created;
	private boolean laidOut;
	private boolean paused;
	private boolean destroyed;
	private float downX;
	private float downY;
	private boolean tapping;

	public MapView(Context context) {
		this(context, null, new AMap());
	}

	public MapView(Context context, AttributeSet attrs) {
		this(context, attrs, new AMap());
	}

	MapView(Context context, AttributeSet attrs, AMap map) {
		super(context, attrs);
		this.map = map;
		map.attach(this);
		if (getBackground() == null) {
			setBackgroundColor(BACKGROUND);
		}
	}

	public AMap getMap() {
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
		created = true;
		checkReady();
	}

	public void onResume() {
		paused = false;
		checkReady();
	}

	public void onPause() {
		paused = true;
	}

	public void onDestroy() {
		destroyed = true;
		map.mapViewDestroyed(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			tapping = true;
			break;
		case MotionEvent.ACTION_MOVE:
			tapping = tapping && Math.hypot(event.getX() - downX, event.getY() - downY) <= slop;
			break;
		case MotionEvent.ACTION_UP:
			if (tapping && Math.hypot(event.getX() - downX, event.getY() - downY) <= slop) {
				map.tap(event.getX(), event.getY());
			}
			tapping = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			tapping = false;
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		laidOut = true;
		checkReady();
	}

	private void checkReady() {
		if (created && laidOut && !paused && !destroyed) {
			map.mapViewReady();
		}
	}
}
