/*
 * Fetches the family-number list from a fixed service and reports the outcome through a Handler.
 * familyHeader builds signed headers from values kept in the app's SharedPreferences, and doPost2
 * sends them and returns either the body stream or the server's result code. getFamilyNumber reads
 * that stream as GBK XML, parses it with SAXHelper, adds a contact name to each entry and passes
 * the list to PublicUtil.syncFamilyNumbers. Outcomes are signalled as handler message 1 (synced),
 * -1 (failure) or -2 (result code "408"), with PublicUtil's changed flag set to match.
 */
package com.bridevex.dingweiqinren.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.bridevex.dingweiqinren.utils.Log;
import com.bridevex.framework.utils.MD5;
import com.bridevex.framework.entity.PhoneInfo;
import com.bridevex.framework.utils.MobileTools;
import com.bridevex.framework.utils.SerialNumberUtils;
import com.bridevex.framework.rt.BASE64Encoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.SAXException;

public class FamilyNumberUtil {


	private static final String url = "http://203.0.113.10:8370/amnys/onGetYs";

	public String getUrl() {
		return url;
	}

	/**
	 * Does blocking network I/O on the calling thread, and results come back only through handler
	 * messages.
	 */
	public void getFamilyNumber(Handler handler, Context context) {
		try {
			Map<String, String> head = familyHeader(context);
			// A null header is only logged. doPost2 then calls putAll on it, and the resulting
			// NullPointerException lands in the generic catch, which sends -1.
			if (head == null) {
				Log.e("header == null");
			}
			Map<String, String> body = new ConcurrentHashMap<String, String>();
			body.put("spid", "300126");
			body.put("serviceid", "SJDHDWTR");
			// doPost2 yields an InputStream of the body when the result is "200", the result-code
			// string otherwise, or null when there is no response.
			Object is = doPost2(head, body);
			Log.e("1is = " + is);
			if (is == null) {
				Log.e("is go 1");
				PublicUtil.setFamilyNumberChanged(-1);
				handler.sendEmptyMessage(-1);
			} else {
				// Result code "408" gets its own message, -2. Any other code string reaches the
				// final else and reports -1.
				if (is instanceof String && ((String) is).equals("408")) {
					Log.e("is go 2");
					handler.sendEmptyMessage(-2);
					PublicUtil.setFamilyNumberChanged(-1);
				} else {

					// Any non-String result is the body stream of a "200" reply. The flag is set
					// to 1 before parsing, and an exception thrown later resets it to -1 in the
					// catch blocks.
					if (!(is instanceof String) || ((String) is).equals("408")) {
						PublicUtil.setFamilyNumberChanged(1);
						InputStream isp = (InputStream) is;
						byte[] temp = new byte[1024];
						int len = 0;
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						while ((len = isp.read(temp)) != -1) {
							bos.write(temp, 0, len);
						}
						byte[] msgBody = bos.toByteArray();
						bos.close();
						isp.close();
						// The body is decoded as GBK and trimmed, then re-encoded as GBK, so the
						// SAX parser gets bytes without leading or trailing whitespace.
						String returnXml = new String(msgBody, "GBK").trim();
						Log.e("隐私结果 ： " + returnXml);

						ByteArrayInputStream bin = new ByteArrayInputStream(
								returnXml.getBytes("GBK"));
						if (bin != null) {
							SAXHelper saxHelper = new SAXHelper();
							List<Map<String, String>> result = saxHelper
									.parseFamilyNumber(bin);
							Log.e("list result = " + result);
							// A null parse result sends no message and leaves the flag at 1.
							if (result != null) {
								List<Map<String,String>> resultF = new ArrayList<Map<String,String>>();
								for (int i = 0; i < result.size(); i++) {
									Map<String, String> member = result.get(i);
									String number = member.get("number"); 
									// Entries with a null or empty number are dropped. The rest
									// get a "name" from PublicUtil.getNameFromNumber, written back
									// into the same parsed map.
									if (number != null && !number.equals("")) {
										String name = PublicUtil.getNameFromNumber(number, context);
										member.put("name", name);
										resultF.add(member);
									} 
								}
								
								Log.e("resultF = " + resultF.toString());
								PublicUtil.syncFamilyNumbers(true, false,
										resultF);
								handler.sendEmptyMessage(1);
							}
						}
					} else {
						Log.e("is go 3");
						PublicUtil.setFamilyNumberChanged(-1);
						handler.sendEmptyMessage(-1);
					}
				}
			}
		} catch (ConnectException ce) {
			PublicUtil.setFamilyNumberChanged(-1);
			handler.sendEmptyMessage(-1);
			Log.e("qinqing ConnectException!" + ce.getMessage());
		} catch (SAXException sax) {
			sax.printStackTrace();
			PublicUtil.setFamilyNumberChanged(-1);
			handler.sendEmptyMessage(-1);
			Log.e("qinqing SAXException!" + sax.getMessage());
		} catch (ConnectTimeoutException e) {
			PublicUtil.setFamilyNumberChanged(-1);
			handler.sendEmptyMessage(-1);
			Log.e("qinqing ConnectTimeoutException!" + e.getMessage());
		} catch (Exception e) {
			PublicUtil.setFamilyNumberChanged(-1);
			handler.sendEmptyMessage(-1);
			e.printStackTrace();
			Log.e("qinqing Exception!" + e.getMessage());
		}
	}

	/**
	 * Returns null unless session id, access token and IMSI are all stored as non-empty strings.
	 * x-dp-imsi is the upper-cased MD5 string of the IMSI, Base64-encoded.
	 */
	private Map<String, String> familyHeader(Context context) {
		Map<String, String> head = null;
		SharedPreferences sp = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		String sessionId = sp.getString("x-session-id", "");
		String accessToken = sp.getString("accessToken", "");
		String userIMSI = sp.getString("userIMSI", "");
		if(userIMSI.equals("")||accessToken.equals("")||sessionId.equals("")){
			head=null;
		}else{
		
		MobileTools tools = new MobileTools(context.getApplicationContext());
		PhoneInfo info = tools.readPhoneInfo();
		String svn = info.getVersion();
		head = new ConcurrentHashMap<String, String>();
		head.put("svn", svn);
		head.put("x-up-bear-type", "WLAN");
		head.put("x-session-id", sessionId);
		BASE64Encoder b64 = new BASE64Encoder();
		// The counter is read once and used both as x-dp-counter and inside the token check, so
		// the two headers always agree.
		String counter = String.valueOf(SerialNumberUtils.getCounter());
		head.put("x-dp-counter", counter);
		head.put("x-dp-imsi", b64.encode(MD5.toMD5(userIMSI.getBytes())
				.toUpperCase().getBytes()));

		// token check: MD5 of token + key + counter, upper-cased and Base64-encoded
		String tkTmp = accessToken + "YOUR_TERM_SECRET_KEY" + counter;
		head.put("x-dp-tkc", b64.encode(MD5.toMD5(tkTmp.getBytes())
				.toUpperCase().getBytes()));
		}

		return head;
	}

	// Returns the response body stream on result "200", otherwise the result code string
	private Object doPost2(Map<String, String> header, Map<String, String> body)
			throws ClientProtocolException, IOException {
		String extendUrl = getUrl();

		// Adds x-up-bear-type (same value familyHeader sets) and x-dp-protocol-version to the
		// caller's map in place.
		header.putAll(getBaseHeader());

		HttpClient httpClient = new DefaultHttpClient();
		// Sets a connection timeout of 40000 ms.
		httpClient.getParams().setParameter(
				"http.connection.timeout",
				40000);
		httpClient.getConnectionManager().closeIdleConnections(30,
				TimeUnit.SECONDS);


		String url2Post = extendUrl;

		if (body != null && !body.isEmpty()) {
			String paramsUrl = "";
			// Builds key=value& pairs with the default-charset URLEncoder, then strips the final
			// '&'. For example, "spid=300126&serviceid=SJDHDWTR", in whatever order the
			// ConcurrentHashMap iterates. Parameters travel in the query string, and the POST
			// carries no entity.
			for (String parameName : body.keySet()) {
				paramsUrl += parameName + "="
						+ URLEncoder.encode(body.get(parameName)) + "&";
			}

			paramsUrl = paramsUrl.substring(0, paramsUrl.length() - 1);

			url2Post = extendUrl + "?" + paramsUrl;
		}
		System.out.println(url2Post);

		HttpPost request = new HttpPost(com.bridevex.framework.utils.ServerAddress.of(url2Post));
		for (String headerName : header.keySet()) {
			System.out.println("req ::: " + headerName);
			request.setHeader(headerName, header.get(headerName));
		}

		HttpResponse resp = httpClient.execute(request);

		if (resp != null) {

			Map<String, String> respHeader = getHeader(resp);

			if (respHeader != null) {

				String retCode = respHeader.get("result");
				Log.e("yinsi result = " + retCode);
				// retCode is never null here because getHeader substitutes "100001". Only "200"
				// hands back the open body stream, which the caller must read and close.
				if (retCode.equals("200")) {
					return resp.getEntity().getContent();
				}
				return retCode;
			}
		}

		return null;
	}

	private Map<String, String> getBaseHeader() {
		Map<String, String> header = new ConcurrentHashMap<String, String>();
		header.put("x-up-bear-type", "WLAN");
		header.put("x-dp-protocol-version", "20121221.1.1");
		return header;
	}

	/**
	 * Copies every response header into a map, where a later header with the same name overwrites
	 * an earlier one. A missing "result" header becomes "100001", so callers always see a code.
	 */
	private Map<String, String> getHeader(HttpResponse resp) {
		Map<String, String> header = new ConcurrentHashMap<String, String>();
		for (Header h : resp.getAllHeaders()) {
			header.put(h.getName(), h.getValue());
			System.out.println("resp ::: " + h.getName() + " -> " + h.getValue());
		}
		String respCode = header.get("result");
		if (respCode == null) {
			header.put("result", "100001");
		}

		return header;
	}

}
