/*
 * Wraps the location features: reading locatable contacts from the family-number sync or the local
 * history table, posting GBK XML requests to the location gateway, and polling it for results. A
 * caller first calls locate to submit a number and get back the string parsed from the reply, then
 * passes that id to getLocateResult. That method blocks its thread, polling every five seconds
 * until a final answer arrives or the shared stop flag in Constants is set elsewhere. Both
 * requests carry the session id stored under "x-session-id" in the package-named preferences, and
 * both hand the decoded reply to SAXHelper for parsing. sendRequestVio is a separate path that
 * posts caller-built XML and returns the raw reply text.
 */
package com.bridevex.dingweiqinren.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bridevex.dingweiqinren.Constants;
import com.bridevex.dingweiqinren.db.HistoryDatabase;
import com.bridevex.dingweiqinren.utils.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
* 
* 定位相关的请求处理类
* 
*/
public class LocationUtil {
	
	/**
	 * Map keys used for every member entry returned here, and also the column names read from the
	 * history table.
	 */
	public static final String NAME = "name";
	public static final String NUMBER = "number";

	/**
	 * 获取可定位的家人
	 * @return
	 */
	public List<Map<String, String>> getILocateMembers() {
		// The flag pair (false, true) gives family members; getOtherLocateMembers passes (false,
		// false) to the same call for everyone else, and isFamilyNumber repeats this exact call.
		return PublicUtil.syncFamilyNumbers(false, true, null);
	}

	/**
	 * 获取可定位的非家人
	 * @return
	 */
	public List<Map<String, String>> getOtherLocateMembers() {
		return PublicUtil.syncFamilyNumbers(false, false, null);
	}
	
	/**
	 * 获取历史记录中的可定位号码
	 * @param context 上下文
	 * @return
	 */
	public List<Map<String, String>> getHistoryLocate(Context context) {
		HistoryDatabase hisDb = new HistoryDatabase(context);
		SQLiteDatabase db = hisDb.getReadableDatabase();
		// Rows come newest first because of the _id DESC ordering; _id is fetched only for that
		// ordering and never copied into the maps, so column 0 is the number and column 1 the
		// name.
		Cursor c = db.query("history", new String[]{NUMBER, NAME, "_id"}, null, null, null, null, "_id DESC");
		// An empty table yields null rather than an empty list, so callers must null-check; the
		// cursor and database are still closed before returning.
		if(c == null || c.getCount() <= 0) {
			if(c != null)
				c.close();
			db.close();
			return null;
		}
		
		List<Map<String, String>> list = new ArrayList<Map<String,String>>();
		Map<String, String> map; 
		while(c.moveToNext()) {
			map = new HashMap<String, String>();
			map.put(NUMBER, c.getString(0));
			map.put(NAME, c.getString(1));
			list.add(map);
		}
		
		c.close();
		db.close();

		return list;
	}

	/**
	 * 发送定位请求
	 * @param number 定位号码
	 * @param name 定位人姓名
	 * @param context 上下文
	 * @return 定位请求id
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws InterruptedException
	 */
	public static String locate(String number, String name, Context context) throws IOException,
			ParserConfigurationException, SAXException, InterruptedException {

		StringBuffer sb = new StringBuffer();

		SharedPreferences sharedPreferences = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		// A missing session id becomes an empty string and is still sent, as an empty sessionid
		// property.
		String sessionId = sharedPreferences.getString("x-session-id", "");
		//组织xml发送请求
		sb.append("<?xml version='1.0' encoding='gbk'?>");
		sb.append("<ResourceReq>");
		sb.append("<Header>");
		sb.append("<property key=\"bus_code\">01</property>");
		sb.append("<property key=\"ope_code\">01</property>");
		sb.append("</Header>");
		sb.append("<Body>");
		sb.append("<request>");
		sb.append("<property key=\"sessionid\">" + sessionId + "</property>");
		sb.append("<property key=\"fmobile\"></property>");
		sb.append("<property key=\"mobile\">" + number + "</property>");
		// The name is URL-encoded in GBK before it goes into the XML, so a name such as "Li Lei"
		// is sent as "Li+Lei"; the number is inserted as given.
		sb.append("<property key=\"name\">" + 
				URLEncoder.encode(name, "GBK") + "</property>");
		sb.append("</request>");
		sb.append("</Body>");
		sb.append("</ResourceReq>");

		// 日志中隐藏会话id
		String logXml = sessionId.length() > 0 ? sb.toString().replace(sessionId, "***") : sb.toString();
		// Logs the copy in which the session id is masked as ***; masking is applied only when a
		// session id is stored.
		Log.e(".........  " + logXml);

		// The body actually sent is the unmasked XML, so the gateway receives the real session id.
		byte[] xmlbyte = sb.toString().getBytes();
		URL url = new URL(com.bridevex.framework.utils.ServerAddress.of("http://203.0.113.10:8084/msp/TerminalGate"));
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();//打开链接
		// Twenty-second connect timeout, longer than the eight seconds each poll in
		// getLocateResult gets.
		conn.setConnectTimeout(20000);//设置超时时间
		conn.setDoOutput(true);//设置输入输出流
		conn.setUseCaches(false);//禁止缓存
		conn.setRequestProperty("Content-type", "text/xml;charset=gbk");
		conn.setRequestProperty("Accept-Charset", "gbk");
		conn.setRequestProperty("Charset","gbk");
		conn.setRequestMethod("POST");//设置请求方法
		DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
		outStream.write(xmlbyte);
		Log.e("%%  " + logXml);
		outStream.flush();
		outStream.close();
		Log.e("conn.getResponseCode() = " + conn.getResponseCode());
		// Only HTTP 200 is accepted; any other status throws a RuntimeException, which is not
		// among the declared checked exceptions.
		if (conn.getResponseCode() == 200) {
			InputStream is = conn.getInputStream();
			byte[] temp = new byte[1024];
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int len;
			// The whole reply is collected in 1024-byte chunks before decoding, so a GBK character
			// split across two chunks is still decoded whole.
			while ((len = is.read(temp)) != -1) {
				bos.write(temp, 0, len);
			}
			byte[] msgBody = bos.toByteArray();
			bos.close();
			is.close();
			conn.disconnect();
			String returnXml = new String(msgBody, "GBK").trim();
			Log.e("-- 结果：" + returnXml);

			// The trimmed text is re-encoded as GBK so SAXHelper gets bytes matching the gbk
			// declaration; whatever its getLocateResult returns is passed straight back to the
			// caller.
			ByteArrayInputStream stream = new ByteArrayInputStream(returnXml.getBytes("GBK"));
			SAXHelper saxHelper = new SAXHelper();
			String result = saxHelper.getLocateResult(stream);
			Log.e("-- result：" + result);

			return result;
		} else {
			throw new RuntimeException("请求url失败");
		}
	}

	/**
	 * 向服务器查询定位结果
	 * @param trans 定位请求id
	 * @param context 上下文
	 * @return 定位结果
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws InterruptedException
	 */
	public static Map<String, String> getLocateResult
				(String trans, Context context) throws IOException, ParserConfigurationException, SAXException, InterruptedException {

		SharedPreferences sharedPreferences = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		String sessionId = sharedPreferences.getString("x-session-id", "");

		// Returned as null if the loop exits before any reply is parsed.
		Map<String, String> map = null;
		//定位请求设置停止查询，直至定位结果出现该变量会被设置
		Constants.setStopLocation(false);
		//组织xml发送查询请求
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version='1.0' encoding='gbk'?>");
		sb.append("<ResourceReq>");
		sb.append("<Header>");
		sb.append("<property key=\"bus_code\">01</property>");
		sb.append("<property key=\"ope_code\">02</property>");
		sb.append("</Header>");
		sb.append("<Body>");
		sb.append("<request>");
		sb.append("<property key=\"sessionid\">" + sessionId + "</property>");
		sb.append("<property key=\"trans\">" + trans + "</property>");
		sb.append("</request>");
		sb.append("</Body>");
		sb.append("</ResourceReq>");
		//定位成功时停止
		while (!Constants.STOP_LOCATION) {
			// Each pass opens a new connection with the same XML; the loop re-reads
			// Constants.STOP_LOCATION, so another thread setting it ends polling after the current
			// pass and returns the last parsed map, which may still carry error_code 03.
			byte[] xmlbyte = sb.toString().getBytes();
			URL url = new URL(com.bridevex.framework.utils.ServerAddress.of("http://203.0.113.10:8084/msp/TerminalGate"));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(8000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");

			DataOutputStream outStream = new DataOutputStream(
					conn.getOutputStream());
			outStream.write(xmlbyte);
			outStream.flush();
			outStream.close();

			if (conn.getResponseCode() == 200) {
				InputStream is = conn.getInputStream();

				byte[] temp = new byte[1024];
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				int len;

				while ((len = is.read(temp)) != -1) {
					bos.write(temp, 0, len);
				}

				byte[] msgBody = bos.toByteArray();
				bos.close();
				is.close();

				String returnXml = new String(msgBody, "GBK").trim();
				Log.e("-- 查询定位结果：" + returnXml);

				// Extracts the text from the name property up to the last closing property tag and
				// URL-decodes it as GBK, for logging only; a reply without a name property logs an
				// empty string.
				String str = returnXml.indexOf("key=\"name\">") < 0 ? "" : returnXml.substring(returnXml.indexOf("key=\"name\">"),
						returnXml.lastIndexOf("</property"));
				Log.e("getLocateResult" + URLDecoder.decode(str, "GBK"));
				conn.disconnect();
				
				ByteArrayInputStream stream = new ByteArrayInputStream(returnXml.getBytes("GBK"));
				SAXHelper saxHelper = new SAXHelper();
				map = saxHelper.parseLocateResult(stream);
				//错误码不为03时终止查询
				if(map != null && map.get("error_code") != null && 
						(!map.get("error_code").equals("03"))) {
					// Any error_code other than 03 is final: the shared flag is set so other
					// readers of STOP_LOCATION also see polling as finished.
					Constants.setStopLocation(true);
					return map;
					
				} else {
					// A null map, a missing error_code or code 03 waits five seconds and polls
					// again; an interrupt during the sleep propagates as InterruptedException.
					Thread.sleep(5000L);
				}
			}else {
				// A non-200 status aborts polling with a RuntimeException and leaves the stop flag
				// false.
				throw new RuntimeException("请求url失败");
			}
		}
		
		return map;
	}
	
	
	/**
	 * 判断是否是家人号码
	 * @param number 号码
	 * @return 是家人号码则为true，否则为false
	 */
	public static boolean isFamilyNumber(String number) {
		try {
			// Compares numbers by exact string equality, so a stored number with a country prefix
			// or spaces will not match a plain one. Any exception, including a member map without
			// a number, is swallowed and reported as false.
			List<Map<String, String>> members = PublicUtil.syncFamilyNumbers(false, true, null);
			if(members != null && members.size() > 0) {
				Iterator<Map<String, String>> iterator = members.iterator();
				Map<String, String> map;
				while(iterator.hasNext()) {
					map  = iterator.next();
					if(map.get("number").equals(number)) {
						return true;
					}
				}
			}
		} catch (Exception e) {
		}
		return false;
	}
	
	public static List<Map<String,String>> getBlackAndWhite(){
		return null;
	}
	
	
	/**
	 * 交管定位请求
	 * @param rquestXML 请求报文
	 * @return 服务器返回报文
	 */
	public static String sendRequestVio(String rquestXML) {
			String urlStr = "http://203.0.113.10:8084/msp/TerminalGate";
			String responseXML = null;
			try {				
				StringBuffer response = new StringBuffer();//返回xml字符串
				//请求url
				URL url = new URL(com.bridevex.framework.utils.ServerAddress.of(urlStr));
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(10000);
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				//设置参数
				conn.setRequestProperty("Content-type", "textml");  
				conn.setRequestProperty("Accept-Charset", "gbk");  
				conn.setRequestProperty("contentType", "gbk");  
				conn.setRequestProperty("Charset", "gbk");
				//发送xml组建的字符串
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(),"gbk"));
				writer.write(rquestXML);
				writer.flush();
				writer.close();
				//返回信息
				BufferedReader in = new BufferedReader(new InputStreamReader(
						conn.getInputStream(),"GBK"));						
				String line;
				// readLine strips line endings and each line is re-appended with \n, so a
				// non-empty reply always ends with a newline and any \r\n becomes \n.
				while((line = in.readLine()) != null) {
					response.append(line + "\n");
				}
				in.close();
				responseXML = response.toString();//返回xml字符串
				Log.e("返回888报文："+responseXML);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (ProtocolException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// Every failure above is printed and swallowed, leaving responseXML null, so null is
			// the caller's only sign of failure; no status code is checked before reading.
			return responseXML;
		}
}
