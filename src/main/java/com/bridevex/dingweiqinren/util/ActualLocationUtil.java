/*
 * Sends real-time location requests to a gateway over HTTP POST and polls for their outcome.
 * locate sends action A034 with the session id from the app's private SharedPreferences and the
 * GBK-encoded number and name. It reduces the JSON reply to a transaction id, the raw coordinate
 * reply, or a short status code. getLocateResult sends A035 with that transaction id and repeats
 * the same POST every five seconds until a usable reply arrives or a shared stop flag is set. Both
 * methods reuse one HttpClient and overwrite the url and mPost fields, so one instance should not
 * run both calls at once.
 */
package com.bridevex.dingweiqinren.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bridevex.dingweiqinren.utils.Log;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 即时定位帮助类
 *
 */
public class ActualLocationUtil
{
	/**
	 * Created once in the constructor and reused for every request this instance makes.
	 */
	private HttpClient mClient = null;
	private HttpPost mPost = null;

	/**
	 * Base gateway address; each call appends an action code and its query parameters and stores
	 * the result in url.
	 */
	private String urlx = "http://203.0.113.1:8084/msp/DWTRTerminalGate";
	private String url = "";
	private static final String ACTION_CODE = "action_code";
	private static final String CHILD_MOBILE = "child_mobile";// 手机号
	private static final String NICK_NAME = "nick_name";// 用户名
	private static final String SESSIONID = "sessionid";
	private static final String TRANS = "trans";

	public ActualLocationUtil()
	{
		mClient = new DefaultHttpClient();
		// Both limits are 30000 ms, so a stalled connect or read ends in an IOException instead of
		// blocking indefinitely.
		mClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 30000);
		mClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 30000);
	}

	/**
	 * 即时定位地址
	 * 
	 * @param number
	 * @param name
	 * @return 即时定位事务编号
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws JSONException 
	 */
	public String locate(String number, String name,Context context) throws ClientProtocolException, IOException, JSONException
	{
		// Stays empty when the status is not 200, so callers see "" for HTTP failures.
		String result = "";
		
		SharedPreferences sp=context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE);
		// A missing session gives an empty sessionid value, and the request is still sent.
		String session= sp.getString("x-session-id", "");

		// Only number and name are percent-encoded as GBK; the session and action code go in as
		// they are, and all parameters travel in the query string while the form body stays empty.
		url = urlx + "?" + ACTION_CODE + "=A034" + "&" + SESSIONID + "=" + session + "&" + CHILD_MOBILE + "=" + URLEncoder.encode(number, "GBK") + "&" + NICK_NAME + "="
				+ URLEncoder.encode(name, "GBK");
		mPost = new HttpPost(com.bridevex.framework.utils.ServerAddress.of(url));
		// 会话id不写入日志
		Log.e("请求定位的url  " + url.replace(SESSIONID + "=" + session, SESSIONID + "=***"));
		HttpEntity entity = new UrlEncodedFormEntity(new ArrayList<NameValuePair>(), HTTP.UTF_8);
		mPost.setEntity(entity);
		mPost.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");

		HttpResponse response = mClient.execute(mPost);
		if (response.getStatusLine().getStatusCode() == 200)
		{
			// 请求和响应都成功了
			result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
			Log.e("a034 result  " + result);
			// Parsing comes before the branch checks, so a body that is not JSON throws
			// JSONException to the caller even though the branches only use substring tests.
			JSONObject jo = new JSONObject(result);
			// The tests run on the raw text in priority order, so "trans" anywhere in the body
			// wins over the coordinate and code checks.
			if (result.contains(TRANS))
			{
				// 返回事务id
				result = jo.getString(TRANS);
			}else if (result.contains("\"x\"")&&result.contains("\"y\"")) {
				// A reply carrying quoted "x" and "y" keys is returned whole, so the caller
				// receives the full JSON text.
				result = result;
			}
			else if (result.contains("20009") || result.contains("20008"))
			{
				 // Either code appearing anywhere in the text maps to "02"; "20002" maps to "408",
				 // and any other reply becomes "".
				 result = "02";
			}
			else if (result.contains("20002"))
			{
				 result = "408";
			}else {
				result = "";
			}
		}
		else
		{
			// A non-200 status is only logged; the method still returns the empty result.
			Log.e("a034 result error  :  " + response.getStatusLine().getStatusCode());
		}
		return result;
	}

	/**
	 * 轮询结果 每隔5秒请求一次结果 直到得到结果或定位被停止
	 * 
	 * @param trans
	 * @return 即时定位xy 坐标
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws JSONException
	 * @throws InterruptedException
	 */
	public String getLocateResult(String trans,Context context) throws ClientProtocolException, IOException, JSONException,
			InterruptedException
	{
		SharedPreferences sp=context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE);
		String session= sp.getString("x-session-id", "");
		
		// The transaction id is appended without URL encoding.
		url = urlx + "?" + ACTION_CODE + "=A035" + "&" + SESSIONID + "=" + session + "&" + TRANS + "=" + trans;
		mPost = new HttpPost(com.bridevex.framework.utils.ServerAddress.of(url));
		HttpEntity entity = new UrlEncodedFormEntity(new ArrayList<NameValuePair>(), HTTP.UTF_8);
		mPost.setEntity(entity);
		mPost.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
		// Clearing the flag first keeps a stop left over from an earlier poll from ending this one
		// at once; another thread ends the loop by setting it to true.
		com.bridevex.dingweiqinren.Constants.setStopLocation(false);
		while (!com.bridevex.dingweiqinren.Constants.STOP_LOCATION)
		{
			android.util.Log.e("正在请求定位", "---------");
			HttpResponse response = mClient.execute(mPost);
			if (response.getStatusLine().getStatusCode() == 200)
			{
				// 请求和响应都成功了
				String result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
				Log.e("a035 result  " + result);
				// A body containing "20107" is treated as not ready and polling continues; any
				// other 200 body is returned raw.
				if (result != null && !result.contains("20107"))
				{
					com.bridevex.dingweiqinren.Constants.setStopLocation(false);
					return result;
				}
			}
			else
			{
				Log.e("a035 result error  :  " + response.getStatusLine().getStatusCode());
			}
			// The wait also follows non-200 statuses; an IOException from execute or an interrupt
			// during the sleep leaves the loop by propagating.
			Thread.sleep(5 * 1000);//5s
		}
		android.util.Log.e("已停止请求定位", "---------");
		// null is returned only when the stop flag was seen set.
		return null;
	}

}
