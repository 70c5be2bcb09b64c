package com.bridevex.stubserver;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the positioning server of the operator's positioning SDK (the app's SecurityLogin).
 *
 * POST /fpp/ with a UTF-8 form: lat, lon (a GPS fix, WGS-84, only when the device has one),
 * mcc, netmnc, lac, cid (the serving cell), offset ("1": answer GCJ-02 coordinates), and more
 * fields the server does not need (netmcc, celltype, cellstate, ncells, wifi*, imei, imsi,
 * device, time, serviceid, loctype).
 * Reply: GBK XML as LocationUtil2.parseLocationXml reads it:
 * - GPS fix: Result ErrCode 100, PosType 0, PosLevel Point, Coord = the fix;
 * - else a cell in the cell table: Result 100, PosType 1, PosLevel Hybrid, Coord = the cell's
 *   position, Area code = the LAC, addr = the cell's address;
 * - else Result ErrCode 105 (unknown cell); bad coordinates: 101.
 *
 * Stub-only: the cell table, POST/GET /fpp/stub/cell?mcc=&mnc=&lac=&cid=&lat=&lon=&addr=
 * (WGS-84, UTF-8) or {@link #putCell}.
 */
public class Positioning implements StubServer.Route {

	private static class Cell {
		final double lat;
		final double lon;
		final String address;

		Cell(double lat, double lon, String address) {
			this.lat = lat;
			this.lon = lon;
			this.address = address;
		}
	}

	/** "mcc,mnc,lac,cid" -> cell */
	private final Map<String, Cell> cells = new ConcurrentHashMap<String, Cell>();

	/** Stub-only: a cell's position (WGS-84) and address. */
	public void putCell(String mcc, String mnc, int lac, int cid, double lat, double lon, String address) {
		cells.put(mcc + "," + mnc + "," + lac + "," + cid, new Cell(lat, lon, address));
	}

	public Reply handle(Request request) throws UnsupportedEncodingException {
		if (request.path.equals("/fpp/stub/cell")) {
			try {
				putCell(request.param("mcc"), request.param("mnc"), Integer.parseInt(request.param("lac")),
						Integer.parseInt(request.param("cid")), Double.parseDouble(request.param("lat")),
						Double.parseDouble(request.param("lon")), request.param("addr"));
			} catch (RuntimeException e) {
				return new Reply(400).text("mcc, mnc, lac, cid, lat, lon, addr: " + e, "UTF-8");
			}
			return new Reply(200).text("ok", "UTF-8");
		}
		if (!request.path.equals("/fpp/")) {
			return new Reply(404).text("no such path: " + request.path, "UTF-8");
		}
		boolean offset = "1".equals(request.param("offset"));
		String lat = request.param("lat");
		String lon = request.param("lon");
		if (lat != null && lon != null) {
			double la;
			double lo;
			try {
				la = Double.parseDouble(lat);
				lo = Double.parseDouble(lon);
			} catch (NumberFormatException e) {
				return xml(result("101", "IlligalArgs"));
			}
			if (Math.abs(la) > 90 || Math.abs(lo) > 180) {
				return xml(result("101", "IlligalArgs"));
			}
			return xml(result("100", "OK") + "<PosType val=\"0\"/><PosLevel val=\"Point\"/>" + coord(la, lo, offset));
		}
		Cell cell = cells.get(request.param("mcc") + "," + request.param("netmnc") + ","
				+ request.param("lac") + "," + request.param("cid"));
		if (cell == null) {
			return xml(result("105", "Unknown"));
		}
		return xml(result("100", "OK") + "<PosType val=\"1\"/><PosLevel val=\"Hybrid\"/>" + coord(cell.lat, cell.lon, offset)
				+ "<Area code=\"" + esc(request.param("lac")) + "\" addr=\"" + esc(cell.address) + "\"/>");
	}

	private static String result(String code, String desc) {
		return "<Result ErrCode=\"" + code + "\" ErrDesc=\"" + desc + "\"/>";
	}

	private static String coord(double lat, double lon, boolean offset) {
		double[] p = offset ? GisAbility.wgsToGcj(lat, lon) : new double[] {lat, lon};
		return "<Coord lat=\"" + p[0] + "\" lon=\"" + p[1] + "\"/>";
	}

	private static Reply xml(String content) throws UnsupportedEncodingException {
		String text = "<?xml version=\"1.0\" encoding=\"GBK\"?><Response>" + content + "</Response>";
		return new Reply(200).body(text.getBytes("GBK"), "text/xml; charset=GBK");
	}

	private static String esc(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
