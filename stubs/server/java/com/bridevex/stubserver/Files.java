package com.bridevex.stubserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the download host: a plain GET of /files/&lt;name&gt; returns the file (the update
 * APK, the catalogue's icons and APKs) that another family put here. No Content-Disposition is
 * sent, so the client names the file by the URL's last path segment.
 */
public class Files implements StubServer.Route {

	static final String PREFIX = "/files/";

	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();

	public void register(StubServer server) {
		server.route(PREFIX, this);
	}

	/** Keeps a file and returns its URL on the server the request reached. */
	String put(Request request, String name, byte[] data) {
		files.put(name, data);
		return Amn.base(request) + PREFIX + name;
	}

	public Reply handle(Request request) {
		byte[] data = files.get(request.path.substring(PREFIX.length()));
		if (data == null || !("GET".equals(request.method) || "HEAD".equals(request.method))) {
			return Amn.plain(404, "no such file: " + request.path);
		}
		String type = request.path.endsWith(".png") ? "image/png"
				: request.path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
		return new Reply(200).body(data, type);
	}
}
