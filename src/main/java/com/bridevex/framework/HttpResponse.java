/*
 * Plain holder for a response's header map, key-value body map and raw bytes; setters keep the
 * given references, so later changes to those maps or the array show through the getters.
 */
package com.bridevex.framework;

import java.util.Map;

/**
 * http请求的响应：header、按 key=value 解析的body，以及原始内容
 */
public class HttpResponse {

	private Map<String, String> header;

	private Map<String, String> body;

	private byte[] data;

	public Map<String, String> getHeader() {
		return header;
	}

	public void setHeader(Map<String, String> header) {
		this.header = header;
	}

	public Map<String, String> getBody() {
		return body;
	}

	public void setBody(Map<String, String> body) {
		this.body = body;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
