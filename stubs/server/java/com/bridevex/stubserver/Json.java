package com.bridevex.stubserver;

/**
 * Writes the small JSON replies of the gateway families. '+' and '%' are written as \\u escapes,
 * because one client URL-decodes the whole body before parsing it.
 */
final class Json {

	private Json() {
	}

	static String quote(String text) {
		if (text == null) {
			return "null";
		}
		StringBuilder out = new StringBuilder("\"");
		for (char c : text.toCharArray()) {
			if (c == '"' || c == '\\') {
				out.append('\\').append(c);
			} else if (c < 0x20 || c == '+' || c == '%') {
				out.append(String.format("\\u%04x", (int) c));
			} else {
				out.append(c);
			}
		}
		return out.append('"').toString();
	}

	/** An object of string values from key, value, key, value... */
	static String object(String... keysAndValues) {
		StringBuilder out = new StringBuilder("{");
		for (int i = 0; i < keysAndValues.length; i += 2) {
			out.append(i == 0 ? "" : ",").append(quote(keysAndValues[i])).append(':').append(quote(keysAndValues[i + 1]));
		}
		return out.append('}').toString();
	}

	static String error(String code, String desc) {
		return object("error_code", code, "error_desc", desc);
	}

	/** A 200 reply with a JSON body in UTF-8. */
	static Reply reply(String json) {
		try {
			return new Reply(200).body(json.getBytes("UTF-8"), "application/json; charset=UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
