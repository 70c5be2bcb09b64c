package com.bridevex.stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the locating gateway /msp/DWTRTerminalGate (JSON in UTF-8; parameters from the
 * query string or a form body): locating another phone (A034 for a subscribed user, A035), timed-locate rules (A04,
 * A024), the history of locates (A13) and the order actions (order_*). The other phones and the
 * billing side are stand-ins, set by the stub-only calls under /stub/msp/.
 */
public class Gateway implements StubServer.Route {

	static final String SESSION_LOST = "20002";
	static final String BAD_PARAM = "20001";
	static final String NOT_SUBSCRIBED = "20008";
	static final String UNPAID = "20010";
	static final String NOT_ORDERED = "20011";
	static final String NO_ANSWER = "20104";
	static final String NO_SUCH_LOCATE = "20106";
	static final String WAITING = "20107";

	/** A request that the other phone leaves unanswered this long ends like one to a phone that is off. */
	public long consentTimeoutMillis = 120000;

	private final StubServer server;
	private final Map<String, Phone> phones = new HashMap<String, Phone>();
	private final Map<String, Locate> locates = new HashMap<String, Locate>();
	/** user + "/" + number -> timed-locate rules */
	private final Map<String, Rules> rules = new HashMap<String, Rules>();
	private final List<Entry> history = new ArrayList<Entry>();
	private final Map<String, Order> orders = new HashMap<String, Order>();
	private int nextTrans = 1;

	public Gateway(StubServer server) {
		this.server = server;
	}

	/** The stand-in of another phone: its position (x = longitude, y = latitude) and its answer to requests. */
	static class Phone {
		String x, y, location;
		/** null: the owner has not answered yet */
		Boolean consent;
	}

	/** One locate request; code is null once the position is known, else the waiting or error code. */
	static class Locate {
		String trans, user, number, name, code = WAITING, desc = "等待对方确认", x, y, location;
		long created = System.currentTimeMillis();
	}

	static class Rules {
		List<String> data;
		long since;
	}

	static class Entry {
		String user, number, kind, time, x, y, location;
	}

	static class Order {
		String plan;
		long until;
	}

	/** Registers the family's paths: /msp/DWTRTerminalGate and its stub-only calls under /stub/msp/. */
	public void register(StubServer server) {
		server.route("/msp/DWTRTerminalGate", this);
		server.route("/stub/msp/", this);
	}

	public synchronized Reply handle(Request request) throws Exception {
		if (request.path.startsWith("/stub/")) {
			return stub(request);
		}
		String user = server.store.user(request.param("sessionid"));
		if (user == null) {
			return Json.reply(Json.error(SESSION_LOST, "登录已失效，请重新登录"));
		}
		String action = String.valueOf(request.param("action_code"));
		String number = request.param("child_mobile");
		if (action.startsWith("order_")) {
			return Json.reply(order(user, action));
		}
		if (action.matches("A034|A04|A024|A13") && (number == null || number.length() == 0)) {
			return Json.reply(Json.error(BAD_PARAM, "缺少号码"));
		}
		if (action.equals("A034")) {
			if (!subscribed(orders.get(user))) {
				return Json.reply(Json.error(NOT_SUBSCRIBED, "您尚未订购定位业务"));
			}
			Locate locate = start(user, number, request.param("nick_name", "GBK"));
			return Json.reply(locate.code == null ? position(locate) : Json.object("trans", locate.trans));
		} else if (action.equals("A035")) {
			Locate locate = poll(user, request.param("trans"));
			if (locate == null) {
				return Json.reply(Json.error(NO_SUCH_LOCATE, "没有该定位请求"));
			}
			return Json.reply(locate.code == null ? position(locate) : Json.error(locate.code, locate.desc));
		} else if (action.equals("A04")) {
			return Json.reply(setRules(user, number, request.params("data", "UTF-8")));
		} else if (action.equals("A024")) {
			StringBuilder out = new StringBuilder();
			Rules set = rules.get(user + "/" + number);
			for (int i = 0; set != null && i < set.data.size(); i++) {
				String[] rule = set.data.get(i).split("\\*");
				out.append(i == 0 ? "" : ",").append(Json.object("id", String.valueOf(i + 1), "time", rule[0], "week", rule[1]));
			}
			return Json.reply("{\"timing_locations\":[" + out + "]}");
		} else if (action.equals("A13")) {
			return Json.reply(history(user, number, request));
		}
		return Json.reply(Json.error(BAD_PARAM, "未知的操作 " + action));
	}

	private Reply stub(Request request) {
		String number = request.param("number");
		if (request.path.equals("/stub/msp/phone")) {
			String x = request.param("x");
			if (x != null) {
				phone(number, x.length() == 0 ? null : x, request.param("y"), request.param("location"));
			}
			if (request.param("consent") != null) {
				consent(number, "accept".equals(request.param("consent")));
			}
		} else if (request.path.equals("/stub/msp/subscribe")) {
			String seconds = request.param("seconds");
			subscribe(request.param("msisdn"), request.param("plan"), seconds == null ? 0 : Integer.parseInt(seconds));
		} else {
			return new Reply(404).text("no such stub call: " + request.path, "UTF-8");
		}
		return Json.reply("{}");
	}

	/** Stub-only: the other phone is at (x, y) = (longitude, latitude) with an address (null: unknown place); x null: it is off. */
	public synchronized void phone(String number, String x, String y, String location) {
		Phone phone = phones.containsKey(number) ? phones.get(number) : new Phone();
		if (x != null) {
			Double.parseDouble(x);
			Double.parseDouble(y);
		}
		phone.x = x;
		phone.y = y;
		phone.location = location;
		phones.put(number, phone);
	}

	/** Stub-only: the owner of the other phone accepts or refuses being located. */
	public synchronized void consent(String number, boolean accept) {
		Phone phone = phones.containsKey(number) ? phones.get(number) : new Phone();
		phone.consent = accept;
		phones.put(number, phone);
	}

	/** Stub-only, the billing side: the user holds a monthly plan ("month") or a single order ("once") for so many seconds. */
	public synchronized void subscribe(String msisdn, String plan, int seconds) {
		if (!"month".equals(plan) && !"once".equals(plan)) {
			throw new IllegalArgumentException("plan is month or once: " + plan);
		}
		Order order = new Order();
		order.plan = plan;
		order.until = System.currentTimeMillis() + seconds * 1000L;
		orders.put(msisdn, order);
	}

	/** Starts a locate; a number in the user's family list is answered at once when its phone is on. */
	synchronized Locate start(String user, String number, String name) {
		Locate locate = new Locate();
		locate.trans = String.valueOf(nextTrans++);
		locate.user = user;
		locate.number = number;
		locate.name = name == null || name.length() == 0 ? number : name;
		locates.put(locate.trans, locate);
		Phone phone = phones.get(number);
		if (phone != null && phone.x != null && server.route(FamilyNumbers.class).mayLocate(user, number)) {
			complete(locate, phone);
		}
		return locate;
	}

	/** The state of a locate of the user, moved on by the other phone's answer; null when there is none. */
	synchronized Locate poll(String user, String trans) {
		Locate locate = trans == null ? null : locates.get(trans);
		if (locate == null || !locate.user.equals(user)) {
			return null;
		}
		if (WAITING.equals(locate.code)) {
			Phone phone = phones.get(locate.number);
			if (phone == null || phone.x == null) {
				fail(locate, "对方手机关机或不在服务区");
			} else if (Boolean.TRUE.equals(phone.consent) || server.route(FamilyNumbers.class).mayLocate(user, locate.number)) {
				complete(locate, phone);
			} else if (Boolean.FALSE.equals(phone.consent)) {
				fail(locate, "对方拒绝了您的定位请求");
			} else if (System.currentTimeMillis() - locate.created > consentTimeoutMillis) {
				fail(locate, "对方没有回应您的定位请求");
			}
		}
		return locate;
	}

	private static void fail(Locate locate, String desc) {
		locate.code = NO_ANSWER;
		locate.desc = desc;
	}

	private void complete(Locate locate, Phone phone) {
		locate.code = null;
		locate.x = phone.x;
		locate.y = phone.y;
		locate.location = phone.location;
		record(locate.user, locate.number, locate.name, "1", System.currentTimeMillis(), phone);
	}

	/** A completed locate goes into the history and becomes a shared-location record (sent to the user as a link). */
	private void record(String user, String number, String name, String kind, long time, Phone phone) {
		Entry entry = new Entry();
		entry.user = user;
		entry.number = number;
		entry.kind = kind;
		entry.time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(time));
		entry.x = phone.x;
		entry.y = phone.y;
		entry.location = phone.location;
		history.add(entry);
		server.route(SharedLocations.class).add(user, name, phone.x, phone.y, entry.time, phone.location);
	}

	private static String position(Locate locate) {
		return "{\"x\":" + Json.quote(locate.x) + ",\"y\":" + Json.quote(locate.y) + ",\"location\":" + Json.quote(locate.location) + "}";
	}

	private String setRules(String user, String number, List<String> values) {
		List<String> data = new ArrayList<String>();
		for (String value : values) {
			if (value.length() == 0) {
				continue;
			}
			if (!value.matches("([01][0-9]|2[0-3])[0-5][0-9]\\*[0-6]{1,7}")) {
				return Json.error(BAD_PARAM, "定时定位数据有误：" + value);
			}
			data.add(value);
		}
		if (data.size() > 6) {
			return Json.error(BAD_PARAM, "定时定位最多设置6条");
		}
		long now = System.currentTimeMillis();
		fire(user, number, now);
		Rules set = new Rules();
		set.data = data;
		set.since = now;
		rules.put(user + "/" + number, set);
		return "{}";
	}

	/** Locates the number at every rule time (HHmm on the week days, 0 = Sunday) passed since the last look. */
	private void fire(String user, String number, long now) {
		Rules set = rules.get(user + "/" + number);
		if (set == null) {
			return;
		}
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(set.since);
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		for (; day.getTimeInMillis() <= now; day.add(Calendar.DATE, 1)) {
			char weekDay = (char) ('0' + day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY);
			for (String rule : set.data) {
				Calendar at = (Calendar) day.clone();
				at.set(Calendar.HOUR_OF_DAY, Integer.parseInt(rule.substring(0, 2)));
				at.set(Calendar.MINUTE, Integer.parseInt(rule.substring(2, 4)));
				Phone phone = phones.get(number);
				if (rule.indexOf(weekDay, 5) > 0 && at.getTimeInMillis() > set.since && at.getTimeInMillis() <= now
						&& phone != null && phone.x != null) {
					record(user, number, number, "2", at.getTimeInMillis(), phone);
				}
			}
		}
		set.since = now;
	}

	private String history(String user, String number, Request request) {
		fire(user, number, System.currentTimeMillis());
		String start = request.param("start_time");
		String end = request.param("end_time");
		String type = request.param("query_type");
		List<Entry> found = new ArrayList<Entry>();
		for (int i = history.size() - 1; i >= 0; i--) {
			Entry entry = history.get(i);
			if (entry.user.equals(user) && entry.number.equals(number)
					&& (type == null || type.length() == 0 || type.equals("0") || type.equals(entry.kind))
					&& (start == null || start.length() == 0 || entry.time.compareTo(start) >= 0)
					&& (end == null || end.length() == 0 || entry.time.substring(0, Math.min(end.length(), 14)).compareTo(end) <= 0)) {
				found.add(entry);
			}
		}
		Collections.sort(found, new Comparator<Entry>() {
			public int compare(Entry a, Entry b) {
				return b.time.compareTo(a.time);
			}
		});
		int size = number(request.param("page_size"), 10);
		int from = (number(request.param("page_no"), 1) - 1) * size;
		StringBuilder out = new StringBuilder();
		for (int i = Math.max(from, 0); i < found.size() && i < from + size; i++) {
			Entry e = found.get(i);
			out.append(out.length() == 0 ? "" : ",").append(Json.object("log_time", e.time, "x", e.x, "y", e.y,
					"loc_desc", e.location, "loc_type", "GPS", "log_type", e.kind.equals("1") ? "实时定位" : "定时定位"));
		}
		return "{\"total_size\":" + Json.quote(String.valueOf(found.size())) + ",\"history_info\":[" + out + "]}";
	}

	private static int number(String text, int otherwise) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	/** A monthly plan or single-order time left: order_check's 200 or 411, which locating needs. */
	private static boolean subscribed(Order order) {
		return order != null && (order.plan.equals("month") || order.until - System.currentTimeMillis() >= 1000);
	}

	/** The order actions; the billing stand-in charges nobody: only a stub-only call subscribes a user. */
	private String order(String user, String action) {
		Order order = orders.get(user);
		long left = order == null ? 0 : (order.until - System.currentTimeMillis()) / 1000;
		boolean month = order != null && order.plan.equals("month");
		boolean subscribed = subscribed(order);
		if (action.equals("order_check") || action.equals("order_auth")) {
			if (month) {
				return Json.object("order_status", "200");
			}
			return subscribed ? Json.object("order_status", "411", "order_content", "单次订购剩余时间avaiTime[1]:" + left)
					: Json.object("order_status", "410");
		} else if (action.equals("order_month") || action.equals("order_once")) {
			return Json.error(UNPAID, "计费失败：您的账户未开通支付，订购未成功");
		} else if (action.equals("order_delete")) {
			if (!subscribed) {
				return Json.error(NOT_ORDERED, "您尚未订购，无需退订");
			}
			orders.remove(user);
			return "{}";
		}
		return Json.error(BAD_PARAM, "未知的操作 " + action);
	}
}
