package com.bridevex.stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One HTTP request: parameters from the query string and from a form body, both kept. */
public class Request {

	public final String method;
	public final String path;
	/** The raw query string ("" when none). */
	public final String query;
	/** Header names lower-cased. */
	public final Map<String, String> headers = new LinkedHashMap<String, String>();
	public final byte[] body;

	Request(String method, String target, byte[] body) {
		this.method = method;
		int q = target.indexOf('?');
		this.path = q < 0 ? target : target.substring(0, q);
		this.query = q < 0 ? "" : target.substring(q + 1);
		this.body = body;
	}

	static Request read(InputStream in) throws IOException {
		String line = StubServer.readLine(in);
		while (line != null && line.length() == 0) {
			line = StubServer.readLine(in);
		}
		if (line == null) {
			return null;
		}
		String[] parts = line.split(" ");
		Map<String, String> headers = new LinkedHashMap<String, String>();
		for (String h; (h = StubServer.readLine(in)) != null && h.length() > 0;) {
			int colon = h.indexOf(':');
			if (colon > 0) {
				headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
			}
		}
		// Only a Content-Length header sizes the body. A chunked request body, which an HTTP/1.1
		// server has to accept, is read here as empty, and its chunk lines are then read as the
		// next request.
		String length = headers.get("content-length");
		byte[] body = StubServer.readFully(in, length == null ? 0 : Integer.parseInt(length));
		Request request = new Request(parts[0], parts.length > 1 ? parts[1] : "/", body);
		request.headers.putAll(headers);
		return request;
	}

	public String header(String name) {
		return headers.get(name.toLowerCase());
	}

	/** The body as text in the given charset. */
	public String text(String charset) {
		try {
			return new String(body, charset);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** All values of a parameter, from the query string then a form body, decoded in the charset. */
	public List<String> params(String name, String charset) {
		List<String> values = new ArrayList<String>();
		collect(query, name, charset, values);
		String type = header("content-type");
		if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
			collect(text("ISO-8859-1"), name, charset, values);
		}
		return values;
	}

	/** The first value of a parameter, decoded as UTF-8, or null. */
	public String param(String name) {
		return param(name, "UTF-8");
	}

	public String param(String name, String charset) {
		List<String> values = params(name, charset);
		return values.isEmpty() ? null : values.get(0);
	}

	private static void collect(String form, String name, String charset, List<String> values) {
		if (form == null || form.length() == 0) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			if (key.equals(name)) {
				try {
					values.add(URLDecoder.decode(eq < 0 ? "" : pair.substring(eq + 1), charset));
				} catch (UnsupportedEncodingException e) {
					throw new IllegalArgumentException(e);
				}
			}
		}
	}
}
