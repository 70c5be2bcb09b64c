/*
 * Turns XML replies from the server into Java collections with SAX handlers: a list of maps, one
 * per member element, and a key-to-text map built from property elements. Every public method
 * passes its stream through parse, which reads the whole stream into memory, picks the character
 * set from the XML declaration and feeds the parser characters. Both handlers therefore see
 * decoded text whatever encodings the parser itself supports. The stream is read to its end but
 * not closed here.
 */
package com.bridevex.dingweiqinren.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析服务器返回的 XML：亲情号码列表（members/member）与定位网关的应答（property key=...）。
 */
public class SAXHelper {

	/**
	 * 解析亲情号码列表，每个 member 的子元素（number、business_type、src_id、direction）存为一个 Map
	 */
	public List<Map<String, String>> parseFamilyNumber(InputStream is)
			throws SAXException, ParserConfigurationException, IOException {
		// Filled by the handler during parsing and returned only after parse finishes, so a parse
		// error returns nothing.
		final List<Map<String, String>> members = new ArrayList<Map<String, String>>();
		parse(is, new DefaultHandler() {
			private Map<String, String> member;
			private String element;
			private final StringBuilder text = new StringBuilder();

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) {
				// A nested member starts over and discards the unfinished one; elements outside
				// any member are ignored.
				if (qName.equals("member")) {
					member = new HashMap<String, String>();
				} else if (member != null) {
					// Only the latest child start is remembered, so when children are nested, only
					// the innermost one is stored.
					element = qName;
					text.setLength(0);
				}
			}

			@Override
			public void characters(char[] ch, int start, int length) {
				// SAX may split one text node across several calls, so the pieces are appended
				// until the element ends.
				text.append(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String qName) {
				if (qName.equals("member")) {
					members.add(member);
					member = null;
				} else if (member != null && qName.equals(element)) {
					// Example: <member><number> 138 </number><direction>1</direction></member>
					// gives {number=138, direction=1}; a repeated child name keeps the last value.
					member.put(element, text.toString().trim());
					element = null;
				}
			}
		});
		return members;
	}

	/**
	 * 定位请求的应答：事务编号（trans），没有时返回 "00"
	 */
	public String getLocateResult(InputStream is) throws SAXException, ParserConfigurationException, IOException {
		String trans = properties(is).get("trans");
		// Example: <property key="trans">A1</property> gives "A1"; a missing or empty trans,
		// including one of only spaces, gives "00".
		return trans == null || trans.equals("") ? "00" : trans;
	}

	/**
	 * 定位结果查询的应答：error_code、x、y、location
	 */
	public Map<String, String> parseLocateResult(InputStream is)
			throws SAXException, ParserConfigurationException, IOException {
		Map<String, String> all = properties(is);
		Map<String, String> result = new HashMap<String, String>();
		// Only these four keys are copied; a key missing from the reply is absent from the map,
		// not mapped to null.
		for (String key : new String[] {"error_code", "x", "y", "location"}) {
			if (all.containsKey(key)) {
				result.put(key, all.get(key));
			}
		}
		return result;
	}

	/** 所有 property 元素：key 属性 -> 文本 */
	private Map<String, String> properties(InputStream is) throws SAXException, ParserConfigurationException, IOException {
		final Map<String, String> properties = new HashMap<String, String>();
		parse(is, new DefaultHandler() {
			private String key;
			private final StringBuilder text = new StringBuilder();

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) {
				if (qName.equals("property")) {
					// A property without a key attribute leaves key null, and its text is dropped
					// at the end tag.
					key = attributes.getValue("key");
					text.setLength(0);
				}
			}

			@Override
			public void characters(char[] ch, int start, int length) {
				text.append(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String qName) {
				if (qName.equals("property") && key != null) {
					// Repeated keys overwrite, so the last property with a given key wins.
					properties.put(key, text.toString().trim());
					key = null;
				}
			}
		});
		return properties;
	}

	/**
	 * 按 XML 声明中的编码（如 GBK，缺省 UTF-8）把字节读成字符再解析：解析器各自支持的编码不同，
	 * 读成字符后就不再依赖它们
	 */
	private void parse(InputStream is, DefaultHandler handler) throws SAXException, ParserConfigurationException, IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		// The whole reply is buffered because the encoding must be known before any character is
		// decoded.
		for (int len; (len = is.read(buffer)) != -1;) {
			bytes.write(buffer, 0, len);
		}
		byte[] data = bytes.toByteArray();
		// ISO-8859-1 maps each byte to one char, so the ASCII declaration can be matched before
		// the real charset is known. Example: <?xml version="1.0" encoding="GBK"?> selects GBK,
		// and no declaration selects UTF-8.
		Matcher declared = Pattern.compile("^\\s*<\\?xml[^>]*encoding=[\"']([\\w.-]+)").matcher(new String(data, "ISO-8859-1"));
		String charset = declared.find() ? declared.group(1) : "UTF-8";
		// Given a Reader, the parser works on characters that are already decoded; an unknown
		// charset name makes InputStreamReader throw UnsupportedEncodingException, which is an
		// IOException.
		SAXParserFactory.newInstance().newSAXParser().parse(
				new InputSource(new InputStreamReader(new ByteArrayInputStream(data), charset)), handler);
	}
}
