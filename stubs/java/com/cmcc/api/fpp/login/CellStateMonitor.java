/*
 * 代替中国移动定位SDK (com.cmcc.api.fpp) 的 CellStateMonitor：通过 Android 的 TelephonyManager
 * 监听小区服务状态。SecurityLogin.start/pause/stop 开关监听。
 */
package com.cmcc.api.fpp.login;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CellStateMonitor {

	private static final CellStateMonitor instance = new CellStateMonitor();
	private static volatile boolean running;

	/** 小区类型（"g" GSM，"c" CDMA）-> 最近的服务状态 ServiceState.STATE_* */
	private final Map<String, Integer> states = new ConcurrentHashMap<String, Integer>();
	private TelephonyManager manager;
	private PhoneStateListener listener;

	public static CellStateMonitor getInstance() {
		return instance;
	}

	public static boolean isRunning() {
		return running;
	}

	/** 该类型小区最近的服务状态（ServiceState.STATE_*，0 为在服务区）；未监听到时为 -1 */
	public int getCellState(String cellType) {
		Integer state = cellType == null ? null : states.get(cellType);
		return state == null ? -1 : state;
	}

	/** 须在有 Looper 的线程（主线程）调用 */
	synchronized void start(Context context) {
		if (running) {
			return;
		}
		final TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (telMgr == null) {
			return;
		}
		listener = new PhoneStateListener() {
			@Override
			public void onServiceStateChanged(ServiceState serviceState) {
				String type = telMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA ? "c" : "g";
				states.put(type, serviceState.getState());
			}
		};
		manager = telMgr;
		manager.listen(listener, PhoneStateListener.LISTEN_SERVICE_STATE);
		running = true;
	}

	synchronized void stop() {
		if (!running) {
			return;
		}
		manager.listen(listener, PhoneStateListener.LISTEN_NONE);
		states.clear();
		running = false;
	}
}
