package com.bridevex.stubserver;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * amn* 接口族共用的小工具：状态码放在响应头 "result"（小写），正文为 gb2312 的 k=v&k=v 或 XML；
 * 以及服务端自己的 MD5 / AES / Base64（与客户端约定的格式一致，只用 JDK）。
 */
final class Amn {

	static final String CHARSET = "GB2312";

	private static final Random RANDOM = new SecureRandom();

	private Amn() {
	}

	/** 只有状态码、正文为 k=v 对（键值交替）的应答。值中不得有 '=' 或 '&'。 */
	static Reply kv(String result, String... pairs) {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(pairs[i]).append('=').append(pairs[i + 1]);
		}
		return new Reply(200).header("result", result).text(body.toString(), CHARSET);
	}

	/** 错误应答：状态码加一段说明（description）。 */
	static Reply error(String result, String description) {
		return kv(result, "description", description);
	}

	/** XML 正文（不带声明：客户端按 gb2312 读入后再以 utf-8 解析）。 */
	static Reply xml(String result, String xml) {
		try {
			return new Reply(200).header("result", result).body(xml.getBytes(CHARSET), "text/xml; charset=" + CHARSET);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}

	static boolean blank(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** 一个 XML 元素，文本已转义。 */
	static String element(String name, String text) {
		String t = text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<" + name + ">" + t + "</" + name + ">";
	}

	/** 供调用方 URLDecoder 解码的 URL 值（不含 '=' 与 '&'）。 */
	static String encode(String url) {
		try {
			return URLEncoder.encode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** 请求所到的 http://host:port（取自 Host 头），用于本服务器提供的文件地址。 */
	static String base(Request request) {
		String host = request.header("host");
		return "http://" + (blank(host) ? "127.0.0.1" : host);
	}

	/** yyyyMMddHHmmss */
	static String time(long millis) {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(millis));
	}

	/** 会话的截止时间：签发后 24 小时。 */
	static String endtime() {
		return time(System.currentTimeMillis() + 24L * 3600 * 1000);
	}

	static String digits(int n) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < n; i++) {
			s.append((char) ('0' + RANDOM.nextInt(10)));
		}
		return s.toString();
	}

	static String letters(int n) {
		String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < n; i++) {
			s.append(chars.charAt(RANDOM.nextInt(chars.length())));
		}
		return s.toString();
	}

	/** 32 位十六进制随机串。 */
	static String randomHex() {
		byte[] b = new byte[16];
		RANDOM.nextBytes(b);
		return hex(b);
	}

	/** 大写十六进制的 MD5。 */
	static String md5U(byte[] data) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(data));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String md5U(String text) {
		return md5U(text.getBytes(StandardCharsets.UTF_8));
	}

	/** Base64 文本解码为字符串；不是 Base64 时为 null。 */
	static String unbase64(String b64) {
		if (b64 == null) {
			return null;
		}
		try {
			return new String(Base64.getMimeDecoder().decode(b64), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** 约定的 AES：AES/ECB/PKCS5Padding，密钥为 keyText(UTF-8) 的 MD5 摘要，密文为大写十六进制。 */
	static String aesEncrypt(String plain, String keyText) {
		try {
			byte[] key = MessageDigest.getInstance("MD5").digest(keyText.getBytes(StandardCharsets.UTF_8));
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
			return hex(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String hex(byte[] data) {
		StringBuilder s = new StringBuilder();
		for (byte b : data) {
			s.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)));
			s.append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
		}
		return s.toString();
	}

	/** 桩调用的纯文本应答。 */
	static Reply plain(int status, String text) {
		return new Reply(status).text(text, "UTF-8");
	}
}
