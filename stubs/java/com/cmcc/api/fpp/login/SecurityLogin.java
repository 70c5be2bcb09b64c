/*
 * 代替中国移动定位SDK (com.cmcc.api.fpp) 的 SecurityLogin：本机定位。
 * locCapability 用 LocationUtil2 收集定位记录（有GPS定位时 buildLocationInfo，否则当前小区），
 * 以UTF-8表单 POST 给定位服务器，应答为GBK的定位结果XML，由 LocationUtil2.parseXml /
 * parseLocationXml 解析。
 * 表单：LocationRecord.fields()（lat, lon, mcc, netmcc, netmnc, lac, cid, celltype, cellstate,
 * ncells, wifimacs, wifirssis, wifissids, wifienc, imei, imsi, device, time）
 * 及参数 serviceid, loctype, offset（"1" 要加偏坐标）。
 */
package com.cmcc.api.fpp.login;

import android.content.Context;
import android.util.Log;

import com.bridevex.framework.utils.ServerAddress;
import com.cmcc.api.fpp.bean.CellHolder;
import com.cmcc.api.fpp.bean.CellInfo;
import com.cmcc.api.fpp.bean.CmccLocation;
import com.cmcc.api.fpp.bean.LocationParam;
import com.cmcc.api.fpp.bean.LocationRecord;
import com.cmcc.api.fpp.bean.PosResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class SecurityLogin {

	/** 定位服务器 */
	static final String LOC_URL = "http://203.0.113.40:8080/fpp/";

	private static final String TAG = "SecurityLogin";

	private final Context context;
	private LocationParam param = new LocationParam();
	/** 上次小区定位成功的小区及结果（useCache 时用） */
	private CellHolder cache;

	public SecurityLogin(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void setLocationParam(LocationParam param) {
		this.param = param;
	}

	/** 开始监听GPS与小区状态（主线程调用） */
	public void start() {
		GpsDataPlucker.getInstance(context).start();
		CellStateMonitor.getInstance().start(context);
	}

	/** 暂停监听 */
	public void pause() {
		GpsDataPlucker.getInstance(context).stop();
		CellStateMonitor.getInstance().stop();
	}

	/** 暂停后恢复监听 */
	public void restart() {
		start();
	}

	/** 结束：停止监听并清除缓存 */
	public void stop() {
		pause();
		cache = null;
	}

	/**
	 * 定位本机（阻塞，须在工作线程调用）。errorCode 200 为成功；网络失败等为 105。
	 * @throws SAXException 应答不是合格的定位结果XML
	 */
	public synchronized CmccLocation locCapability() throws SAXException, ParserConfigurationException {
		LocationRecord record = LocationUtil2.buildLocationInfo(context);
		CellInfo cell = null;
		if (record == null) {
			// 无GPS定位：按当前小区定位
			if (param.isForceUseWifi()) {
				LocationUtil2.enableWifi(context);
			}
			cell = LocationUtil2.getCellInfo(context, param.isForceUseWifi());
			if (param.isUseCache() && cache != null && LocationUtil2.isSameMainCgi(cache, cell)) {
				return cache.getLocation();
			}
			record = new LocationRecord();
			record.setCellType(cell.getCellType());
			record.setMcc(cell.getMcc());
			record.setNetworkMcc(cell.getMcc());
			record.setNetworkMnc(cell.getMnc());
			record.setLac(cell.getLac());
			record.setCid(cell.getCid());
			record.setErrorCode(cell.getErrorCode());
			record.setNeighborCells(LocationUtil2.getNeighborCellList(context));
			record.setWifiMacs(cell.getWifiMacs());
			record.setWifiRssis(cell.getWifiLevels());
			record.setImei(LocationUtil2.getImei(context));
			record.setImsi(LocationUtil2.getImsi(context));
			record.setTime(LocationUtil2.formatDateTime());
		}
		String reply;
		try {
			reply = post(record);
		} catch (IOException e) {
			Log.w(TAG, "locate request failed", e);
			reply = null;
		}
		if (LocationUtil2.isEmpty(reply)) {
			return new CmccLocation(new LocationUtil2().mapErrorCode(null), -1, 0, 0);
		}
		PosResult result;
		try {
			result = LocationUtil2.parseLocationXml(LocationUtil2.parseXml(reply));
		} catch (SAXException e) {
			throw e;
		} catch (ParserConfigurationException e) {
			throw e;
		} catch (Exception e) {
			// 缺少必需节点或属性的应答
			throw new SAXException(e);
		}
		if (!"100".equals(result.getErrCode())) {
			return new CmccLocation(new LocationUtil2().mapErrorCode(result.getErrCode()), -1, 0, 0);
		}
		CmccLocation location;
		try {
			location = new CmccLocation(CmccLocation.OK,
					result.getPosType() == null ? -1 : Integer.parseInt(result.getPosType()),
					Double.parseDouble(result.getLatitude()), Double.parseDouble(result.getLongitude()));
		} catch (RuntimeException e) {
			// 坐标缺失或不是数字
			throw new SAXException(e.toString());
		}
		if (cell != null && param.isUseCache()) {
			cache = new CellHolder(cell, location);
		}
		return location;
	}

	private String post(LocationRecord record) throws IOException {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> field : record.fields().entrySet()) {
			appendField(form, field.getKey(), field.getValue());
		}
		appendField(form, "serviceid", param.getServiceId());
		appendField(form, "loctype", param.getLocType());
		appendField(form, "offset", param.isOffSet() ? "1" : "0");
		HttpURLConnection conn = (HttpURLConnection) new URL(ServerAddress.of(LOC_URL)).openConnection();
		try {
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.w(TAG, "locate server status " + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for (int n; (n = in.read(buf)) != -1;) {
				body.write(buf, 0, n);
			}
			in.close();
			return new String(body.toByteArray(), "GBK");
		} finally {
			conn.disconnect();
		}
	}

	private static void appendField(StringBuilder form, String name, String value) throws IOException {
		if (value == null) {
			return;
		}
		if (form.length() > 0) {
			form.append('&');
		}
		form.append(name).append('=').append(URLEncoder.encode(value, "UTF-8"));
	}
}
