/*
 * Polls a server every ten minutes for activity messages and posts a status-bar notification when
 * any come back. Each start with a non-null intent launches a daemon thread. The thread reads
 * session, version, subscriber and device values from the intent extras, posts a QueryMessageReq,
 * and parses the XML body into Message objects. The loop runs until onDestroy sets the shared stop
 * flag. The flag is checked only at the top of each iteration, so a sleeping thread finishes its
 * current wait before it exits.
 */
package com.bridevex.framework.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Xml;

import com.bridevex.framework.HttpResponse;
import com.bridevex.framework.activity.MessageActivity;
import com.bridevex.framework.entity.Message;
import com.bridevex.framework.fun.QueryMessageReq;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MessageService extends Service {
	
	/**
	 * Shared by onDestroy and every polling thread started in onStart; once it is true, each
	 * thread leaves its loop at its next check, and nothing resets it.
	 */
	private boolean stop = false;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound and only runs through start requests.
		return null;
	}
	
	
	public void onDestroy()
	{
		super.onDestroy();
		stop = true;
	}
	
	/**
	 * Every call with an intent starts its own thread, so repeated starts give parallel polling
	 * loops that share one stop flag.
	 */
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent != null) {
			new Thread() {
				private Intent intent;

				// The intent is stored before start() so that run() sees it; as a daemon thread it
				// does not keep the process alive on its own.
				public void startThread(Intent intent) {
					this.intent = intent;
					setDaemon(true);
					start();
				}

				public void run() {
					Bundle bundle = intent.getExtras();
					// Session, svn and imsi default to empty strings, deviceModel has no default
					// and may be null, and a missing icon extra reads as 0.
					String sessionId = bundle.getString("x-session-id", "");
					String svn = bundle.getString("svn", "");
					String imsi = bundle.getString("x-dp-imsi", "");
					String device = bundle.getString("deviceModel");
					int iconId = bundle.getInt("notificationIconId");

					while (!stop) {
						QueryMessageReq req = new QueryMessageReq();
						HttpResponse hrp;
						try {
							hrp = req.doPost(device, imsi, svn, sessionId);
							if (hrp.getHeader() != null) {
								String result = hrp.getHeader().get("result");
								// Only a "200" result header leads to parsing; any other code, or
								// a missing header, just waits for the next cycle.
								if (result.equals("200")) {

									ByteArrayInputStream is = new ByteArrayInputStream(
										hrp.getData());
									XmlPullParser xml = Xml.newPullParser();
									xml.setInput(is, "utf-8");
									System.out.println(new String(hrp.getData(), "utf-8"));
									int eventType = xml.getEventType();
									String name = null;
									ArrayList<Message> list = new ArrayList<Message>();
									while (eventType != XmlPullParser.END_DOCUMENT) {
										switch (eventType) {
										case XmlPullParser.START_TAG:
											name = xml.getName();
											// For each Message start tag, the inner loop scans
											// forward and stops at the third recognised field
											// (MsgID, MsgContent or UpdateTime). Occurrences are
											// counted, not distinct names, so MsgID, MsgID,
											// MsgContent also reaches 3 without any UpdateTime. A
											// Message with fewer fields is not added.
											if (name.equals("Message")) {
												Message msg = new Message();
												eventType = xml.next();
												int fieldCount = 0;
												while (eventType != XmlPullParser.END_DOCUMENT) {
													if (eventType == XmlPullParser.START_TAG) {
														name = xml.getName();
														if (name.equals("MsgID")) {
															msg.setMsgId(xml.nextText());
															fieldCount++;
														}
														else if (name.equals("MsgContent")) {
															msg.setMsgContent(xml.nextText());
															fieldCount++;
														}
														else if (name.equals("UpdateTime")) {
															msg.setUpdateTime(getTime(xml.nextText()));
															fieldCount++;
														}
													}
													// Checked after every event, so the message is added
													// as soon as the third field has been read.
													if (fieldCount >= 3) {
														list.add(msg);
														break;
													}
													eventType = xml.next();
												}
											}
											break;
										case XmlPullParser.END_TAG:
											break;
										}
										// After an inner break the parser sits on the last field's
										// end tag, and this call moves the outer scan past it to
										// the next Message.
										eventType = xml.next();
									}
									// 当没有活动信息的时候，不通知
									if(list.isEmpty()){
										
									}
									else{
										// Reached only when at least one complete message was
										// parsed.
										NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);  
										// 定义一个notification
										Intent msgintent = new Intent(MessageService.this,MessageActivity.class);
										Bundle b = new Bundle();
										b.putParcelableArrayList("list", list);
										msgintent.putExtras(b);
										
										// Request code 0 with FLAG_UPDATE_CURRENT reuses the same
										// PendingIntent each cycle and replaces its extras with
										// the newest list.
										PendingIntent pIntent = PendingIntent.getActivity(MessageService.this, 0, msgintent, PendingIntent.FLAG_UPDATE_CURRENT);
										Notification notification = new Notification(
												iconId, "活动消息", System.currentTimeMillis());
										notification.setLatestEventInfo(
												getApplicationContext(), 
												"活动消息", 
												"您当前有"+list.size()+"条活动消息，点击查看！", 
												pIntent);
										// The notification clears itself when tapped and plays the
										// default sound.
										notification.flags |= Notification.FLAG_AUTO_CANCEL;
										notification.defaults |= Notification.DEFAULT_SOUND;
										// Using the fixed id 0 makes each new notification replace
										// the previous one rather than stack.
										nm.notify(0, notification);
									}
									
								}
							}
						} catch (ConnectTimeoutException e) {
						} catch (ClientProtocolException e) {
						} catch (IOException e) {
						} catch (XmlPullParserException e) {
						}
						
						// Reached on every path, including after a caught network or parse
						// exception, so a failure also waits the full interval before the next
						// try.
						try {
							// 10分钟获取一次
							sleep(600000);
						} catch (InterruptedException e) {
						}
	
					}
	
				}
			}.startThread(intent);
		}
		
	}
	
	/**
	 * Converts a 14-character yyyyMMddHHmmss string to epoch milliseconds in the device's default
	 * time zone. Null or any other length falls back to the current time. The millisecond field is
	 * never set, so it keeps the value Calendar.getInstance took from the current moment.
	 */
	private long getTime(String str){
		long time;
		if(str!=null && str.length()==14)
		{
			String year = str.substring(0, 4);
			String month = str.substring(4, 6);
			String day = str.substring(6, 8);
			String hour = str.substring(8, 10);
			String minute = str.substring(10, 12);
			String second = str.substring(12, 14);
			
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, Integer.parseInt(year));
			// Calendar months are zero-based, so "01" becomes 0.
			cal.set(Calendar.MONTH, Integer.parseInt(month)-1);
			cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
			cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
			cal.set(Calendar.MINUTE, Integer.parseInt(minute));
			cal.set(Calendar.SECOND, Integer.parseInt(second));
 			time = cal.getTimeInMillis();
		}
		else{
			time = System.currentTimeMillis();
		}
		
		return time;
	}

}
