/*
 * Collects the device's radio surroundings (serving cell, neighbor cells, Wi-Fi scan results, GPS
 * fix and device identifiers) into delimited strings and bean objects, and turns XML responses
 * back into result beans. On the collection side, getCellInfo reads the serving cell through
 * TelephonyManager. It then fills the CellInfo's lists by calling collectWifiBssids and
 * collectNeighborCells, which clear and refill the caller's list and return the joined string plus
 * a count. buildLocationInfo combines a GPS fix with the same cell, Wi-Fi and neighbor data. On
 * the response side, parseXml produces a Document, and parseLocationXml reads the first element of
 * each tag through findNodeAttributes. The only outside state read is Config.appEnv, which picks
 * the '|' or '+' separator for request strings; everything except mapErrorCode is static.
 */
package com.cmcc.api.fpp.login;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import com.cmcc.api.fpp.bean.CellHolder;
import com.cmcc.api.fpp.bean.CellInfo;
import com.cmcc.api.fpp.bean.LocationRecord;
import com.cmcc.api.fpp.bean.PosResult;
import com.cmcc.api.fpp.bean.ResultInfo;

public class LocationUtil2 {

	/**
	 * Tag for the debug lines written by isSameCgi and isSameMainCgi; the other log calls in this
	 * class pass their own literal tags.
	 */
	private static String logTag = "LocationUtil";
	
	/**
	 * 清理字符串末尾的分隔符
	 */
	public static boolean removeTrailingSeparator(StringBuffer buffer, String separator) {
		boolean result = false;
		if (buffer != null) {
			// lastIndexOf returns the start of the last match, so comparing it with length-1 means
			// only a one-character separator can ever match, and only that one character is
			// deleted. Example: "a|b|" has '|' at index 3 = length-1, so it becomes "a|b" and true
			// is returned; "a|b" is left unchanged and false is returned, as is a null buffer.
			int lastIndex = buffer.lastIndexOf(separator);
			if (lastIndex != -1 && lastIndex == (buffer.length() - 1)) {
				buffer.deleteCharAt(buffer.length() - 1);
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * 字符串非空时追加到buffer
	 */
	public static void appendIfNotEmpty(StringBuffer buffer, String str) {
		// Null and "" are both skipped through isEmpty, so the buffer is only touched for a
		// non-empty string and must then be non-null.
		if (!isEmpty(str)) {
			buffer.append(str);
		}
	}
	
	/**
	 * 如要请求wifi，则启动wifi
	 * @param context
	 */
	public static void enableWifi(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
        	// setWifiEnabled is called only when the radio is off, so an already enabled Wi-Fi is
        	// left alone; a null WifiManager makes the method a no-op.
        	if (!wifiManager.isWifiEnabled()) {
        		wifiManager.setWifiEnabled(true);
        	}
        }
	}

	/**
	 * 判断wifi是否已启动
	 * @param context
	 * @return
	 */
	public static boolean isWifiEnabled(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
        	// False both when the Wi-Fi service is unavailable and when Wi-Fi is switched off.
        	if (wifiManager.isWifiEnabled()) {
        		return true;
        	}
        }
        return false;
	}
	
	/**
	 * 关闭wifi
	 * @param context
	 */
	public static void disableWifi(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
        	// Mirrors enableWifi: the radio is switched off only when it is on, and a missing
        	// service does nothing.
        	if (wifiManager.isWifiEnabled()) {
        		wifiManager.setWifiEnabled(false);
        	}
        }
	}
	
	/**
	 * 扫描该次wifi
	 * @param context
	 * @return if success to scan return true else return false
	 */
	public static boolean scanWifi(Context context) {
		boolean result = false;
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    	if (wifiManager != null) {
    		if (wifiManager.isWifiEnabled()) {
        		// startScan only requests a scan, and getScanResults returns the most recent
        		// completed scan, so true means some scan results are available, not that this
        		// scan has finished.
        		wifiManager.startScan();
        		List<ScanResult> list = wifiManager.getScanResults();
        		if (list != null && list.size() > 0) {
        			result = true;
        		}
        	}
    	}
    	return result;
	}
	
	/**
	 * 扫描结果 BSSID -> level
	 * @return
	 */
	public static Map scanWifiMap(Context context) {
		Map wifiEvent = null;
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Returns null when Wi-Fi is off and also when the result list is empty, so callers must
        // treat null as no data rather than expect an empty map.
        if (!wifiManager.isWifiEnabled()) {
            return null;
        }
		wifiEvent = new HashMap();
		List<ScanResult> list = wifiManager.getScanResults();
		int length = list.size();
		if (length > 0) {
			for (int i = 0; i < length; i++) {
				//获取某个ScanResult对象
				ScanResult result = list.get(i);
				if (result != null) {
					// Keys are BSSIDs and values are the signal level as a decimal string, e.g.
					// "-67"; if a BSSID appears twice, the later entry's level wins.
					wifiEvent.put(result.BSSID, String.valueOf(result.level));
				}
			}
		} else {
			return null;
		}
		return wifiEvent;
	}
	
    /**
     * wifi only
     * @param context
     * @return
     */
    public static boolean isWifiOnlyAvailable(Context context) {
        // The four predicates below split the state on two independent tests, neighbor cells
        // reported and Wi-Fi available. Each call queries both services again, so two predicates
        // evaluated one after the other may see different states.
        return !hasNeighborCells(context) && isWifiConnected(context);
    }
    
	/**
	 * wifi + cell
	 * @param context
	 * @return
	 */
	public static boolean isCellAndWifi(Context context) {
		return hasNeighborCells(context) && isWifiConnected(context);
	}
	
	/**
	 * cell only
	 * @param context
	 * @return
	 */
	public static boolean isCellOnly(Context context) {
		return hasNeighborCells(context) && !isWifiConnected(context);
	}
	
	/**
	 * 无法定位
	 * @param context
	 * @return
	 */
	public static boolean isNoNetwork(Context context) {
		// True only when no neighbor cells are reported and Wi-Fi is not available.
		return !hasNeighborCells(context) && !isWifiConnected(context);
	}
	
	/**
	 * 是否存在邻区信息
	 * @param context
	 * @return
	 */
	public static boolean hasNeighborCells(Context context) {
		TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		List<NeighboringCellInfo> lists = telMgr.getNeighboringCellInfo();
		// getNeighboringCellInfo may return null; both null and an empty list count as no
		// neighbors.
		return lists != null && lists.size() != 0;
	}
	
    /**
     * is there a ap ?
     * @return
     */
    public static boolean hasPropertiesFile() {
        File f = new File("/opl/etc/properties.xml");
        File f1 = new File("/opl/etc/product_properties.xml");
        // True when either of the two fixed property files exists; their content is not read.
        return (f.exists()) || (f1.exists());
    }
    
    /**
     * wifi网络是否可用
     * @param context
     * @return
     */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// NetworkInfo.isAvailable reports whether a Wi-Fi connection is possible, not whether one
		// is established, so Wi-Fi that is available but not associated still yields true.
		return netInfo.isAvailable();
	}
	
	public static boolean isMobileHotspot(String string) {
		// Because of the case-insensitive find(), an SSID containing any of these words anywhere
		// matches, e.g. "My iPhone" or "AndroidAP_12"; matching SSIDs are dropped from the Wi-Fi
		// lists as phone hotspots.
		Pattern p = Pattern.compile("android|apple|iphone|ipad|samsung|moto|htc|sony|lenovo|huawei|coolpad|zte", Pattern.CASE_INSENSITIVE);
		return p.matcher(string).find();
	}
	
	/**
	 * 组装wifi BSSID,RSSI,ssid and encryption
	 * @param context
	 * @return
	 */
	public static ArrayList collectWifiInfo(Context context) {
		ArrayList list = null;
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Returns null when the manager is missing, Wi-Fi is off or the last scan returned
        // nothing. Otherwise it always returns four '|'-joined strings: BSSIDs, levels, SSIDs and
        // encryption flags, all in the same scan order.
        if (wifiManager == null) {
            return null;
        }
        if (!wifiManager.isWifiEnabled()) {
            return null;
        }
			StringBuffer bssids = new StringBuffer();
			StringBuffer levels = new StringBuffer();
			StringBuffer essids = new StringBuffer();
			StringBuffer encryptions = new StringBuffer();
			List<ScanResult> scan = wifiManager.getScanResults();
			if (scan == null || scan.size() <= 0) {
				return null;
			}
			int length = scan.size();
			//AP列表最多取前20个
			length = (length > 20) ? 20 : length;
			for (int i = 0; i < length; i++) {
				//过滤手机热点
				if (isMobileHotspot(scan.get(i).SSID)) {
					continue;
				}
				bssids.append(scan.get(i).BSSID);
				bssids.append("|");
				levels.append(scan.get(i).level);
				levels.append("|");
				//WIFI ESSID
				essids.append(scan.get(i).SSID);
				essids.append("|");
				//WIFI ENCRYPTION
				String encryption = scan.get(i).capabilities.equals("") ? "0" : "1";
				encryptions.append(encryption);
				encryptions.append("|");
			}
			// Each buffer ends with '|' after the loop; stripping it gives e.g. "aa:bb|cc:dd" for
			// two access points.
			removeTrailingSeparator(bssids, "|");
			removeTrailingSeparator(levels, "|");
			removeTrailingSeparator(essids, "|");
			removeTrailingSeparator(encryptions, "|");
			
			list = new ArrayList();
			list.add(bssids.toString());
			list.add(levels.toString());
			list.add(essids.toString());
			list.add(encryptions.toString());
		return list;
	}
	
	/**
	 * wifi bssid,RSSI
	 * @param context
	 * @param bssidList 填入扫描到的BSSID
	 * @return
	 */
	public static ArrayList collectWifiBssids(Context context, List bssidList) {
		ArrayList list = null;
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null) {
			return null;
		}
		if (!wifiManager.isWifiEnabled()) {
			return null;
		}
		// A scan is requested first, but getScanResults returns the last completed scan, so the
		// strings may still describe an earlier scan.
		wifiManager.startScan();
			StringBuffer buf = new StringBuffer();
			StringBuffer levelBuf = new StringBuffer();
			// The caller's list is cleared and refilled in scan order, so afterwards it holds
			// exactly the BSSIDs in the returned string. When Wi-Fi is off it is left untouched;
			// when the scan is empty it has already been cleared.
			if (!bssidList.isEmpty()) {
				bssidList.clear();
			}
			List<ScanResult> scan = wifiManager.getScanResults();
			if (scan == null || scan.size() <= 0) {
				return null;
			}
			int length = scan.size();
			// At most the first 15 results are considered, and again this limit is applied before
			// hotspots are removed.
			length = (length > 15) ? 15 : length;
			String separator = "";
			// ENV_LANXUN joins entries with '|' and every other environment uses '+';
			// getNeighborCellString and collectNeighborCells make the same choice.
			if (Config.appEnv == Config.AppEnv.ENV_LANXUN) {
				separator = "|";
			} else {
				separator = "+";
			}
			for (int i=0; i<length; i++) {
				if (isMobileHotspot(scan.get(i).SSID)) {
					continue;
				}
				buf.append(scan.get(i).BSSID);
				bssidList.add(scan.get(i).BSSID);
				buf.append(separator);
				levelBuf.append(scan.get(i).level);
				levelBuf.append(separator);
			}
			removeTrailingSeparator(buf, separator);
			removeTrailingSeparator(levelBuf, separator);
			
			list = new ArrayList();
			list.add(buf.toString());
			list.add(levelBuf.toString());
			// The third element is the count as a string, which getCellInfo parses back with
			// Integer.valueOf; e.g. three kept access points give ["a+b+c", "-60+-72+-80", "3"].
			list.add(String.valueOf(bssidList.size()));
		return list;
	}
	
	/**
	 * BSSID
	 * @return
	 */
	public static String getConnectedBssid(Context context) {
		String bssid = "";
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null && wifiManager.isWifiEnabled()) {
			WifiInfo info = wifiManager.getConnectionInfo();
			if (info != null) {
				// Stays "" when Wi-Fi is off or no connection info exists; otherwise it returns
				// whatever getBSSID reports.
				bssid = info.getBSSID();
			}
		}
		return bssid;
	}
	
	/**
	 * related rssi
	 * @param context
	 * @return
	 */
	public static int getWifiRssi(Context context) {
		int rssi = 0;
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null && wifiManager.isWifiEnabled()) {
			WifiInfo info = wifiManager.getConnectionInfo();
			if (info != null) {
				// Remains 0 when Wi-Fi is off or no connection info exists; otherwise it is the
				// connection's RSSI in dBm.
				rssi = info.getRssi();
			}
		}
		return rssi;
	}
	
	public static int getErrorCode(Context context, String cellType) {
		// The context is not used; the state comes from the instance returned by
		// CellStateMonitor.getInstance(), keyed by the cell type "g" or "c".
		return CellStateMonitor.getInstance().getCellState(cellType);
	}
	
	public static boolean isCellMonitorRunning() {
		return CellStateMonitor.isRunning();
	}

	/**
	 * 获取小区级信息
	 * @param context
	 * @param withWifi 是否要获取wifi信息，true——获取，false——不获取
	 * @return
	 */
	public static CellInfo getCellInfo(Context context, boolean withWifi) {
		CellInfo cellInfo = new CellInfo();
		TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		CellLocation cellLocation = telMgr.getCellLocation();
		// MCC and MNC come from the network operator string, independently of which kind of cell
		// location is reported.
		cellInfo.setMcc(getMcc(context));//MCC
		cellInfo.setMnc(getMnc(context));//MNC
		
		// Only GSM and CDMA locations are read; any other type, or a null location, leaves type,
		// cid, lac and error code at the CellInfo defaults.
		if (cellLocation instanceof GsmCellLocation) {
			//关于小区信息
			cellInfo.setCellType("g");
			// cid is reduced modulo 65536, e.g. 70000 becomes 4464; negative values such as -1
			// stay negative and are later rejected by isValidCell.
			cellInfo.setCid(((GsmCellLocation) cellLocation).getCid() % 65536);
			cellInfo.setLac(((GsmCellLocation) cellLocation).getLac());
			cellInfo.setErrorCode(getErrorCode(context, "g"));
		} else if (cellLocation instanceof CdmaCellLocation) {
			cellInfo.setCellType("c");
			cellInfo.setCid(((CdmaCellLocation) cellLocation).getBaseStationId() % 65536);
			// For CDMA, the network id fills the lac slot and the base station id fills the cid
			// slot, with the system id kept separately in sid.
			cellInfo.setLac(((CdmaCellLocation) cellLocation).getNetworkId());
			cellInfo.setSid(((CdmaCellLocation) cellLocation).getSystemId());
			cellInfo.setErrorCode(getErrorCode(context, "c"));
		}
		
		//判断小区信息是否有效
		if(!isValidCell(cellInfo.getCid(),cellInfo.getMnc())){
			cellInfo.setValid(false);
		}
		
		if (withWifi) {
			//WIFI信息
			String strMacs = "";//格式:bssid1+bssid2+...+bssidN
			String strLevels = "";
			int wifiNumber = 0;//wifi的个数
			// collectWifiBssids clears and refills cellInfo.wifiBssidList in place; when it
			// returns null, the count stays 0 and both strings stay empty.
			ArrayList wifies = collectWifiBssids(context, cellInfo.wifiBssidList);
			if (wifies != null) {
				strMacs = (String) wifies.get(0);
				strLevels = (String) wifies.get(1);
				wifiNumber = Integer.valueOf((String) wifies.get(2));
			}
			cellInfo.setWifiCount(wifiNumber);
			cellInfo.setWifiMacs(strMacs);
			cellInfo.setWifiLevels(strLevels);
		}
		
		//邻区信息
		String strCells = "";//格式:lac1,cid1+lac2,cid2+...+lacN,cidN
		int neighNumber = 0;//邻区的个数
		// Neighbor cells are collected whatever withWifi is, and cellInfo.neighborCellList is
		// refilled with "lac,cid" keys in the same order as strCells.
		ArrayList neighbourCells = collectNeighborCells(context, cellInfo.neighborCellList);
		if (neighbourCells != null) {
			strCells = (String) neighbourCells.get(0);
			neighNumber = Integer.valueOf((String) neighbourCells.get(1));
		}
		cellInfo.setNeighborCells(strCells);
		cellInfo.setNeighborCount(neighNumber);
		
		return cellInfo;
	}
	
	public static boolean isValidCell(int ci,String mnc) {
		// For MNC "01" and "03", only -1 and 0 are rejected; for any other MNC, 65535 is rejected
		// as well. Example: ci 65535 with mnc "00" is invalid, while with mnc "01" it is valid.
		if(mnc.equals("01") || mnc.equals("03")){
			if(ci != -1 && ci != 0)
				return true;
		}else{
			if(ci != -1 && ci != 0 && ci != 65535)
				return true;
		}
		return false;
	}
	
	/**
	 * 当前GSM小区的LAC
	 * @param context
	 * @return
	 */
	public static int getLac(Context context) {
		int lac = 0;
		// Returns 0 whenever the current location is not GSM, because getGsmCellLocation then
		// gives null.
		GsmCellLocation loc = getGsmCellLocation(context);
		if (loc != null) {
			lac = loc.getLac();
		}
		return lac;
	}
	
	public static GsmCellLocation getGsmCellLocation(Context context){
		TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		GsmCellLocation loc = null;
		CellLocation cellLocation = telMgr.getCellLocation();
		// Any non-GSM or null cell location yields null.
		if (cellLocation instanceof GsmCellLocation) {
			loc = (GsmCellLocation) cellLocation;
		}
		return loc;
	}
	
	/**
	 * IS SAME CGI 
	 * @param holder
	 * @return
	 */
	public static boolean isSameCgi(CellHolder holder, CellInfo other) {
		boolean result = false;
		// Compares type, cid, MCC, sid and MNC but not lac; TextUtils.equals treats two nulls as
		// equal. The holder's CellInfo must be non-null.
		if (TextUtils.equals(holder.getCellInfo().getCellType(), other.getCellType())
				&& holder.getCellInfo().getCid() == other.getCid() 
				&& TextUtils.equals(holder.getCellInfo().getMcc(), other.getMcc())
				&& holder.getCellInfo().getSid() == other.getSid()
				&& TextUtils.equals(holder.getCellInfo().getMnc(), other.getMnc())) {
			result = true;
		}
		Log.d(logTag, "It is the same cgi:" + result);
		return result;
	}
	
	public static boolean isSameMainCgi(CellHolder holder, CellInfo other) {
		boolean result = false;
		// Differs from isSameCgi by comparing lac instead of sid and MNC, so two cells that differ
		// only in MNC count as the same here.
		if (TextUtils.equals(holder.getCellInfo().getCellType(), other.getCellType())
				&& holder.getCellInfo().getCid() == other.getCid()
				&& TextUtils.equals(holder.getCellInfo().getMcc(), other.getMcc())
				&& holder.getCellInfo().getLac() == other.getLac()) {
			result = true;
		}
		Log.d(logTag, "It is the same main cgi:" + result);
		return result;
	}
	
	/**
	 * Similar WiFi BSSID Sets
	 * WIFI匹配规则 
	 * @param sstBssids
	 * @param curBssids
	 * @return
	 */
	public static boolean isSimilarWifiSet(List sstBssids, HashMap curBssids) {
		int match = 0;
		// A null or empty stored list, or an empty current map, counts as similar, which is the
		// opposite of how hasEnoughMatches treats the same input.
		if (sstBssids==null || sstBssids.size()==0 || curBssids.size()==0) {
			return true;
		}
		int length1 = sstBssids.size();
		int length2 = curBssids.size();
		for (int i=0; i<length1; i++) {
			// Each stored BSSID found as a key with a non-null value in the current map counts
			// once; a duplicate in the stored list is counted each time it appears.
			if (curBssids.get((String) sstBssids.get(i)) != null) {
				match++;
			}
		}
		// Without duplicates, length1+length2-2*match is the number of BSSIDs in only one of the
		// two sets, and the sets are similar when twice that is below the current count. Example:
		// 4 stored, 6 current and 4 matches give (10-8)*2=4<6, so true; with 3 matches,
		// (10-6)*2=8, so false.
		return (length1+length2-(match*2))*2 < length2;
	}
	
	/**
	 * HasEnoughMatches
	 * WIFI匹配规则
	 * @param sstBssids
	 * @param curBssids
	 * @return
	 */
	public static boolean hasEnoughMatches(List sstBssids, HashMap curBssids) {
		if (sstBssids==null || sstBssids.size()==0 || curBssids.size()==0) {
			// Unlike isSimilarWifiSet, missing or empty input counts as not matching.
			return false;
		}
		int match = 0;
		int length1 = sstBssids.size();
		int length2 = curBssids.size();
		for (int i=0; i<length1; i++) {
			if (curBssids.get((String) sstBssids.get(i)) != null) {
				match++;
			}
		}
		// More than two matches always suffice; otherwise the matches must exceed half of the
		// current count. Example: 5 current with 2 matches gives 4>5, false; 3 current with 2
		// matches gives 4>3, true.
		return (match>2 || (match*2)>length2);
	}
	
	/**
	 * WIFI定位匹配规则
	 * @param sstBssids
	 * @param curBssids
	 * @return
	 */
	public static boolean hasEnoughMatchesStrict(List sstBssids, HashMap curBssids) {
		if (sstBssids==null || sstBssids.size()==0 || curBssids.size()==0) {
			return false;
		}
		int match = 0;
		int length1 = sstBssids.size();
		int length2 = curBssids.size();
		for (int i=0; i<length1; i++) {
			if (curBssids.get((String) sstBssids.get(i)) != null) {
				match++;
			}
		}
		// Same as hasEnoughMatches except that the absolute threshold is more than three matches,
		// so 3 matches among 10 current BSSIDs now fail (6>10 is false).
		return (match>3 || (match*2)>length2);
	}
	
	/**
	 * MCC
	 * @param context
	 * @return
	 */
	public static String getMcc(Context context) {
		String mcc = "";
		TelephonyManager telMgr = (TelephonyManager) context	.getSystemService(Context.TELEPHONY_SERVICE);
		mcc = telMgr.getNetworkOperator();
		if (!isEmpty(mcc)) {
			if (mcc.length()>=2) {
				// The operator string is MCC followed by MNC, so dropping the last two characters
				// leaves the MCC, e.g. "46002" gives "460".
				mcc = mcc.substring(0, mcc.length()-2);
			}
		} else {
			//判断网络状态
			int type = telMgr.getNetworkType();
			// When no operator is reported, a fixed MCC is used only for the CDMA-family network
			// types listed; otherwise the value from getNetworkOperator, possibly null, is
			// returned unchanged.
			if (type==TelephonyManager.NETWORK_TYPE_EVDO_0 
					|| type==TelephonyManager.NETWORK_TYPE_EVDO_A
					|| type==TelephonyManager.NETWORK_TYPE_CDMA 
					|| type==TelephonyManager.NETWORK_TYPE_1xRTT) {
				mcc = "460";
			}
		}
		return mcc;
	}
	
	/**
	 * mnc
	 * @param context
	 * @return
	 */
	public static String getMnc(Context context) {
		String mnc = "";
		TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		mnc = telMgr.getNetworkOperator();
		if (!isEmpty(mnc)) {
			int size = mnc.length();
			if (size>=2) {
				// Keeps the last two characters, e.g. "46002" gives "02"; for the same CDMA types
				// with no operator reported, the fixed value "03" fills in.
				mnc = mnc.substring(size-2, size);
			}
		} else {
			//判断网络状态
			int type = telMgr.getNetworkType();
			if (type==TelephonyManager.NETWORK_TYPE_EVDO_0 
					|| type==TelephonyManager.NETWORK_TYPE_EVDO_A
					|| type==TelephonyManager.NETWORK_TYPE_CDMA 
					|| type==TelephonyManager.NETWORK_TYPE_1xRTT) {
				mnc = "03";
			}
		}
		return mnc;
	}
		
	/**
	 * 邻区信息
	 * @param context
	 * @return lac1,cid1,rssi1+lac2,cid2,rssi2+...+lacN,cidN,rssiN
	 */
	public static String getNeighborCellString(Context context) {
		TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		List<NeighboringCellInfo> lists = telMgr.getNeighboringCellInfo();
		int count = 0;
		// Returns null when no neighbors are reported, and also when every neighbor has an unknown
		// cid, since count only tracks kept entries.
		if (lists == null || lists.size() == 0)
			return null;
		StringBuffer buf = new StringBuffer();
		String separator = "";
		if (Config.appEnv == Config.AppEnv.ENV_LANXUN) {
			separator = "|";
		} else {
			separator = "+";
		}
		for (NeighboringCellInfo cell : lists) {
			int cid = cell.getCid();
			if (cid == NeighboringCellInfo.UNKNOWN_CID) {
				continue;
			}
			buf.append(cell.getLac());//添加lac
			buf.append(",");
			buf.append(cell.getCid()%65536);//添加cid
			buf.append(",");
			// Each entry is lac,cid,dBm with cid taken modulo 65536; e.g. lac 4100, cid 70000 and
			// rssi 10 give "4100,4464,-93".
			buf.append(toCodeValue(cell.getRssi()));//添加rssi
			//分隔符号
			buf.append(separator);
			count++;
		}
		removeTrailingSeparator(buf, separator);
		return count == 0 ? null : buf.toString();
	}
	
	/**
	 * 将邻区的rssi换算为dBm值
	 * @param rssi
	 * @return
	 */
	public static int toCodeValue(int rssi) {
		// Linear map rssi*2-113: 0 gives -113, 10 gives -93 and 31 gives -51.
		return rssi*2-113;
	}
	
	/**
	 * 邻区信息
	 * @param context
	 * @return lac1,cid1,rssi1|lac2,cid2,rssi2|...|lacN,cidN,rssiN
	 */
	public static String getNeighborCellList(Context context) {
		StringBuffer buffer = new StringBuffer();
		TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		List<NeighboringCellInfo> lists = telMgr.getNeighboringCellInfo();
		if (lists == null || lists.size() == 0) {
			return null;
		}
		// Unlike getNeighborCellString, entries with an unknown cid are kept, the cid is not
		// reduced modulo 65536, and the separator is always '|' whatever Config.appEnv says;
		// buildLocationInfo uses this format.
		for (NeighboringCellInfo cell : lists) {
			buffer.append(cell.getLac());
			buffer.append(",");
			buffer.append(cell.getCid());
			buffer.append(",");
			buffer.append(toCodeValue(cell.getRssi()));
			buffer.append("|");
		}
		removeTrailingSeparator(buffer, "|");
		return buffer.toString();
	}
	
	/**
	 * 获取IMEI
	 * @param context
	 * @return
	 */
	public static String getImei(Context context) {
		String imei = "";
		TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		imei = telMgr.getDeviceId();
		// A null device id becomes "", so callers never see null.
		if (isEmpty(imei)) {
			imei = "";
		}
		return imei;
	}
	
	public static String getImsi(Context context) {
		String imsi = "";
		TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		imsi = telMgr.getSubscriberId();
		// As in getImei, a null subscriber id is turned into "".
		if (isEmpty(imsi)) {
			imsi = "";
		}
		return imsi;
	}
	
	public static boolean isEmpty(String string) {
		// Whitespace is not trimmed, so " " does not count as empty.
		if (string==null || "".equals(string)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 获取应用版本名
	 * @param context
	 * @return
	 */
	public static String getAppVersion(Context context) {
		String value = "";
		try {
			PackageInfo pckInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			value = pckInfo.versionName;
			// Returns "" both for a missing version name and when the package lookup throws; the
			// exception is only logged.
			if (value == null || value.length() <= 0) {
				value = "";
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return value;
	}
	
	/**
	 * 组装上报定位记录
	 * @param context
	 * @return
	 */
	public static LocationRecord buildLocationInfo(Context context) {
		LocationRecord info = null;
		// Returns null unless GPS is enabled and a fix is available, and even then only when there
		// is Wi-Fi data or a valid serving cell.
		if (GpsDataPlucker.getInstance(context).isGpsEnabled()) {
			Location location = GpsDataPlucker.getInstance(context).getLocation();
			if (location != null) {
				String lati = String.valueOf(location.getLatitude());
				String longi = String.valueOf(location.getLongitude());
				// Wi-Fi is not collected through getCellInfo here; collectWifiInfo supplies the
				// four-part Wi-Fi data instead, without requesting a new scan.
				CellInfo cellInfo = LocationUtil2.getCellInfo(context, false);
				//组装wifi信息
				ArrayList wifiInfo = collectWifiInfo(context);
				//组装类
				if ((wifiInfo != null && wifiInfo.size() > 0)
						|| cellInfo.isValid()) {
					info = new LocationRecord();
					// collectWifiInfo returns either null or a four-element list, so the earlier
					// size check reduces to a null check; with only a valid cell, the Wi-Fi
					// setters are skipped and those fields keep their LocationRecord defaults.
					if (wifiInfo != null) {
						//MAC
						info.setWifiMacs((String) wifiInfo.get(0));
						//RSSI
						info.setWifiRssis((String) wifiInfo.get(1));
						//WIFI_ESSID
						info.setWifiSsids((String) wifiInfo.get(2));
						//WIFI_ENCRYPTION
						info.setWifiEncryptions((String) wifiInfo.get(3));
					}
					//相邻小区
					String neighbor = LocationUtil2.getNeighborCellList(context);
					// Neighbor data is optional; null means no neighbors were reported.
					if (neighbor != null) {
						//邻区信息lac,ci,rssi|lac,ci,rssi...
						info.setNeighborCells(neighbor);
					}
					info.setLatitude(lati);//latitude
					info.setLongitude(longi);//longitude
					// Serving-cell fields are copied from the CellInfo even when isValid is false,
					// which happens when Wi-Fi data alone let the record be built.
					info.setErrorCode (cellInfo.getErrorCode());
					info.setCid (cellInfo.getCid());//CI
					info.setLac (cellInfo.getLac());//LAC
					info.setMcc (cellInfo.getMcc());
					//IMEI
					info.setImei(LocationUtil2.getImei(context));
					info.setImsi(LocationUtil2.getImsi(context));
					info.setCellType(cellInfo.getCellType());
					// The MCC is stored twice, once from CellInfo and once read again as the
					// network MCC; both come from getNetworkOperator.
					info.setNetworkMcc(LocationUtil2.getMcc(context));//MCC
					info.setNetworkMnc(LocationUtil2.getMnc(context));//MNC
					info.setDeviceInfo(LocationUtil2.getDeviceInfo());//DEVICE_INFO
					info.setTime(LocationUtil2.formatDateTime());//时间戳
				}
			}
		}
		return info;
	}
	
	/**
	 * 获取本机型号和系统版本号
	 * @return BRAND/PRODUCT/SDK_INT/RELEASE
	 */
	public static String getDeviceInfo() {
		// Joins brand, product, SDK level and release string with '/', four fields and three
		// separators.
		StringBuilder sb = new StringBuilder();
		sb.append(Build.BRAND).append("/");
		sb.append(Build.PRODUCT).append("/");
		sb.append(Build.VERSION.SDK_INT).append("/");
		sb.append(Build.VERSION.RELEASE);
		return sb.toString();
	}
	
	/**
	 * 获取精确到毫秒的时间戳
	 * @return
	 */
	public static String getTimeStampMillis() {
		Calendar mCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		// The pattern yields 17 digits: year, month, day, hour, minute, second and milliseconds,
		// with no separators.
		String format = "yyyyMMddHHmmssSSS";
		SimpleDateFormat formatter = new SimpleDateFormat(format);//格式
		return formatter.format(mCalendar.getTime());
	}
    
    public static boolean containsChinese(String str){
        // True if any character lies in U+4E00..U+9FA5, e.g. "abc中" matches; str must not be null.
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");  
        Matcher m = p.matcher(str);  
        return m.find();  
    }
	
    /**
	 * 格式化时间
	 * @return
	 */
	public static String formatDateTime() {
		Calendar mCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		// Same approach as getTimeStampMillis but only to the second, with '-' between date and
		// time, 15 characters in total.
		String format = "yyyyMMdd-HHmmss";
		SimpleDateFormat formatter = new SimpleDateFormat(format); // 格式
		return formatter.format(mCalendar.getTime());
	}
	
	/**
	 * 获取当前时间毫秒值
	 * @return
	 */
	public static long getCurrentTime() {
		return System.currentTimeMillis();
	}
	
    /**
     * 保留小数点后5位，第6位不小于5时在末尾追加'5'；不足6位小数时原样返回
     */
    public static String roundCoordinate(String value) {
        StringBuffer buffer = new StringBuffer();
        int lastIndexOf = value.lastIndexOf('.');
        // Values without a '.' or with at most five decimals are returned as they are; six or more
        // decimals go on to the rounding below.
        if (lastIndexOf < 0 || value.length() <= lastIndexOf + 6) {
            return value;
        }
        // Everything after the sixth decimal is dropped, and the sixth decimal itself is removed
        // when it is 0-4 or replaced by '5' otherwise. Example: "116.1234567" gives "116.123455";
        // "116.1234521" gives "116.12345".
        if (value.charAt(lastIndexOf + 6) < '5') {
            lastIndexOf += 6;
            buffer.append(value.substring(0, lastIndexOf));
        } else {
            lastIndexOf += 6;
            buffer.append(value.substring(0, lastIndexOf));
            buffer.append('5');
        }
        return buffer.toString();
    }
    
    /**
     * 从 key=value|key=value 格式的字符串中解析apn类型
     * @return -2:参数为空 -1:未识别 1:cmnet 2:cmwap 3:wifi
     */
    public static int getApnType(String str) {
        int type;
        if (str == null) {
            type = -2;
        } else {
            type = -1;
            // Pairs are split on '|' and then on '='. Only a trimmed key "apn" (any case) with
            // exactly one value counts, and later apn pairs override earlier ones, though an
            // unrecognized value keeps the previous type. Example: "user=a|APN= CMWAP " gives 2,
            // while "apn=" gives -1 because split drops the empty value.
            String[] pairs = str.split("\\|");
            for (String pair : pairs) {
                String[] keyValue = pair.split("=");
                keyValue[0] = keyValue[0].trim();
                if (keyValue[0].toLowerCase().equals("apn") && keyValue.length == 2) {
                    keyValue[1] = keyValue[1].trim();
                    if (keyValue[1].equalsIgnoreCase("cmnet")) {
                        type = 1;
                    } else if (keyValue[1].equalsIgnoreCase("cmwap")) {
                        type = 2;
                    } else if (keyValue[1].equalsIgnoreCase("wifi")) {
                        type = 3;
                    }
                }
            }
        }
        return type;
    }
	
    /**
     * 解析字符串到XML文档对象
     */
    public static Document parseXml(String strXml) throws SAXException, IOException, ParserConfigurationException {
        // Null or empty input is rejected with IllegalArgumentException before any parser is
        // created.
        if(isEmpty(strXml)) throw new IllegalArgumentException();
        StringReader sr = new StringReader(strXml);
        InputSource is = new InputSource(sr);
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            // External general and parameter entities are switched off when the factory supports
            // these features; if it does not, parsing continues with the factory defaults.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            // 解析器不支持这些特性时保持默认设置
        }
        DocumentBuilder db = dbf.newDocumentBuilder();
        return db.parse(is);
    }

    /**
     * 定位结果解析
     * 根据定位结果级别（POINT/HYBRID/AREA/DETAIL）设定相应的结果
     */
    public static PosResult parseLocationXml(Document doc) throws Exception {
        if(doc == null) throw new IllegalArgumentException();
        // Result is parsed first and throws when the Result element or its ErrCode is missing, so
        // nothing is read from a response without a result code; PosType is optional.
        PosResult posInfo = new PosResult();
        //解析Result节点
        parseResult(doc, posInfo);
        //解析PosType节点
        parsePosType(doc, posInfo);
        
        //解析PosLevel节点
        String posLevel = "Point";
        // posLevel stays "Point" when there is no PosLevel element, and then setPosLevel is not
        // called; when the element exists without val, "Point" is stored explicitly.
        NamedNodeMap nodeMap = findNodeAttributes(doc, "PosLevel", false);
        if(nodeMap != null){
            Node aNode = nodeMap.getNamedItem("val");
            //${PosLevel}属性节点不存在
            if(aNode == null) posLevel = "Point";
            else posLevel = aNode.getNodeValue();
            posInfo.setPosLevel(posLevel);
        }
        
        //解析Coord和ErrRange节点
        if("point".equals(posLevel.toLowerCase()) || "hybrid".equals(posLevel.toLowerCase()) || "detail".equals(posLevel.toLowerCase())){
            NamedNodeMap coordMap = findNodeAttributes(doc, "Coord", false);
            if(coordMap != null){
                    Node lat = coordMap.getNamedItem("lat");
                    if(lat == null) throw new Exception("The lat Attribute Must Be Contain!");
                    posInfo.setLatitude(lat.getNodeValue());
                    Node lon = coordMap.getNamedItem("lon");
                    if(lon == null) throw new Exception("The lon Attribute Must Be Contain!");
                    posInfo.setLongitude(lon.getNodeValue());
                    Node h = coordMap.getNamedItem("h");
                    if(h != null) {
                        posInfo.setHeight(h.getNodeValue());//海拔不必须存在
                    }
            }
            // ErrRange is optional but, when present, must carry val.
            NamedNodeMap rangeMap = findNodeAttributes(doc, "ErrRange", false);
            if(rangeMap != null){
                Node val = rangeMap.getNamedItem("val");
                if(val == null) throw new Exception("The val Of ErrRange Attribute Must Be Contain!");
                posInfo.setErrRange(val.getNodeValue());
            }
        }
        
        // Area and hybrid go to the else branch for the Area element. Every other level, unknown
        // ones included, reaches this branch, but only detail with an Addr element fills the
        // address, so hybrid gets coordinates plus area data.
        if(!"area".equals(posLevel.toLowerCase()) && !"hybrid".equals(posLevel.toLowerCase())){
            //解析详细地址，节点顺序不能随便变动
            if("detail".equals(posLevel.toLowerCase()) && findNodeAttributes(doc, "Addr", false) != null) {
                // Parts are joined with no separator in fixed order from country to poi; each
                // comes from the val of the first element with that tag, and missing parts are
                // skipped.
                StringBuffer addr = new StringBuffer();
                appendAddressPart(doc,"country",addr);
                appendAddressPart(doc,"province",addr);
                // City is skipped when its val equals the province's val, so the same name is not
                // appended twice.
                if(!isSameAttribute(doc, "province", "city")) {
                    appendAddressPart(doc,"city",addr);
                }
                appendAddressPart(doc,"district",addr);
                appendAddressPart(doc,"crossroad",addr);
                appendAddressPart(doc,"street",addr);
                appendAddressPart(doc,"streetnumber",addr);
                appendAddressPart(doc,"poi",addr);
                posInfo.setAddress(addr.toString());
            }
        }else {
            //定位结果层级为area和hybrid二者之一，才有区域级结果
            NamedNodeMap areaMap = findNodeAttributes(doc, "Area", false);
            // Area is optional, but when present both code and addr are required.
            if(areaMap != null){
                Node code = areaMap.getNamedItem("code");
                if(code == null) throw new Exception("The code Attribute Must Be Contain!");
                posInfo.setAreaCode(code.getNodeValue());
                Node addr = areaMap.getNamedItem("addr");
                if(addr == null) throw new Exception("The addr Attribute Must Be Contain!");
                posInfo.setAreaAddr(addr.getNodeValue());
            }
        }
        
        return posInfo;
    }
   
    /**
     * 解析Result节点，返回错误码和错误描述
     */
    public static Hashtable parseResultTable(Document doc) throws Exception {
        // Same checks as parseResult, but the values go into a table under "errCode" and, when
        // present, "errDesc".
        if(doc == null) throw new IllegalArgumentException();
        Hashtable<String, String> hash = new Hashtable();
        NamedNodeMap resultMap = findNodeAttributes(doc, "Result", true);
        // A Result element with no attributes at all is rejected, just like a missing ErrCode.
        if(resultMap != null && resultMap.getLength() > 0){
            Node errCode = resultMap.getNamedItem("ErrCode");
            if(errCode == null) throw new Exception("The ErrCode Attribute Must Be Contain!");
            hash.put("errCode", errCode.getNodeValue());
            Node errDetail = resultMap.getNamedItem("ErrDesc");
            if(errDetail != null) hash.put("errDesc", errDetail.getNodeValue()); 
        }else {
            throw new Exception("Result Node Must Has Attribute");
        }
        return hash;
    }
    
    private static void appendAddressPart(Document doc, String str,StringBuffer addr) throws Exception {
        if(doc == null) throw new IllegalArgumentException();
        // Only the val attribute is used; an absent element or attribute leaves addr unchanged.
        NamedNodeMap nodeMap = findNodeAttributes(doc, str, false);
        if(nodeMap!=null){
            Node attr = nodeMap.getNamedItem("val");
            if(attr != null) addr.append(attr.getNodeValue());
        }
    }

    /**
     * 比较两个节点的val属性是否相同
     */
    private static boolean isSameAttribute(Document doc, String str1, String str2) throws Exception {
        if(doc == null) throw new IllegalArgumentException();
        NamedNodeMap nodeMap1 = findNodeAttributes(doc, str1, false);
        String city1 = null;
        Node val;
        if(nodeMap1!=null){
            if((val = nodeMap1.getNamedItem("val")) != null) 
                city1 = val.getNodeValue();
        }
        NamedNodeMap nodeMap2 = findNodeAttributes(doc, str2, false);
        String city2 = null;
        if(nodeMap2!=null){
            if((val = nodeMap2.getNamedItem("val")) != null){
                city2 = val.getNodeValue();
            }
        }
        // False when either val is missing, so two absent values never count as the same.
        return (city1!=null)&&(city2!=null)&&(city1.equals(city2));
    }

    /**
     * 解析定位结果码
     */
    private static void parseResult(Document doc, ResultInfo posInfo) throws Exception {
        if(doc == null || posInfo == null) throw new IllegalArgumentException();
        // mustExist=true makes findNodeAttributes throw when no Result element is below the root.
        NamedNodeMap resultMap = findNodeAttributes(doc, "Result", true);
        if(resultMap != null && resultMap.getLength() > 0){
            Node errCode = resultMap.getNamedItem("ErrCode");
            if(errCode == null) throw new Exception("The ErrCode Attribute Must Be Contain!");
            posInfo.setErrCode(errCode.getNodeValue());
            Node errDetail = resultMap.getNamedItem("ErrDesc");
            if(errDetail != null) posInfo.setErrDesc(errDetail.getNodeValue()); 
        }else {
            throw new Exception("Result Node Must Has Attribute");
        }
    }

    /**
     * 找到一个节点
     * @param doc
     * @param sPath 节点名
     * @param mustExist 根据需要设定是否检测必须存在的节点
     * @return
     * @throws Exception 
     */
    private static NamedNodeMap findNodeAttributes(Document doc, String sPath, boolean mustExist) throws Exception {
        if(isEmpty(sPath)) throw new IllegalArgumentException();
        NamedNodeMap attrs = null;
        Element root = doc.getDocumentElement();
        if(root!=null){
            // getElementsByTagName searches the root's descendants, not the root itself, and only
            // the first match in document order is used, so an element with the root's own name is
            // not found.
            NodeList result = root.getElementsByTagName(sPath);
            // With mustExist, a missing element throws; without it, null is returned. A document
            // without a root element also yields null.
            if(mustExist &&(result == null || result.getLength() <= 0)) throw new Exception(sPath + " Node Must Be Contained!");
            Node resultNode = result.item(0);
            if(mustExist){
                if(resultNode == null) throw new Exception(sPath + " Node is Null!");
            }else{
                //节点不存在
                if(resultNode == null) return null;
            }
            // An element with no attributes gives an empty map rather than null, which is why
            // callers check getLength or test each named item.
            attrs = resultNode.getAttributes();
        }
        return attrs;
    }
    
    /**
     * 解析定位类型，这个节点可能不存在
     */
    private static void parsePosType(Document doc, PosResult posInfo) throws Exception {
        if(doc == null || posInfo == null) throw new IllegalArgumentException();
        NamedNodeMap nodeMap = findNodeAttributes(doc, "PosType", false);
        if(nodeMap != null){
            // PosType may be absent, but when it is present its val is required.
            Node typeNode = nodeMap.getNamedItem("val");
            if(typeNode == null) throw new Exception("The val Of PosType Attribute Must Be Contain!");
            posInfo.setPosType(typeNode.getNodeValue());
        }
    }

    /**
     * 根据错误码获取相应的提示消息代码
     * @param sCode 错误代码
     * @return
     */
    public static String getErrorMessage(String sCode){
        // Maps result codes "100" to "105" to fixed message keys; any other code, including null,
        // gives "".
        if("100".equals(sCode)) return "OK";
        else if("101".equals(sCode)) return "IlligalArgs";
        else if("102".equals(sCode)) return "AccuTooBad";
        else if("103".equals(sCode)) return "AuthFail";
        else if("104".equals(sCode)) return "IntegrityFail";
        else if("105".equals(sCode)) return "Unknown";
        else return "";
    }
    
    /**
     * 将错误码字符串转换成整数，无法识别时为105
     * @param sCode
     * @return
     */
    public int mapErrorCode(String sCode) {
    	// The only instance method here, so it needs a LocationUtil2 object; unrecognized and null
    	// codes map to 105, the same as "105".
    	if ("100".equals(sCode)) return 100;
    	else if ("101".equals(sCode)) return 101;
    	else if ("102".equals(sCode)) return 102;
    	else if ("103".equals(sCode)) return 103;
    	else if ("104".equals(sCode)) return 104;
    	else if ("105".equals(sCode)) return 105;
    	else return 105;
    }
    
    public static boolean isKeyguardLocked(Context context) {
    	KeyguardManager km= (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
    	// True while the keyguard restricts input, as reported by inKeyguardRestrictedInputMode.
    	return km.inKeyguardRestrictedInputMode();
    }
    
    /**
     * 密钥加密
     * @param content
     * @param key
     * @return
     */
    public static String aesEncrypt(byte[] content, String key) {
    	  try {
    	      // The key is a hex string decoded by hexToBytes, so it must have twice as many
    	      // digits as an AES key has bytes, e.g. 32 digits for 16 bytes. "AES" with no mode or
    	      // padding uses the provider's default transformation; the ciphertext comes back as
    	      // lowercase hex, and any failure returns null.
    	      SecretKeySpec skeySpec = new SecretKeySpec(hexToBytes(key), "AES");
    	      Cipher cipher = Cipher.getInstance("AES");
    	      cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
    	      byte[] encrypted = cipher.doFinal(content);
    	      return toHex(encrypted);
    	  } catch(Exception e) {
    	  }
    	  return null;
    }
    
    /**
     * 密钥解密
     * @param content
     * @param key
     * @return
     */
    public static Hashtable aesDecrypt(String content, String key) {
    	// The table always holds errorCode: "0" together with the plaintext under "body", decoded
    	// as GBK, or "1" and no body when hex decoding, key setup or decryption throws.
    	Hashtable resultInfo = new Hashtable();
    	try {
	    	  byte[] encrypted = hexToBytes(content);
	    	  SecretKeySpec skeySpec = new SecretKeySpec(hexToBytes(key), "AES");
	    	  Cipher cipher = Cipher.getInstance("AES");
	    	  cipher.init(Cipher.DECRYPT_MODE, skeySpec);
	    	  byte[] decrypted = cipher.doFinal(encrypted);
	    	  resultInfo.put("errorCode", "0");
	    	  resultInfo.put("body", new String(decrypted, "GBK"));
    	  } catch(Exception e) {
    		  resultInfo.put("errorCode", "1");
    	  }
    	  return resultInfo;
    }
    // hex字符串转换为byte数组
    private static byte[] hexToBytes(String content) {
        // Returns null for an empty string; in the AES helpers a null key makes SecretKeySpec
        // throw, which their catch blocks turn into a failure result.
        if(content.length() < 1){
            return null;
        }
        byte[] byteArray = new byte[content.length() / 2];
        for(int i = 0; i < content.length() / 2; i++ ) {
            // Each pair of characters is read as high and low hex digits, e.g. "1F" gives
            // 1*16+15=31. Either case is accepted, a non-hex character throws
            // NumberFormatException, and a final odd character is ignored.
            byteArray[i] = (byte)(Integer.parseInt(content.substring(2 * i, 2 * i + 1), 16) * 16 + Integer.parseInt(content.substring(2 * i + 1, 2 * i + 2), 16));    
        }
        return byteArray;
    }

    // 字节数据转换为hex字符串
    private static String toHex(byte[] byteArray) {
        StringBuffer hexString = new StringBuffer(2 * byteArray.length);
        for (int i = 0; i < byteArray.length; i++) {
            // Bytes are masked with 0xFF to read them as unsigned and padded to two digits, e.g.
            // -1 gives "ff" and 5 gives "05".
            if ((byteArray[i] & 0xFF) < 16)
                hexString.append("0");
            hexString.append(Long.toString(byteArray[i] & 0xFF, 16));
        }
        return hexString.toString();
    }
    
    /**
     * 邻区信息
     * @param cellKeys 填入各邻区的 lac,cid
     * @return [lac1,cid1+lac2,cid2+..., 邻区个数]
     */
    public static ArrayList collectNeighborCells(Context context, List cellKeys) {
    	ArrayList list = null;
    	TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		List<NeighboringCellInfo> lists = telMgr.getNeighboringCellInfo();
		if (lists != null && lists.size() != 0) {
			// The caller's list is cleared only when neighbors are reported; with none, it keeps
			// its old contents and null is returned.
			if (cellKeys.isEmpty()==false) 
				cellKeys.clear();
			StringBuffer buf = new StringBuffer();
			int size = 0;
			//邻区的个数最多取10个
			int maxSize = 10;
			int length = lists.size();
			// At most the first 10 neighbors are considered, and this limit is applied before
			// unknown cids are skipped, so fewer than 10 may be kept.
			length = (length > maxSize) ? maxSize : length;
            String separator = "";
            if (Config.appEnv == Config.AppEnv.ENV_LANXUN) {
            	separator = "|";
            } else {
            	separator = "+";
            }
			for (int i=0;i<length;i++) {
				//跳过CID未知的邻区
				if (lists.get(i).getCid() == NeighboringCellInfo.UNKNOWN_CID) {
					continue;
				}
				//拼接lac,cid
				buf.append(formatCell(lists.get(i).getLac(), lists.get(i).getCid()));
				buf.append(separator);
				// The same "lac,cid" key goes into cellKeys, keeping it aligned with the entries
				// in buf.
				cellKeys.add(formatCell(lists.get(i).getLac(), lists.get(i).getCid()));
				//更新数量的计数器
				size += 1;
			}
			removeTrailingSeparator(buf, separator);
			// If every considered neighbor has an unknown cid, null is returned even though
			// cellKeys has already been cleared.
			if (size == 0) 
				return null;
			list = new ArrayList();
			list.add(buf.toString());
			// The result is [joined keys, count], e.g. ["4100,4464+4100,12", "2"] in the '+'
			// environment.
			list.add(String.valueOf(size));
        }
		return list;
	}
    
    private static String formatCell(int lac,int cid){
        StringBuffer buf = new StringBuffer();
        buf.append(lac);
        buf.append(",");
        // The cid is reduced modulo 65536, matching the serving-cell cid stored by getCellInfo.
        buf.append(cid%65536);
        return buf.toString();
    }
    
    /**
     * 组装RequestId
     * @return String:appKey-imei-appVersion-offerId-millis-random
     */
    public static String buildRequestId(Context context, String appKey, String appVersion, int offerId) {
    	String imei = getImei(context);
		String millis = getTimeStampMillis();
		// Math.random()*100000 truncated gives 0 to 99999; values shorter than five digits are
		// left-padded with zeros, e.g. 42 becomes "00042".
		String random = String.valueOf((int)(Math.random()*100000.0));
		//添加长度不够的补零
		if (random.length() < 5) {
			StringBuffer buffer = new StringBuffer(5);
			for (int i=0; i<5-random.length(); i++) {
				buffer.append("0");
			}
			buffer.append(random);
			random = buffer.toString();
		}
		// Fields are joined with '-' in the order appKey, IMEI, appVersion, offerId, timestamp,
		// random; an empty IMEI leaves two dashes next to each other.
		StringBuffer buffer = new StringBuffer();
		buffer.append(appKey); buffer.append("-");
		buffer.append(imei);
		buffer.append("-"); buffer.append(appVersion);
		buffer.append("-"); buffer.append(offerId);
		buffer.append("-"); buffer.append(millis);
		buffer.append("-"); buffer.append(random);
		return buffer.toString();
    }
    
    //功能:获取文件的MD5值
    public static String md5OfFile(File file) {
        String value = null;
        // A directory gives null without being read; read and digest errors are logged and also
        // give null.
        if (!file.isDirectory()) {
            byte[] buffer = new byte[1024];
            int len;
            MessageDigest digest = null;
            try {
                digest = MessageDigest.getInstance("MD5");
                FileInputStream in = new FileInputStream(file);
                // The file is fed to the digest in chunks of up to 1024 bytes, so it is never held
                // in memory as a whole.
                while ((len = in.read(buffer, 0, 1024)) != -1) {
                    digest.update(buffer, 0, len);
                }
                in.close();
            } catch (Exception e) {
                Log.e("MD5Tool.getMD5", e.getMessage());
                return null;
            }
            // The 16-byte MD5 digest becomes a 32-character lowercase hex string through toHex.
            value = toHex(digest.digest());
        }
        return value;
    }
	
}
