/*
 * Static helpers that call a gateway with Apache HttpClient and return the response body as a
 * string. Each call builds a new client with a 15-second connection timeout. The one-argument POST
 * returns an empty string on any failure. The Context overload and the GET variant replace
 * failures with small error JSON strings: 999 for 404, 997 for any other non-200 status, 998 for
 * an exception.
 */
package com.bridevex.dingweiqinren.util;

import android.content.Context;
import android.util.Log;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class IpiClient {
	/**
	 * Public and non-final, so it can be reassigned; both POST methods read it at call time.
	 */
	public static  String URL = "http://203.0.113.20:8084/msp/DWTRTerminalGate";
	

	public IpiClient() {
	}

	/**
	 * Form-encodes params as UTF-8 and posts them. Returns the body only for status 200;
	 * exceptions are swallowed after a stack trace.
	 */
	public static String getJson2String(List<NameValuePair> params) {
		String result = "";
		HttpPost post = new HttpPost(com.bridevex.framework.utils.ServerAddress.of(URL));
		HttpParams httpParameters = new BasicHttpParams();
		try {
			int timeoutConnection = 15000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);

			HttpClient client = new DefaultHttpClient(httpParameters);

			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = client.execute(post);
			System.out.println("请求报文："
					+ post.getRequestLine().toString());
			// Reads the form entity back to print the request body, which works after execute
			// because UrlEncodedFormEntity is repeatable.
			System.out.println(EntityUtils.toString(post.getEntity()));
			Log.e("数据连接返回的状态代码", response.getStatusLine().getStatusCode()
					+ "");

			if (response.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(response.getEntity());
				Log.e("=====接口返回的JSON字符串=====", result);
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return result;
	}

	public static String getJson2String(List<NameValuePair> params,
			Context context) {
		String json = "";
		HttpPost post = new HttpPost(com.bridevex.framework.utils.ServerAddress.of(URL));
		HttpParams httpParameters = new BasicHttpParams();
		try {
			int timeoutConnection = 15000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);

			HttpClient client = new DefaultHttpClient(httpParameters);

			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = client.execute(post);
			System.out.println("请求报文："
					+ post.getRequestLine().toString());
			System.out.println(EntityUtils.toString(post.getEntity()));
			Log.e("数据连接返回的状态代码", response.getStatusLine().getStatusCode()
					+ "");

			if (response.getStatusLine().getStatusCode() == 200) {
				json = EntityUtils.toString(response.getEntity());
				Log.e("=====接口返回的JSON字符串=====", json);
			} else if (response.getStatusLine().getStatusCode() == 404) {
				json = "{\'error_code\':\'999\',\'error_desc\':\'服务器暂无响应\'}";

			} else {
				json = "{\'error_code\':\'997\',\'error_desc\':\'服务器暂无响应\'}";
			}

			// Runs on every outcome, including the error JSON built above. When
			// CheckJsonStatus.checkSessionStatus returns false, the current time as yyyy-MM-dd
			// HH:mm:ss is written through MyLog.
			if (!CheckJsonStatus.checkSessionStatus(json)) {
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date sessionTime = new Date();
				String invalidTime = formatter.format(sessionTime);

				MyLog.writeLogtoFile("session失效时间", "sessionid", invalidTime);
			}

		} catch (Exception e) {
			e.printStackTrace();
			// An exception anywhere, including in the session check, replaces json with code 998
			// even if a body was already read.
			json = "{\'error_code\':\'998\',\'error_desc\':\'网络异常\'}";
		}
		return json;
	}

	
	   /**
	    * Sends a GET to the given URL rather than the fixed gateway, then URL-decodes the body as
	    * UTF-8, so '+' becomes a space. A malformed percent escape throws and is reported as 998.
	    */
	   public static String getJson2String2(String url) {
			String json = "";
			HttpGet get = new HttpGet(com.bridevex.framework.utils.ServerAddress.of(url));
			HttpParams httpParameters = new BasicHttpParams();
			try {
				int timeoutConnection = 15000;
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);

				HttpClient client = new DefaultHttpClient(httpParameters);

				HttpResponse response = client.execute(get);
				Log.e("数据连接返回的状态代码", response.getStatusLine().getStatusCode()
						+ "");

				if (response.getStatusLine().getStatusCode() == 200) {
					json = EntityUtils.toString(response.getEntity());
					json = URLDecoder.decode(json, "UTF-8");
					Log.e("=====接口返回的JSON字符串=====", json);
				} else if (response.getStatusLine().getStatusCode() == 404) {
					json = "{\'error_code\':\'999\',\'error_desc\':\'服务器暂无响应\'}";

				} else {
					json = "{\'error_code\':\'997\',\'error_desc\':\'服务器暂无响应\'}";
				}

			} catch (Exception e) {
				e.printStackTrace();
				json = "{\'error_code\':\'998\',\'error_desc\':\'网络异常\'}";
		}
		return json;
	}

}
