/*
 * Decrypts a hex string with AES: the 16-byte MD5 digest of the key string is the key, and the
 * plaintext is read as UTF-8.
 */
package com.bridevex.framework.utils;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES解密：AES/ECB/PKCS5Padding，密钥为密钥串(UTF-8)的MD5摘要，密文为十六进制字符串
 */
public class AESUtils {

	public static String decrypt(String data, String key) {
		try {
			byte[] raw = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(raw, "AES"));
			// Each pair of hex digits gives one byte, e.g. "ff" parses to 255 and casts to -1; an
			// odd trailing digit is dropped by the division.
			byte[] bytes = new byte[data.length() / 2];
			for (int i = 0; i < bytes.length; i++) {
				bytes[i] = (byte) Integer.parseInt(data.substring(i * 2, i * 2 + 2), 16);
			}
			return new String(cipher.doFinal(bytes), "UTF-8");
		} catch (Exception e) {
			throw new IllegalArgumentException("token解密失败", e);
		}
	}
}
