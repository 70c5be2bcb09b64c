/*
 * Answers the client's /amnmsg/ calls by the path's last part. onGetUrl splits the Host header
 * into ip and port. The other calls first need a session the store knows (else 408) and an svn
 * header (else 400), then build key-value or XML replies through Amn. Catalogue apps, messages,
 * scores and the update level live in this object's maps and fields. The constructor and the
 * setter methods fill them, and the /stub/amnmsg/ paths reach the same setters. Downloads are
 * generated per request: apk writes a one-entry zip and png a flat-colour image, and Files keeps
 * each one and returns the URL placed in the reply.
 */
package com.bridevex.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the app's message backend, /amnmsg/*: version check, the app catalogue, the message
 * centre, scores, friend recommendation and onGetUrl. Every call but onGetUrl needs a session
 * (x-session-id from either login), else 408. The update offered is one step above the client's
 * svn; its APK, the catalogue's icons and APKs are generated and served by {@link Files}.
 * Stub-only calls (HTTP under /stub/amnmsg/, and the public methods of the same names): app,
 * message, score, update.
 */
public class Messages implements StubServer.Route {

	private final Store store;
	private final Files files;
	/** AppID -> app, in catalogue order */
	private final Map<String, App> apps = new LinkedHashMap<String, App>();
	private final List<String[]> messages = new ArrayList<String[]>();
	/** msisdn -> DoScore, GloryScore, GloryLevel, LevelNo */
	private final Map<String, String[]> scores = new ConcurrentHashMap<String, String[]>();
	private int updateLevel = 0;

	private static class App {
		String id, name, pkg, svn, typeId, typeName, info, updateTime;
	}

	public Messages(Store store, Files files) {
		this.store = store;
		this.files = files;
		addApp("1001", "天气助手", "com.example.weather", "1.0", "1", "工具", "查看天气预报");
		addApp("1002", "记事本", "com.example.notes", "2.1", "1", "工具", "随手记录");
	}

	/** Registers the family's paths: /amnmsg/ and its stub-only calls under /stub/amnmsg/. */
	public void register(StubServer server) {
		server.route("/amnmsg/", this);
		server.route("/stub/amnmsg/", this);
	}

	/** Stub-only: adds (or replaces) an app of the catalogue, updated now. */
	public synchronized void addApp(String id, String name, String pkg, String svn, String typeId, String typeName, String info) {
		App app = new App();
		app.id = id;
		app.name = name;
		app.pkg = pkg;
		app.svn = svn;
		app.typeId = typeId;
		app.typeName = typeName;
		app.info = info;
		app.updateTime = Amn.time(System.currentTimeMillis());
		apps.put(id, app);
	}

	/** Stub-only: posts a message to the message centre; returns its MsgID. */
	public synchronized String addMessage(String content) {
		String id = String.valueOf(messages.size() + 1);
		messages.add(new String[] { id, content, Amn.time(System.currentTimeMillis()) });
		return id;
	}

	/** Stub-only: a user's scores (integralQuery); a user without one has zeros. */
	public void setScore(String msisdn, String doScore, String gloryScore, String gloryLevel, String levelNo) {
		scores.put(msisdn, new String[] { doScore, gloryScore, gloryLevel, levelNo });
	}

	/** Stub-only: softwareLevel of the updates offered (1 = forced, 0 = optional). */
	public synchronized void setUpdateLevel(int level) {
		updateLevel = level;
	}

	public synchronized Reply handle(Request request) throws IOException {
		if (request.path.startsWith("/stub/")) {
			return stub(request);
		}
		String name = request.path.substring("/amnmsg/".length());
		String svn = request.header("svn");
		if (name.equals("onGetUrl")) {
			String host = request.header("host");
			if (Amn.blank(host)) {
				return Amn.error("400", "缺少参数");
			}
			int colon = host.lastIndexOf(':');
			return Amn.kv("200", "ip", colon < 0 ? host : host.substring(0, colon), "port", colon < 0 ? "80" : host.substring(colon + 1));
		}
		String msisdn = store.user(request.header("x-session-id"));
		if (msisdn == null) {
			return Amn.error("408", "会话无效");
		}
		if (Amn.blank(svn)) {
			return Amn.error("400", "缺少参数");
		}
		if (name.equals("versionDetection")) {
			if (Amn.blank(request.param("sysVersion"))) {
				return Amn.error("400", "缺少参数");
			}
			String newSvn = next(svn);
			String url = files.put(request, "app-" + newSvn + ".apk", apk("com.bridevex.dingweiqinren", newSvn));
			return Amn.kv("200", "downURL", Amn.encode(url), "softwareTitle", "发现新版本" + newSvn,
					"softwareContent", "新版本" + newSvn + "已发布", "softwareLevel", String.valueOf(updateLevel),
					"svn", newSvn, "description", "版本" + newSvn);
		}
		if (name.equals("getMoreList")) {
			String type = request.param("appType");
			if (Amn.blank(request.param("sysVersion")) || Amn.blank(type)) {
				return Amn.error("400", "缺少参数");
			}
			StringBuilder xml = new StringBuilder("<Applications>");
			int n = 0;
			for (App app : apps.values()) {
				if (type.equals("0") || type.equals(app.typeId)) {
					xml.append("<Application>").append(Amn.element("AppID", app.id))
							.append(Amn.element("UpdateTime", app.updateTime)).append("</Application>");
					n++;
				}
			}
			return n == 0 ? Amn.error("1101", "没有更多应用") : Amn.xml("200", xml.append("</Applications>").toString());
		}
		if (name.equals("getMoreInfo")) {
			String ids = request.param("AppID");
			if (Amn.blank(ids)) {
				return Amn.error("400", "缺少参数");
			}
			StringBuilder xml = new StringBuilder("<Applications>");
			int n = 0;
			for (String id : ids.split(",")) {
				App app = apps.get(id.trim());
				if (app == null) {
					continue;
				}
				byte[] apk = apk(app.pkg, app.svn);
				String icon = files.put(request, "icon-" + app.id + ".png", png(app.id.hashCode()));
				String down = files.put(request, app.pkg + "-" + app.svn + ".apk", apk);
				xml.append("<Application>").append(Amn.element("AppID", app.id))
						.append(Amn.element("UpdateTime", app.updateTime)).append(Amn.element("AppName", app.name))
						.append(Amn.element("AppImageURL", Amn.encode(icon))).append(Amn.element("AppSVN", app.svn))
						.append(Amn.element("AppDownURL", Amn.encode(down))).append(Amn.element("AppPkgName", app.pkg))
						.append(Amn.element("AppPkgSign", Amn.md5U(apk))).append(Amn.element("AppInfo", app.info))
						.append(Amn.element("AppTypeId", app.typeId)).append(Amn.element("AppTypeName", app.typeName))
						.append("</Application>");
				n++;
			}
			return n == 0 ? Amn.error("1101", "没有更多应用") : Amn.xml("200", xml.append("</Applications>").toString());
		}
		if (name.equals("msgDetection")) {
			if (Amn.blank(request.param("sysVersion"))) {
				return Amn.error("400", "缺少参数");
			}
			if (messages.isEmpty()) {
				return Amn.error("1102", "没有消息");
			}
			StringBuilder xml = new StringBuilder("<Messages>");
			for (String[] m : messages) {
				xml.append("<Message>").append(Amn.element("MsgID", m[0])).append(Amn.element("MsgContent", m[1]))
						.append(Amn.element("UpdateTime", m[2])).append("</Message>");
			}
			return Amn.xml("200", xml.append("</Messages>").toString());
		}
		if (name.equals("integralQuery")) {
			String[] s = scores.get(msisdn);
			if (s == null) {
				s = new String[] { "0", "0", "0", "0" };
			}
			return Amn.xml("200", "<UserScoreRsp><MsgCont>" + Amn.element("DoScore", s[0]) + Amn.element("GloryScore", s[1])
					+ Amn.element("GloryLevel", s[2]) + Amn.element("LevelNo", s[3]) + "</MsgCont></UserScoreRsp>");
		}
		if (name.equals("friendsReco")) {
			String url = files.put(request, "app-" + svn + ".apk", apk("com.bridevex.dingweiqinren", svn));
			return Amn.kv("200", "wapurl", Amn.encode(url), "description", "好友推荐的客户端下载地址");
		}
		return Amn.plain(404, "no such path: " + request.path);
	}

	private Reply stub(Request request) {
		String call = request.path.substring("/stub/amnmsg/".length());
		if (call.equals("app") && !Amn.blank(request.param("id"))) {
			addApp(request.param("id"), request.param("name"), request.param("pkg"), request.param("svn"),
					request.param("typeId"), request.param("typeName"), request.param("info"));
			return Amn.plain(200, "ok");
		}
		if (call.equals("message") && !Amn.blank(request.param("content"))) {
			return Amn.plain(200, addMessage(request.param("content")));
		}
		if (call.equals("score") && !Amn.blank(request.param("msisdn"))) {
			setScore(request.param("msisdn"), request.param("DoScore"), request.param("GloryScore"),
					request.param("GloryLevel"), request.param("LevelNo"));
			return Amn.plain(200, "ok");
		}
		if (call.equals("update") && !Amn.blank(request.param("level"))) {
			setUpdateLevel(Integer.parseInt(request.param("level")));
			return Amn.plain(200, "ok");
		}
		return Amn.plain(404, "no such stub call: " + request.path);
	}

	/** The version one step above svn: its last number plus one. */
	static String next(String svn) {
		int end = svn.length();
		while (end > 0 && !Character.isDigit(svn.charAt(end - 1))) {
			end--;
		}
		int start = end;
		while (start > 0 && Character.isDigit(svn.charAt(start - 1))) {
			start--;
		}
		if (start == end) {
			return svn + ".1";
		}
		return svn.substring(0, start) + new java.math.BigInteger(svn.substring(start, end)).add(java.math.BigInteger.ONE) + svn.substring(end);
	}

	/** A package file (a zip) naming the package and version. */
	static byte[] apk(String pkg, String svn) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(data);
		ZipEntry entry = new ZipEntry("version.txt");
		entry.setTime(315532800000L);
		zip.putNextEntry(entry);
		zip.write((pkg + " " + svn + "\n").getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
		zip.close();
		return data.toByteArray();
	}

	/** A 48x48 one-colour PNG icon. */
	static byte[] png(int rgb) throws IOException {
		int size = 48;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < size; y++) {
			raw.write(0);
			for (int x = 0; x < size; x++) {
				raw.write(rgb >> 16);
				raw.write(rgb >> 8);
				raw.write(rgb);
			}
		}
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(idat);
		z.write(raw.toByteArray());
		z.close();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
		chunk(png, "IHDR", new byte[] { 0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0 });
		chunk(png, "IDAT", idat.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		writeInt(out, data.length);
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}
}
