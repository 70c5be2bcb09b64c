/*
 * Runs a two-step SMS login on background threads: sms asks for a code to be sent to a number, and
 * login exchanges the number and code for a token. Each call stores its endpoint in the url field,
 * which getUrl exposes, then builds the same device header set and posts with the inherited
 * doPost. Results reach the caller only through its Handler. It gets the server's numeric result
 * code with its description, or -1 for no response or a connect timeout, -2 for a ConnectException
 * and -3 for any other failure.
 */
package com.bridevex.dingweiqinren.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bridevex.framework.HttpRequest;
import com.bridevex.framework.HttpResponse;
import com.bridevex.framework.entity.PhoneInfo;
import com.bridevex.framework.rt.BASE64Encoder;
import com.bridevex.framework.utils.MD5;
import com.bridevex.framework.utils.MobileTools;
import com.bridevex.framework.utils.SerialNumberUtils;

import java.net.ConnectException;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.conn.ConnectTimeoutException;

public class LoginUtil extends HttpRequest {

	private static final String url_sms = "http://203.0.113.20:8398/amnyw/ywGetSMSCode";
	private static final String url_login = "http://203.0.113.20:8390/amnaccess/onLoginToken";
	/**
	 * Empty until sms or login runs; each overwrites it before starting its thread, so getUrl
	 * reports whichever was called last.
	 */
	private String url = "";

	@Override
	public String getUrl() {
		return url;
	}

	public void setUrl(String urlCurrent) {
		url = urlCurrent;
	}

	/**
	 * 登录短信
	 * 
	 * @param handler
	 * @param context
	 * @param number
	 */
	public void sms(final Handler handler, final Context context,
			final String number) {
		setUrl(url_sms);
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpResponse re;
				try {
					BASE64Encoder encoder = new BASE64Encoder();
					MobileTools mt = new MobileTools(context.getApplicationContext());
					PhoneInfo phoneInfo = mt.readPhoneInfo();
					String svn = phoneInfo.getVersion();
					Map<String, String> header = new ConcurrentHashMap<String, String>();
					header.put("svn", svn);
					header.put("x-up-bear-type", "WLAN");
					// The device id header is the IMSI hashed with MD5, upper-cased and then
					// Base64-encoded; a null IMSI throws here and is reported as -3.
					header.put("x-dp-imsi", encoder.encode(MD5.toMD5(phoneInfo.getImsi().getBytes()).toUpperCase().getBytes()));
					header.put("spid", "YOUR_SPID");
					header.put("x-serialnum", SerialNumberUtils.getSerialNumber());
					Map<String, String> body = new ConcurrentHashMap<String, String>();
					body.put("msisdn", number);
					re = doPost(header, body);
					
					if (re != null) {
						Message msg = new Message();
						// The result header must be numeric: a missing or non-numeric result makes
						// Integer.valueOf throw, which the general catch turns into -3.
						msg.what = Integer.valueOf(re.getHeader().get("result"));
						msg.obj = re.getBody().get("description");
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(-1);
					}
				} catch (ConnectException e) {
						// These specific catches sit before the general Exception catch so refused
						// connections and timeouts get their own codes instead of -3.
						handler.sendEmptyMessage(-2);
					} catch (ConnectTimeoutException e) {
						handler.sendEmptyMessage(-1);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-3);
				}
			}
		}).start();
	}

	/**
	 * 登陆操作
	 * 
	 * @param handler
	 * @param context
	 * @param number
	 * @param sms
	 */
	public void login(final Handler handler, final Context context,
			final String number, final String sms) {
		setUrl(url_login);
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpResponse re;
				try {

					BASE64Encoder encoder = new BASE64Encoder();
					MobileTools mt = new MobileTools(context.getApplicationContext());
					PhoneInfo phoneInfo = mt.readPhoneInfo();
					String svn = phoneInfo.getVersion();
					Map<String, String> header = new ConcurrentHashMap<String, String>();
					header.put("svn", svn);
					header.put("x-up-bear-type", "WLAN");
					header.put("x-dp-imsi", encoder.encode(MD5.toMD5(phoneInfo.getImsi().getBytes()).toUpperCase().getBytes()));
					header.put("spid", "YOUR_SPID");
					header.put("x-serialnum", SerialNumberUtils.getSerialNumber());
					Map<String, String> body = new ConcurrentHashMap<String, String>();

					body.put("msisdn", number);
					body.put("smscode", sms);

					re = doPost(header, body);
					if (re != null) {
						String result = re.getHeader().get("result");
						// Success is recognized only by the exact string 200; a response with no
						// result header throws here and ends as -3.
						if (result.equals("200")) {
							// 以下儲存token
							SharedPreferences sp = context.getSharedPreferences(
									"login_account", Context.MODE_PRIVATE);
							String token = re.getBody().get("token");
							// The token is saved under sms_token in the login_account preferences,
							// a separate store from the package-named one LocationUtil reads its
							// session id from; commit writes synchronously, so the token is stored
							// before the handler is told 200.
							sp.edit().putString("sms_token", token).commit();
							handler.sendEmptyMessage(Integer.valueOf(re
									.getHeader().get("result")));
									
							//记录登录成功后返回的报文
							Map<String, String> resHeader = re.getHeader();
							Map<String, String> resBody = re.getBody();
							
							System.out.println("--------报文头");
							String headerContent = "";
							// Header entries are logged with their values unmasked and joined as "
							// key:value" pairs for the file log.
							Iterator<Entry<String, String>> iterator = resHeader.entrySet().iterator(); 
							while(iterator.hasNext()) {
								Entry<String, String> entry= iterator.next();
								Log.e(entry.getKey(), entry.getValue());
								headerContent += " " + entry.getKey() + ":" + entry.getValue();
							}
							
							MyLog.writeLogtoFile("登录成功后返回报文", "header", headerContent);

							System.out.println("--------报文体");
							String bodyContent = "";
							iterator = resBody.entrySet().iterator();
							while(iterator.hasNext()) {
								Entry<String, String> entry = iterator.next();
								// 日志中隐藏token
								String value = "token".equals(entry.getKey()) ? "***" : entry.getValue();
								Log.e(entry.getKey(), value);
								bodyContent += " " + entry.getKey() + ":" + value;
							}
							
							MyLog.writeLogtoFile("登录成功后返回报文", "body", bodyContent);
						} else {	
							Message msg = new Message();
							// Non-200 results pass the server's code and description to the
							// handler unchanged.
							msg.what = Integer.valueOf(re.getHeader().get("result"));
							msg.obj = re.getBody().get("description");
							handler.sendMessage(msg);
						}
					} else {
						handler.sendEmptyMessage(-1);
					}
				} catch (ConnectException e) {
					handler.sendEmptyMessage(-2);
				} catch (ConnectTimeoutException e) {
					handler.sendEmptyMessage(-1);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-3);
				}
			}
		}).start();
	}
}
