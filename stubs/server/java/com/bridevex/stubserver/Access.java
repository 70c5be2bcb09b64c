package com.bridevex.stubserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the operator's token sign-in, /amnaccess/*. Users are known by the IMSI hash the
 * client sends in x-dp-imsi (Base64 of the upper-case hex MD5 of the IMSI).
 * <ul>
 * <li>getToken: the real service learns the number from the SMS the client texts first; here the
 * stub-only call /stub/amnaccess/sim?imsi=&lt;hash&gt;&amp;msisdn= (Java: {@link #sim(String, String)})
 * says which number a SIM has. Unknown hash: 401. The token comes back AES-encrypted with svn +
 * the framework's SHARED_KEY.</li>
 * <li>login: 401 no token for the hash, 402 x-dp-tkc is not Base64(MD5U(token + SHARED_KEY +
 * counter)), 403 counter not above the last one (header x-dp-counter = the last one).</li>
 * <li>onLoginToken (the app's SMS-code login): msisdn + the code ywGetSMSCode sent give a token for
 * the hash, AES-encrypted with svn + the suffix the app's MainActivity decrypts with.</li>
 * </ul>
 */
public class Access implements StubServer.Route {

	/** framework Constants.SHARED_KEY as Framework.init sets it (the manifest sets no test flag) */
	static final String SHARED_KEY = "YOUR_SHARED_KEY";
	/** the key suffix of the app's MainActivity for the SMS-login token */
	static final String SMS_LOGIN_KEY_SUFFIX = "YOUR_AES_KEY_SUFFIX";

	private final Store store;
	private final Accounts accounts;
	/** IMSI hash -> msisdn */
	private final Map<String, String> sims = new ConcurrentHashMap<String, String>();
	/** IMSI hash -> token */
	private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
	/** IMSI hash -> the last counter a login used */
	private final Map<String, Long> counters = new ConcurrentHashMap<String, Long>();

	public Access(Store store, Accounts accounts) {
		this.store = store;
		this.accounts = accounts;
	}

	/** Registers the family's paths: /amnaccess/ and its stub-only calls under /stub/amnaccess/. */
	public void register(StubServer server) {
		server.route("/amnaccess/", this);
		server.route("/stub/amnaccess/", this);
	}

	/** Stub-only: the SIM whose IMSI hash (upper-case hex MD5 of the IMSI) is given has this number. */
	public void sim(String imsiHash, String msisdn) {
		sims.put(imsiHash.toUpperCase(), msisdn);
	}

	/** The token last issued for an IMSI hash, or null (for families that check x-dp-tkc). */
	public String token(String imsiHash) {
		return imsiHash == null ? null : tokens.get(imsiHash.toUpperCase());
	}

	public synchronized Reply handle(Request request) {
		if (request.path.startsWith("/stub/")) {
			String imsi = request.param("imsi");
			String msisdn = request.param("msisdn");
			if (!request.path.equals("/stub/amnaccess/sim") || Amn.blank(imsi) || Amn.blank(msisdn)) {
				return Amn.plain(404, "use /stub/amnaccess/sim?imsi=<hash>&msisdn=<number>");
			}
			sim(imsi, msisdn);
			return Amn.plain(200, "ok");
		}
		String name = request.path.substring("/amnaccess/".length());
		String hash = Amn.unbase64(request.header("x-dp-imsi"));
		String svn = request.header("svn");
		if (Amn.blank(hash) || Amn.blank(svn)) {
			return Amn.error("400", "缺少参数");
		}
		hash = hash.toUpperCase();
		if (name.equals("getToken")) {
			if (Amn.blank(request.param("random")) || Amn.blank(request.param("spid"))) {
				return Amn.error("400", "缺少参数");
			}
			if (sims.get(hash) == null) {
				return Amn.error("401", "未收到令牌申请短信");
			}
			String token = Amn.randomHex();
			tokens.put(hash, token);
			return Amn.kv("200", "token", Amn.aesEncrypt(token, svn + SHARED_KEY));
		}
		if (name.equals("login")) {
			String counter = request.header("x-dp-counter");
			String tkc = Amn.unbase64(request.header("x-dp-tkc"));
			long c;
			try {
				c = Long.parseLong(counter);
			} catch (NumberFormatException e) {
				return Amn.error("400", "缺少参数");
			}
			if (tkc == null || Amn.blank(request.param("spid"))) {
				return Amn.error("400", "缺少参数");
			}
			String token = tokens.get(hash);
			if (token == null) {
				return Amn.error("401", "令牌不存在");
			}
			if (!Amn.md5U(token + SHARED_KEY + counter).equalsIgnoreCase(tkc)) {
				return Amn.error("402", "令牌不对应");
			}
			Long last = counters.get(hash);
			if (last != null && c <= last) {
				return Amn.error("403", "计数器过小").header("x-dp-counter", String.valueOf(last));
			}
			counters.put(hash, c);
			return Amn.kv("200", "endtime", Amn.endtime()).header("x-session-id", store.openSession(sims.get(hash)));
		}
		if (name.equals("onLoginToken")) {
			String msisdn = request.param("msisdn");
			String code = request.param("smscode");
			if (Amn.blank(msisdn) || Amn.blank(code)) {
				return Amn.error("400", "缺少参数");
			}
			if (!accounts.takeSmsCode(msisdn, code)) {
				return Amn.error("1203", "验证码错误");
			}
			sims.put(hash, msisdn);
			String token = Amn.randomHex();
			tokens.put(hash, token);
			return Amn.kv("200", "token", Amn.aesEncrypt(token, svn + SMS_LOGIN_KEY_SUFFIX));
		}
		return Amn.plain(404, "no such path: " + request.path);
	}
}
