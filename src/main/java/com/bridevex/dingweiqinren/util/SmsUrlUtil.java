/*
 * Fetches the shared location for an id over HTTP and reports it to a Handler as one Message. The
 * call blocks the calling thread for up to the 15-second connect and read timeouts. The reply is
 * URL-decoded before it is parsed, and only a reply with both coordinates and no error_code counts
 * as success.
 */
package com.bridevex.dingweiqinren.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.bridevex.framework.utils.ServerAddress;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.URLDecoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 短信链接中的定位信息：按 id 向服务器取得 {name, xcoord, ycoord, vatidTime, address}。
 * 在调用方的工作线程中执行，结果发给 handler：1 成功（obj 为 JSON 字符串），-1 服务器异常，-2 超时，
 * -3 数据格式异常，-4 没有该定位信息。
 */
public class SmsUrlUtil {

	private static final String URL = "http://203.0.113.10/ugc/getParamById?ugcId=";

	public void smsToLocation(Handler handler, Context context, String id) {
		Message msg = new Message();
		try {
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 15000);
			HttpConnectionParams.setSoTimeout(params, 15000);
			// The id is appended to the query string as given, without encoding.
			HttpResponse response = new DefaultHttpClient(params).execute(new HttpGet(ServerAddress.of(URL + id)));
			if (response.getStatusLine().getStatusCode() != 200) {
				msg.what = -1;
			} else {
				// 与 IpiClient.getJson2String2 一样，应答先按 UTF-8 做 URL 解码
				String json = URLDecoder.decode(EntityUtils.toString(response.getEntity(), "UTF-8"), "UTF-8");
				JSONObject jo = new JSONObject(json);
				// An error reply and a reply missing either coordinate both give -4; other fields
				// such as address may be absent on success.
				if (jo.has("error_code") || !jo.has("xcoord") || !jo.has("ycoord")) {
					msg.what = -4;
				} else {
					msg.what = 1;
					msg.obj = json;
				}
			}
		} catch (InterruptedIOException e) {
			// Timeouts are caught first because InterruptedIOException is an IOException; these
			// codes differ from OrderUtil, where -1 means a timeout and -2 a server failure.
			msg.what = -2;
		} catch (IOException e) {
			msg.what = -1;
		} catch (JSONException e) {
			msg.what = -3;
		} catch (IllegalArgumentException e) {
			// id 不能用作 URL，或应答无法 URL 解码
			msg.what = -3;
		}
		handler.sendMessage(msg);
	}
}
