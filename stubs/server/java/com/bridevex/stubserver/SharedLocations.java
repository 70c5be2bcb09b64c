package com.bridevex.stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the shared-location records GET /ugc/getParamById?ugcId=<id> (JSON in UTF-8, no
 * raw '+' or '%'). Records come from completed locates (Gateway) or from the stub-only call
 * /stub/ugc/record; /stub/ugc/links lists the record ids a user was sent by SMS.
 */
public class SharedLocations implements StubServer.Route {

	/** id -> {name, xcoord, ycoord, vatidTime, address} */
	private final Map<String, String[]> records = new HashMap<String, String[]>();
	/** msisdn -> ids of the records sent to that user */
	private final Map<String, List<String>> links = new HashMap<String, List<String>>();
	private int nextId = 1;

	/** Registers the family's paths: /ugc/ and its stub-only calls under /stub/ugc/. */
	public void register(StubServer server) {
		server.route("/ugc/", this);
		server.route("/stub/ugc/", this);
	}

	public synchronized Reply handle(Request request) throws Exception {
		if (request.path.equals("/stub/ugc/record")) {
			String time = request.param("vatidTime");
			return Json.reply(Json.object("id", add(request.param("msisdn"), request.param("name"), request.param("xcoord"),
					request.param("ycoord"), time != null ? time : new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()),
					request.param("address"))));
		} else if (request.path.equals("/stub/ugc/links")) {
			StringBuilder out = new StringBuilder();
			for (String id : links(request.param("msisdn"))) {
				out.append(out.length() == 0 ? "" : ",").append(Json.quote(id));
			}
			return Json.reply("[" + out + "]");
		} else if (!request.path.equals("/ugc/getParamById")) {
			return new Reply(404).text("no such path: " + request.path, "UTF-8");
		}
		String[] record = records.get(String.valueOf(request.param("ugcId")));
		if (record == null) {
			return Json.reply(Json.error("20301", "没有该定位信息"));
		}
		return Json.reply(Json.object("name", record[0], "xcoord", record[1], "ycoord", record[2], "vatidTime", record[3],
				"address", record[4]));
	}

	/** Stub-only (and used by the gateway): stores a record, sent to msisdn (may be null); returns its id. */
	public synchronized String add(String msisdn, String name, String xcoord, String ycoord, String vatidTime, String address) {
		Double.parseDouble(xcoord);
		Double.parseDouble(ycoord);
		String id = String.valueOf(nextId++);
		records.put(id, new String[] {name, xcoord, ycoord, vatidTime, address});
		if (msisdn != null) {
			if (!links.containsKey(msisdn)) {
				links.put(msisdn, new ArrayList<String>());
			}
			links.get(msisdn).add(id);
		}
		return id;
	}

	/** Stub-only: the ids of the records sent to the user, oldest first (stands in for the SMS links). */
	public synchronized List<String> links(String msisdn) {
		List<String> ids = links.get(msisdn);
		return ids == null ? new ArrayList<String>() : new ArrayList<String>(ids);
	}
}
