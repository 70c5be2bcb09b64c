package com.bridevex.stubserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the family-number service /amnys/onGetYs: the numbers a user may locate
 * (direction 1) and the numbers that may locate the user (direction 2), as GBK XML with the
 * status in the response header "result": 408 for an unknown x-session-id, 402 when x-dp-tkc is
 * not Base64(MD5U(token + the app's term key + x-dp-counter)) for the token that /amnaccess issued
 * to the SIM of x-dp-imsi. Relations are added by the stub-only call /stub/amnys/member (it stands
 * in for the SMS that sets up a relation).
 */
public class FamilyNumbers implements StubServer.Route {

	/** FamilyNumberUtil's key for x-dp-tkc */
	static final String TERM_KEY = "YOUR_TERM_SECRET_KEY";

	private final StubServer server;
	/** {locator, located, business_type, src_id} */
	private final List<String[]> relations = new ArrayList<String[]>();

	public FamilyNumbers(StubServer server) {
		this.server = server;
	}

	/** Registers the family's paths: /amnys/ and its stub-only calls under /stub/amnys/. */
	public void register(StubServer server) {
		server.route("/amnys/", this);
		server.route("/stub/amnys/", this);
	}

	public synchronized Reply handle(Request request) throws Exception {
		if (request.path.equals("/stub/amnys/member")) {
			addMember(request.param("msisdn"), request.param("number"), request.param("direction"),
					request.param("business_type"), request.param("src_id"));
			return new Reply(200).text("ok", "UTF-8");
		}
		if (!request.path.equals("/amnys/onGetYs")) {
			return new Reply(404).text("no such path: " + request.path, "UTF-8");
		}
		String user = server.store.user(request.header("x-session-id"));
		if (user == null) {
			return Amn.error("408", "会话已失效");
		}
		String token = server.route(Access.class).token(Amn.unbase64(request.header("x-dp-imsi")));
		String tkc = Amn.unbase64(request.header("x-dp-tkc"));
		if (token == null || !Amn.md5U(token + TERM_KEY + request.header("x-dp-counter")).equalsIgnoreCase(tkc)) {
			return Amn.error("402", "令牌不对应");
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"GBK\"?><members>");
		for (String[] relation : relations) {
			int direction = relation[0].equals(user) ? 1 : relation[1].equals(user) ? 2 : 0;
			if (direction > 0) {
				xml.append("<member><number>").append(escape(relation[direction == 1 ? 1 : 0]))
						.append("</number><business_type>").append(escape(relation[2]))
						.append("</business_type><src_id>").append(escape(relation[3]))
						.append("</src_id><direction>").append(direction).append("</direction></member>");
			}
		}
		xml.append("</members>");
		return new Reply(200).header("result", "200").body(xml.toString().getBytes("GBK"), "text/xml; charset=GBK");
	}

	/**
	 * Stub-only: direction "1" (default) lets msisdn locate number, "2" lets number locate msisdn;
	 * business_type defaults to "01", src_id (the number that takes a revoking SMS) to "".
	 */
	public synchronized void addMember(String msisdn, String number, String direction, String businessType, String srcId) {
		boolean mine = direction == null || direction.equals("1");
		if (msisdn == null || number == null || !(mine || direction.equals("2"))) {
			throw new IllegalArgumentException("msisdn, number and direction 1 or 2 are needed");
		}
		relations.add(new String[] {mine ? msisdn : number, mine ? number : msisdn,
				businessType == null ? "01" : businessType, srcId == null ? "" : srcId});
	}

	/** Whether the user may locate the number (direction 1 in the user's list). */
	public synchronized boolean mayLocate(String user, String number) {
		for (String[] relation : relations) {
			if (relation[0].equals(user) && relation[1].equals(number)) {
				return true;
			}
		}
		return false;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
