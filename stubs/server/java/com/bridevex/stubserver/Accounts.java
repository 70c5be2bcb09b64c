package com.bridevex.stubserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the operator's account service, /amnyw/*: registration with an SMS code, password
 * login (联通/电信 users), finding and changing the password, image codes. Passwords are kept in
 * plain text (ywGetMyPwd texts the password back). The SMS the service would send is kept instead:
 * the stub-only call /stub/amnyw/sms?msisdn= (Java: {@link #sms(String)}) reads the last code or
 * password "texted" to a number.
 */
public class Accounts implements StubServer.Route {

	private final Store store;
	/** msisdn -> 明文密码 */
	private final Map<String, String> users = new ConcurrentHashMap<String, String>();
	/** msisdn -> 尚未用过的短信验证码 */
	private final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
	/** msisdn -> 最后一条"短信"的内容（验证码或密码） */
	private final Map<String, String> outbox = new ConcurrentHashMap<String, String>();
	/** msisdn -> 图片验证码 */
	private final Map<String, String> imageCodes = new ConcurrentHashMap<String, String>();

	public Accounts(Store store) {
		this.store = store;
	}

	/** Registers the family's paths: /amnyw/ and its stub-only calls under /stub/amnyw/. */
	public void register(StubServer server) {
		server.route("/amnyw/", this);
		server.route("/stub/amnyw/", this);
	}

	/** Stub-only: the last code (ywGetSMSCode) or password (ywGetMyPwd) texted to the number, or null. */
	public String sms(String msisdn) {
		return outbox.get(msisdn);
	}

	/** Uses up the number's SMS code when it matches (registration and SMS login). */
	boolean takeSmsCode(String msisdn, String code) {
		String sent = smsCodes.get(msisdn);
		return sent != null && sent.equals(code) && smsCodes.remove(msisdn, sent);
	}

	public synchronized Reply handle(Request request) {
		if (request.path.startsWith("/stub/")) {
			String text = request.path.equals("/stub/amnyw/sms") ? sms(request.param("msisdn")) : null;
			return text == null ? Amn.plain(404, "none") : Amn.plain(200, text);
		}
		String name = request.path.substring("/amnyw/".length());
		String msisdn = request.param("msisdn");
		if (Amn.blank(msisdn)) {
			return Amn.error("400", "缺少号码");
		}
		String password = users.get(msisdn);
		if (name.equals("ywRegCheck")) {
			return password != null ? Amn.error("1201", "该号码已注册") : Amn.kv("200", "description", "号码可以注册");
		}
		if (name.equals("ywGetSMSCode")) {
			String code = Amn.digits(6);
			smsCodes.put(msisdn, code);
			outbox.put(msisdn, code);
			return Amn.kv("200", "description", "验证码已发送");
		}
		if (name.equals("ywReg")) {
			String plain = Amn.unbase64(request.param("password"));
			String code = request.param("smscode");
			if (Amn.blank(plain) || Amn.blank(code)) {
				return Amn.error("400", "缺少参数");
			}
			if (password != null) {
				return Amn.error("1201", "该号码已注册");
			}
			if (!takeSmsCode(msisdn, code)) {
				return Amn.error("1203", "验证码错误");
			}
			users.put(msisdn, plain);
			return Amn.kv("200", "description", "注册成功");
		}
		if (name.equals("ywLogin")) {
			String md5 = request.param("password");
			if (password == null || md5 == null || !Amn.md5U(password).equalsIgnoreCase(md5)) {
				return Amn.error("1204", "号码或密码错误");
			}
			return Amn.kv("200", "endtime", Amn.endtime()).header("x-session-id", store.openSession(msisdn));
		}
		if (name.equals("ywGetMyPwd")) {
			if (password == null) {
				return Amn.error("1204", "该号码未注册");
			}
			outbox.put(msisdn, password);
			return Amn.kv("200", "description", "密码已通过短信发送");
		}
		if (name.equals("ywModifyPwd")) {
			String oldPlain = Amn.unbase64(request.param("oldpassword"));
			String newPlain = Amn.unbase64(request.param("newpassword"));
			if (Amn.blank(oldPlain) || Amn.blank(newPlain)) {
				return Amn.error("400", "缺少参数");
			}
			if (password == null || !password.equals(oldPlain)) {
				return Amn.error("1204", "原密码错误");
			}
			users.put(msisdn, newPlain);
			return Amn.kv("200", "description", "密码已修改");
		}
		if (name.equals("ywGetImageCode")) {
			String code = Amn.letters(4);
			imageCodes.put(msisdn, code);
			return Amn.kv("200", "vercode", code);
		}
		if (name.equals("ywImageCodeCheck")) {
			String code = request.param("vercode");
			String sent = imageCodes.get(msisdn);
			if (sent == null || code == null || !sent.equalsIgnoreCase(code)) {
				return Amn.error("1203", "验证码错误");
			}
			imageCodes.remove(msisdn);
			return Amn.kv("200", "description", "验证码正确");
		}
		return Amn.plain(404, "no such path: " + request.path);
	}
}
