/*
 * Fetches details for a list of App objects passed in the start intent and broadcasts the parsed
 * answer on the start intent's action. The worker thread passes the list to
 * DetailApplicationReq.doGet. When the header result is "200", it pull-parses the UTF-8 XML body
 * into new App objects, one per Application element, and returns them under "list". Network
 * failures map to "100000" (timeout) or "100001", and XML errors map to "100001". getTime converts
 * the UpdateTime text into epoch milliseconds.
 */
package com.bridevex.framework.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Xml;

import com.bridevex.framework.HttpResponse;
import com.bridevex.framework.entity.App;
import com.bridevex.framework.fun.DetailApplicationReq;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DetailApplicationService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent != null) {
			new Thread() {
				private Intent intent;

				public void startThread(Intent intent) {
					this.intent = intent;
					this.setDaemon(true);
					this.start();
				}

				public void run() {
					Bundle bundle = this.intent.getExtras();
					String session_id = bundle.getString("x-session-id", "");
					String svn = bundle.getString("svn", "");
					String imsi = bundle.getString("x-dp-imsi", "");
					// The list is passed to doGet as it is; it is null when the "list" extra is
					// absent.
					ArrayList<App> list = bundle.getParcelableArrayList("list");
					Intent i = new Intent(this.intent.getAction());
					Bundle resultBundle = new Bundle();
					DetailApplicationReq req = new DetailApplicationReq();
					try {
						HttpResponse response = req.doGet(list, imsi, svn,
								session_id);
						// Without a header there is no result to report, so the else branch
						// substitutes "100001".
						if(response.getHeader()!=null){
							String result = response.getHeader().get("result");
							resultBundle.putString("result", result);
							if (result.equals("200")) {
								byte[] data = response.getData();
								ByteArrayInputStream bais = new ByteArrayInputStream(data);
								/** 获得XmlPullParser解析器 */
								XmlPullParser xmlParser = Xml.newPullParser();
								/** 得到文件数据流 */
								xmlParser.setInput(bais, "utf-8");

								// Holds the Application element being filled. It is null between
								// elements, so child tags outside an Application are ignored.
								App app = null;

								int evtType = xmlParser.getEventType();
								ArrayList<App> apps = new ArrayList<App>();
								// Handles one pull event per pass; the event is advanced only by
								// next() at the bottom of the loop.
								while (evtType != XmlPullParser.END_DOCUMENT) {
									switch (evtType) {
									case XmlPullParser.START_TAG:// 开始元素事件
										String localName = xmlParser.getName();
										if (localName.equals("Application")) {
											// A new Application start tag replaces any unfinished
											// app, and that app is dropped because only END_TAG
											// adds to the list.
											app = new App();
										}else if (app != null) {
											if (localName.equals("AppID")) {
												// nextText consumes the text and leaves the parser
												// on this child's END_TAG, which next() then skips.
												// The END_TAG case therefore only ever sees
												// Application and other childless-handled tags.
												app.setAppId(xmlParser.nextText());
											} else if (localName.equals("UpdateTime")) {
												// UpdateTime text is turned into milliseconds by
												// getTime below; text that is not 14 characters long
												// becomes the current time.
												app.setUpdateTime(getTime(xmlParser.nextText()));
											} else if (localName.equals("AppName")) {
												app.setAppName(xmlParser.nextText());
											} else if (localName.equals("AppImageURL")) {
												app.setAppImageURL(xmlParser.nextText());
											} else if (localName.equals("AppSVN")) {
												app.setAppSvn(xmlParser.nextText());
											} else if (localName.equals("AppDownURL")) {
												app.setAppDownURL(xmlParser.nextText());
											} else if (localName.equals("AppPkgName")) {
												app.setAppPkgName(xmlParser.nextText());
											} else if (localName.equals("AppPkgSign")) {
												app.setAppPkgSign(xmlParser.nextText());
											} else if (localName.equals("AppInfo")) {
												app.setAppInfo(xmlParser.nextText());
											}else if(localName.equals("AppTypeId")){
												app.setAppTypeId(xmlParser.nextText());
											}else if(localName.equals("AppTypeName")){
												app.setAppTypeName(xmlParser.nextText());
											}
										}
										break;
									case XmlPullParser.END_TAG:// 结束元素事件
										localName = xmlParser.getName();
										// An app is added only when its closing Application tag is
										// reached, so the list keeps document order.
										if (localName.equals("Application") && app != null) {
											apps.add(app);
											app = null;
										}
										break;
									}
									evtType = xmlParser.next();
								}
								// "list" is set only on a "200" result; every other result leaves
								// it out of the broadcast.
								resultBundle.putParcelableArrayList("list",apps);
							}
						}else{
							resultBundle.putString("result", "100001");
						}

					} catch (ConnectTimeoutException e) {
						resultBundle.putString("result", "100000");
						e.printStackTrace();
					} catch (ClientProtocolException e) {
						resultBundle.putString("result", "100001");
						e.printStackTrace();
					} catch (IOException e) {
						resultBundle.putString("result", "100001");
						e.printStackTrace();
					} catch (XmlPullParserException e) {
						resultBundle.putString("result", "100001");
						e.printStackTrace();
					}
					i.putExtras(resultBundle);
					sendBroadcast(i);
					stopSelf();
				}
			}.startThread(intent);

		}
	}
	
	/**
	 * 根据时间字符串生成long类型
	 * @param str yyyyMMddHHmmss
	 */
	private long getTime(String str) {
		long result = 0;
		// The input is read as yyyyMMddHHmmss only when it is exactly 14 characters; null or any
		// other length yields System.currentTimeMillis().
		if (str != null && str.length() == 14) {
			String year = str.substring(0, 4);
			String month = str.substring(4, 6);
			String day = str.substring(6, 8);
			String hour = str.substring(8, 10);
			String minute = str.substring(10, 12);
			String second = str.substring(12, 14);
			// The Calendar uses the default time zone, so the digits are read as local time.
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.YEAR, Integer.parseInt(year));
			// Calendar months are zero-based, so "01" is stored as 0 and "12" as 11.
			calendar.set(Calendar.MONTH, Integer.parseInt(month) - 1);
			calendar.set(Calendar.DATE, Integer.parseInt(day));
			calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
			calendar.set(Calendar.MINUTE, Integer.parseInt(minute));
			calendar.set(Calendar.SECOND, Integer.parseInt(second));
			result = calendar.getTimeInMillis();
		} else {
			result = System.currentTimeMillis();
		}
		return result;
	}
}
