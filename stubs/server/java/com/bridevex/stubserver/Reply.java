package com.bridevex.stubserver;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;

/** One HTTP response; header names are written exactly as given. */
public class Reply {

	public final int status;
	public final Map<String, String> headers = new LinkedHashMap<String, String>();
	public byte[] body = new byte[0];

	public Reply(int status) {
		this.status = status;
	}

	public Reply header(String name, String value) {
		headers.put(name, value);
		return this;
	}

	public Reply body(byte[] data, String contentType) {
		body = data;
		headers.put("Content-Type", contentType);
		return this;
	}

	/** A text body in the given charset. */
	public Reply text(String text, String charset) {
		try {
			return body(text.getBytes(charset), "text/plain; charset=" + charset);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}

	void write(OutputStream out, boolean head) throws IOException {
		// Any status other than 200 is sent with the reason phrase "Status", not the standard HTTP
		// phrase for that code (for example "Not Found" for 404).
		StringBuilder text = new StringBuilder("HTTP/1.1 " + status + " " + (status == 200 ? "OK" : "Status") + "\r\n");
		for (Map.Entry<String, String> h : headers.entrySet()) {
			text.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
		}
		text.append("Content-Length: ").append(body.length).append("\r\n\r\n");
		out.write(text.toString().getBytes("UTF-8"));
		if (!head) {
			out.write(body);
		}
		out.flush();
	}
}
