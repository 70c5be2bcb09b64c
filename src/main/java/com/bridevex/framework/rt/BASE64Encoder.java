/*
 * Encodes bytes as standard Base64 on one line, keeping padding but adding no line breaks.
 */
package com.bridevex.framework.rt;

import android.util.Base64;

/**
 * BASE64编码（不换行）
 */
public class BASE64Encoder {

	public String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
