package com.bridevex.stubserver;

import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the old XML gateway /msp/TerminalGate (GBK): bus_code 01 with ope_code 01 starts a
 * locate (reply: trans) and ope_code 02 asks for its result (reply: error_code "00" with x, y and
 * location, "03" while waiting, else the JSON gateway's error code). Locates are the Gateway's.
 */
public class XmlGateway implements StubServer.Route {

	private final StubServer server;

	public XmlGateway(StubServer server) {
		this.server = server;
	}

	public Reply handle(Request request) throws Exception {
		Map<String, String> in = new HashMap<String, String>();
		NodeList properties = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(request.body)).getElementsByTagName("property");
		for (int i = 0; i < properties.getLength(); i++) {
			Element property = (Element) properties.item(i);
			in.put(property.getAttribute("key"), property.getTextContent());
		}
		String ope = String.valueOf(in.get("ope_code"));
		Map<String, String> out = new HashMap<String, String>();
		Gateway gateway = server.route(Gateway.class);
		String user = server.store.user(in.get("sessionid"));
		String name = "";
		if (user == null) {
			out.put("error_code", Gateway.SESSION_LOST);
		} else if ("01".equals(in.get("bus_code")) && ope.equals("01") && in.get("mobile") != null) {
			name = in.get("name") == null ? "" : URLDecoder.decode(in.get("name"), "GBK");
			Gateway.Locate locate = gateway.start(user, in.get("mobile"), name);
			out.put("error_code", "00");
			out.put("trans", locate.trans);
		} else if ("01".equals(in.get("bus_code")) && ope.equals("02")) {
			Gateway.Locate locate = gateway.poll(user, in.get("trans"));
			if (locate == null) {
				out.put("error_code", Gateway.NO_SUCH_LOCATE);
			} else {
				name = locate.name;
				out.put("error_code", locate.code == null ? "00" : Gateway.WAITING.equals(locate.code) ? "03" : locate.code);
				if (locate.code == null) {
					out.put("x", locate.x);
					out.put("y", locate.y);
					out.put("location", locate.location == null ? "" : locate.location);
				}
			}
		} else {
			out.put("error_code", Gateway.BAD_PARAM);
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"GBK\"?><ResourceResp><Header>")
				.append("<property key=\"bus_code\">01</property><property key=\"ope_code\">").append(escape(ope))
				.append("</property></Header><Body><response>");
		for (Map.Entry<String, String> property : out.entrySet()) {
			xml.append("<property key=\"").append(property.getKey()).append("\">").append(escape(property.getValue())).append("</property>");
		}
		xml.append("<property key=\"name\">").append(URLEncoder.encode(name, "GBK")).append("</property></response></Body></ResourceResp>");
		return new Reply(200).body(xml.toString().getBytes("GBK"), "text/xml; charset=GBK");
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
