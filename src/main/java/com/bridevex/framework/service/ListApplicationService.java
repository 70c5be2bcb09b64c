/*
 * Requests an application list for the appType extra and broadcasts the parsed apps on the start
 * intent's action, then stops the service. The worker thread posts through ListApplicationReq. On
 * a "200" header result it prints the body, then pull-parses the UTF-8 XML. Each Application
 * element yields an App filled with only AppID and UpdateTime, and the apps are returned under
 * "list". Timeouts map to "100000"; other I/O and XML errors map to "100001".
 */
package com.bridevex.framework.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Xml;

import com.bridevex.framework.HttpResponse;
import com.bridevex.framework.entity.App;
import com.bridevex.framework.fun.ListApplicationReq;
import com.bridevex.framework.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ListApplicationService extends Service {
	/**
	 * 推荐应用
	 */
	public static final int LIST_RECOMMEND_APPLICATION = 0;
	
	/**
	 * 已开通的应用
	 */
	public static final int LIST_OPEN_APPLICATION = 1;
	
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
					String deviceModel = bundle.getString("deviceModel");
					// getInt returns 0 when "appType" is absent, so a missing extra is sent as 0.
					int appType = bundle.getInt("appType");
					Intent i = new Intent(this.intent.getAction());
					Bundle resultBundle = new Bundle();
					ListApplicationReq req = new ListApplicationReq();
					try {
						HttpResponse response = req.doPost(appType,deviceModel, imsi, svn,
								session_id);
						if (response.getHeader() != null) {
							String result = response.getHeader().get("result");
							resultBundle.putString("result", result);
							if (result.equals("200")) {
								byte[] data = response.getData();
								ByteArrayInputStream bais = new ByteArrayInputStream(data);
								/** 得到XmlPullParser解析器 */
								XmlPullParser xmlParser = Xml.newPullParser();
								/** 得到文件数据流 */
								xmlParser.setInput(bais, "utf-8");
								// The whole body is decoded and printed to standard output before
								// parsing; this does not change the parser's input.
								System.out.println(new String(data, "utf-8"));
								int evtType = xmlParser.getEventType();
								ArrayList<App> apps = new ArrayList<App>();
								while (evtType != XmlPullParser.END_DOCUMENT) {
									switch (evtType) {
										case XmlPullParser.START_TAG:// 开始元素事件
											String localName = xmlParser.getName();
											// From an Application start tag, an inner loop pulls
											// events directly until two wanted fields are read,
											// skipping every other child tag.
											if (localName.equals("Application")) {
												App app = new App();
												// size counts matched AppID and UpdateTime tags; the
												// app is added once two matches are seen, e.g. AppID
												// then UpdateTime.
												int size = 0;
												// Read until both AppID and UpdateTime have been seen
												while(evtType != XmlPullParser.END_DOCUMENT){
													evtType = xmlParser.next();
													if(evtType == XmlPullParser.START_TAG){
														localName = xmlParser.getName();
														if (localName.equals("AppID")) {
															app.setAppId(xmlParser.nextText());
															size++;
														} else if (localName.equals("UpdateTime")) {
															// StringUtils.getTime converts the UpdateTime text.
															app.setUpdateTime(StringUtils.getTime(xmlParser.nextText()));
															size++;
														}
													}
													if(size>=2){
														apps.add(app);
														// The break leaves only the inner loop; the outer
														// loop then resumes from wherever the inner loop
														// stopped, so events already consumed are not
														// revisited.
														break;
													}
												}
											}
											break;
										}
										evtType = xmlParser.next();
									}
									// Despite the indentation, this line sits inside the "200"
									// branch; other results carry no "list".
									resultBundle.putParcelableArrayList("list",apps);
								}
							}else{
								// This else pairs with the header null check, so a headerless
								// response is reported as "100001".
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
						// Malformed XML drops the partial list and reports the same code as an I/O
						// failure.
						resultBundle.putString("result", "100001");
						e.printStackTrace();
					}
					// Every caught path reaches this point, so each start produces exactly one
					// broadcast.
					i.putExtras(resultBundle);
					sendBroadcast(i);
					stopSelf();
				}
			}.startThread(intent);
		}
	}
}
