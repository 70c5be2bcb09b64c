/*
 * Sends scheduled-location requests to the gateway and reports every outcome to a Handler instead
 * of returning or throwing. clockLocate sends action A04 with caller-supplied schedule data, and
 * clockSync sends A024 and flattens the returned timing_locations into one string. Both read the
 * session id from the app's private preferences, POST an empty form body, and map results onto
 * message codes. The codes are: 2 with the payload in obj on success, -4 with error_desc text, 408
 * for "20002", -5 for "20009" or "20008", -2 for non-200 or timeout or protocol errors, -1 for
 * refused connections, and -3 otherwise. Both methods share one client and overwrite the url and
 * mPost fields.
 */
package com.bridevex.dingweiqinren.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.bridevex.dingweiqinren.utils.Log;

import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设置定时定位
 *
 */
public class ClockLocateUtil
{
	private HttpClient mClient = null;
	private HttpPost mPost = null;
	private String urlx = "http://203.0.113.1:8084/msp/DWTRTerminalGate";
	private String url = "";
	private static final String ACTION_CODE = "action_code";
	private static final String CHILD_MOBILE = "child_mobile";// 手机号
	private static final String SESSIONID = "sessionid";

	/**
	 * No timeouts are set here; each method sets 30-second connect and read limits before
	 * executing.
	 */
	public ClockLocateUtil()
	{
		mClient = new DefaultHttpClient();
	}

	public void clockLocate(Handler handler, String number,String data,Context context)
	{
		// An empty value becomes "&data=" so the parameter is sent empty. A non-empty value is
		// appended verbatim after the number and so must carry its own separator and name. A null
		// value throws NullPointerException to the caller before the try is entered.
		if(data.equals("")){
			data = "&data=";
		}
		String result = "";
		
		SharedPreferences sp=context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE);
		String session= sp.getString("x-session-id", "");
		
		try
		{
			//A04  设置定时定位
			url = urlx + "?" + ACTION_CODE + "=A04" + "&" + SESSIONID + "=" + session + "&" + CHILD_MOBILE + "=" + number + data;
			// 会话id不写入日志
			Log.e("clock set url= " + url.replace(SESSIONID + "=" + session, SESSIONID + "=***"));
			HttpEntity entity = new UrlEncodedFormEntity(new ArrayList<NameValuePair>(), HTTP.UTF_8);
			mPost = new HttpPost(com.bridevex.framework.utils.ServerAddress.of(url));
			mPost.setEntity(entity);
			mPost.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");

			mClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 30000);
			mClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 30000);

			HttpResponse response = mClient.execute(mPost);
			if (response.getStatusLine().getStatusCode() == 200)
			{
				// 请求和响应都成功了
				result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
				// The message object is used only on the -4 and success paths; the other codes go
				// out as empty messages.
				Message msg = new Message();
				Log.e("clockLocate result  " + result);
				// A body that is not JSON throws here and is caught by the final catch, which
				// sends -3.
				JSONObject jo = new JSONObject(result);
				// Any occurrence of "error_desc" marks the reply as an error; the codes are then
				// matched as substrings in the order shown.
				if (result.contains("error_desc"))
				{
					if (result.contains("20002"))
					{
						handler.sendEmptyMessage(408);
					}else if (result.contains("20009") || result.contains("20008"))
					{
						handler.sendEmptyMessage(-5);
					}else
					{
						msg.what = -4;
						msg.obj = jo.getString("error_desc");
						handler.sendMessage(msg);
					}
				}
				else
				{
					msg.what = 2;
					msg.obj = result;
					handler.sendMessage(msg);
				}

			}
			else
			{
				Log.e("his result error  :  " + response.getStatusLine().getStatusCode());
				handler.sendEmptyMessage(-2);
			}
		}
		catch (ConnectException ce)
		{
			handler.sendEmptyMessage(-1);
			ce.printStackTrace();
		}
		catch (ConnectTimeoutException cte)
		{
			handler.sendEmptyMessage(-2);
			cte.printStackTrace();
		}
		catch (ClientProtocolException cpe)
		{
			handler.sendEmptyMessage(-2);
			cpe.printStackTrace();
		}
		catch (IOException ie)
		{
			handler.sendEmptyMessage(-3);
			ie.printStackTrace();
		}
		catch (Exception e)
		{
			// Everything else, including JSON and cast errors, also yields -3 but prints no stack
			// trace.
			handler.sendEmptyMessage(-3);
		}
	}

	public void clockSync(Handler handler, String number,Context context)
	{
		String result = "";
		
		SharedPreferences sp=context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE);
		String session= sp.getString("x-session-id", "");
		
		try
		{
			//A024  同步定时定位信息
			url = urlx + "?" + ACTION_CODE + "=A024" + "&" + SESSIONID  + "=" + session +  "&" + CHILD_MOBILE + "=" + number;

			HttpEntity entity = new UrlEncodedFormEntity(new ArrayList<NameValuePair>(), HTTP.UTF_8);
			mPost = new HttpPost(com.bridevex.framework.utils.ServerAddress.of(url));
			mPost.setEntity(entity);
			mPost.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");

			mClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 30000);
			mClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 30000);

			HttpResponse response = mClient.execute(mPost);
			if (response.getStatusLine().getStatusCode() == 200)
			{
				// 请求和响应都成功了
				result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
				Log.e("clockSync result  " + result);
				Message msg = new Message();
				JSONObject jo = new JSONObject(result);
				if (result.contains("error_desc"))
				{
					if (result.contains("20002"))
					{
						handler.sendEmptyMessage(408);
					}else if (result.contains("20009") || result.contains("20008"))
					{
						handler.sendEmptyMessage(-5);
					}else
					{
						msg.what = -4;
						msg.obj = jo.getString("error_desc");
						handler.sendMessage(msg);
					}
				}
				else
				{
					// A missing key or a value that is not a JSONArray throws and ends in -3.
					JSONArray jsonArray = (JSONArray) jo.get("timing_locations");
					StringBuilder builder = new StringBuilder();
					JSONObject o;
					// For example, [{"time":"08:00","week":"1,2"},{"time":"18:30","week":"5"}]
					// becomes "08:00*1,2;18:30*5;" with a trailing semicolon, and an empty array
					// yields "".
					for (int i = 0; i < jsonArray.length(); i++)
					{
						o = (JSONObject) (jsonArray.get(i));

						builder.append(o.get("time"));
						builder.append("*");
						builder.append(o.get("week"));
						builder.append(";");
					}
					msg.what = 2;
					msg.obj = builder.toString();
					handler.sendMessage(msg);
				}

			}
			else
			{
				Log.e("his result error  :  " + response.getStatusLine().getStatusCode());
				handler.sendEmptyMessage(-2);
			}
		}
		catch (ConnectException ce)
		{
			handler.sendEmptyMessage(-1);
			ce.printStackTrace();
		}
		catch (ConnectTimeoutException cte)
		{
			handler.sendEmptyMessage(-2);
			cte.printStackTrace();
		}
		catch (ClientProtocolException cpe)
		{
			handler.sendEmptyMessage(-2);
			cpe.printStackTrace();
		}
		catch (IOException ie)
		{
			handler.sendEmptyMessage(-3);
			ie.printStackTrace();
		}
		catch (Exception e)
		{
			handler.sendEmptyMessage(-3);
		}
	}
}
