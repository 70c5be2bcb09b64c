/*
 * Sends order-relation requests to the order gateway on a new background thread for each call, and
 * reports each outcome to the given Handler as a Message code. All five public methods go through
 * request, which differs between them only in the action_code sent and in how a successful reply
 * is mapped. A monthly argument of zero marks an ordering action; any other value marks a status
 * query whose monthly status is reported under that value. The session id is read from the app's
 * SharedPreferences under x-session-id on every call, and an empty string is sent when it is
 * absent.
 */
package com.bridevex.dingweiqinren.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.bridevex.framework.utils.ServerAddress;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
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
 * 订购关系：查询、鉴权、包月订购、单次订购、退订。请求在工作线程中进行，结果发给 handler：
 * <ul>
 * <li>checkOrdered：200 包月，410 未订购，411 单次订购（obj 为订购内容，含 "avaiTime[1]:剩余秒数"）；</li>
 * <li>authOrder：1 包月，410、411 同上；</li>
 * <li>monthOrder、onceOrder、deleteOrder：1 成功；</li>
 * <li>都可能是：408 会话失效，-1 超时，-2 服务器异常，-3 数据异常，-4 服务器的错误说明（obj）。</li>
 * </ul>
 */
public class OrderUtil {

	private static final String URL = "http://203.0.113.1:8084/msp/DWTRTerminalGate";

	public OrderUtil() {
	}

	public void checkOrdered(Handler handler, Context context) {
		// Passing 200 keeps the gateway's monthly status code unchanged in msg.what.
		request(handler, context, "order_check", 200);
	}

	public void authOrder(Handler handler, Context context) {
		// Passing 1 reports a monthly order as 1, while other statuses such as 410 and 411 pass
		// through unchanged.
		request(handler, context, "order_auth", 1);
	}

	public void monthOrder(Handler handler, Context context) {
		request(handler, context, "order_month", 0);
	}

	public void onceOrder(Handler handler, Context context) {
		request(handler, context, "order_once", 0);
	}

	public void deleteOrder(Handler handler, Context context) {
		request(handler, context, "order_delete", 0);
	}

	/**
	 * @param monthly 查询时包月对应的 what；0 表示订购操作，成功为 1
	 */
	private void request(final Handler handler, final Context context, final String action, final int monthly) {
		// Each call starts a new thread and returns at once; the Message is delivered on the
		// handler's own thread, and the Context is used from the worker thread until the request
		// finishes.
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				try {
					SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
					String session = sp.getString("x-session-id", "");
					HttpPost post = new HttpPost(ServerAddress.of(URL + "?action_code=" + action + "&sessionid=" + session));
					// The body is an empty form; all parameters travel in the query string.
					post.setEntity(new UrlEncodedFormEntity(new ArrayList<NameValuePair>(), HTTP.UTF_8));
					HttpClient client = new DefaultHttpClient();
					// Connecting and reading each wait up to 30 seconds before an
					// InterruptedIOException ends the call as -1.
					client.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 30000);
					client.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 30000);
					HttpResponse response = client.execute(post);
					if (response.getStatusLine().getStatusCode() != 200) {
						msg.what = -2;
					} else {
						JSONObject jo = new JSONObject(EntityUtils.toString(response.getEntity(), HTTP.UTF_8));
						if (jo.has("error_code")) {
							// Error code 20002 becomes 408; any other code becomes -4, with
							// error_desc as obj.
							msg.what = jo.getString("error_code").equals("20002") ? 408 : -4;
							msg.obj = jo.optString("error_desc");
						} else if (monthly == 0) {
							msg.what = 1;
						} else {
							String status = jo.getString("order_status");
							// Example for checkOrdered: order_status "200" gives what 200, and
							// "411" gives 411 with order_content as obj. A non-numeric status
							// throws NumberFormatException, and a missing order_status throws
							// JSONException; both end as -3.
							msg.what = status.equals("200") ? monthly : Integer.parseInt(status);
							msg.obj = jo.optString("order_content");
						}
					}
				} catch (InterruptedIOException e) {
					// 连接或读取超时
					msg.what = -1;
				} catch (IOException e) {
					// Reached only for I/O failures other than timeouts, because
					// InterruptedIOException is a subclass and is caught first.
					msg.what = -2;
				} catch (JSONException e) {
					msg.what = -3;
				} catch (NumberFormatException e) {
					msg.what = -3;
				}
				// Every caught outcome still sends exactly one message.
				handler.sendMessage(msg);
			}
		}).start();
	}
}
