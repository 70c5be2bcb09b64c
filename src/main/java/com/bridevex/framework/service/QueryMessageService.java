/*
 * Fetches activity messages once per start and reports them by broadcast instead of a
 * notification. Each start launches a daemon thread that posts a QueryMessageReq and parses
 * Message entries as MessageService does. The reply intent reuses the incoming action and carries
 * a "result" code, plus a "list" extra of parsed messages on "200". After broadcasting, the thread
 * stops the service.
 */
package com.bridevex.framework.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Xml;

import com.bridevex.framework.HttpResponse;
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

/**
 * 拉取活动消息
 * 
 * @Filename: QueryMessageService.java
 */
public class QueryMessageService extends Service {

    /**
     * Empty public no-argument constructor, through which Android instantiates the service.
     */
    public QueryMessageService(){

    }

    @Override
    public IBinder onBind(Intent intent) {
	return null;
    }

    public void onStart(Intent intent, int startId) {
	super.onStart(intent, startId);
	if (intent != null) {
	    new Thread() {
		private Intent intent;

		public void startThread(Intent intent) {
		    this.intent = intent;
		    setDaemon(true);
		    start();
		}

		public void run() {

		    Bundle bundle = intent.getExtras();
		    String sessionId = bundle
			    .getString("x-session-id", "");
		    String svn = bundle.getString("svn", "");
		    String imsi = bundle.getString("x-dp-imsi", "");
		    String device = bundle.getString("deviceModel");
		    // The reply has only an action and no component, so any receiver registered for the
		    // incoming action gets it.
		    Intent result = new Intent(intent.getAction());
		    Bundle data = new Bundle();
		    QueryMessageReq req = new QueryMessageReq();
		    HttpResponse hrp;
		    try {
			hrp = req.doPost(device, imsi, svn, sessionId);
			if (hrp.getHeader() != null) {
			    String resCode = hrp.getHeader().get(
				    "result");
			    // The server's code is passed through as is. Local failures set "100000" for a
			    // connect timeout and "100001" for other I/O, protocol or parse errors or a
			    // missing header.
			    data.putString("result", resCode);
			    if (resCode.equals("200")) {

				ByteArrayInputStream is = new ByteArrayInputStream(
					hrp.getData());
				XmlPullParser xml = Xml.newPullParser();
				xml.setInput(is, "utf-8");
				System.out.println(new String(hrp.getData(),
					"utf-8"));
				int eventType = xml.getEventType();
				String name = null;
				ArrayList<Message> list = new ArrayList<Message>();
				// Same scan as in MessageService: a Message counts as complete after three
				// recognised field tags, repeats included.
				while (eventType != XmlPullParser.END_DOCUMENT) {
				    switch (eventType) {
				    case XmlPullParser.START_TAG:
					name = xml.getName();
					if (name.equals("Message")) {
					    Message msg = new Message();
					    eventType = xml.next();
					    int fieldCount = 0;
					    while (eventType != XmlPullParser.END_DOCUMENT) {
						if (eventType == XmlPullParser.START_TAG) {
						    name = xml.getName();
						    if (name.equals("MsgID")) {
							msg.setMsgId(xml
								.nextText());
							fieldCount++;
						    } else if (name
							    .equals("MsgContent")) {
							msg.setMsgContent(xml
								.nextText());
							fieldCount++;
						    } else if (name
							    .equals("UpdateTime")) {
							msg.setUpdateTime(getTime(xml
								.nextText()));
							fieldCount++;
						    }
						}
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
				    eventType = xml.next();
				}
				// Set only on "200", and it is an empty list when no Message was complete.
				data.putParcelableArrayList("list", list);
			    }
			} else {
			    data.putString("result", "100001");
			}
		    } catch (ConnectTimeoutException e) {
			data.putString("result", "100000");
			e.printStackTrace();
		    } catch (ClientProtocolException e) {
			data.putString("result", "100001");
			e.printStackTrace();
		    } catch (IOException e) {
			data.putString("result", "100001");
			e.printStackTrace();
		    } catch (XmlPullParserException e) {
			data.putString("result", "100001");
			e.printStackTrace();
		    }

		    // Runs on every path, including after caught exceptions, so each start produces
		    // exactly one broadcast.
		    result.putExtras(data);
		    sendBroadcast(result);
		    // Called without a start id, so each thread stops the whole service once it has
		    // broadcast.
		    QueryMessageService.this.stopSelf();
		}
	    }.startThread(intent);
	}
    }

    /**
     * Same conversion as MessageService.getTime: zero-based month, current time for null or
     * wrong-length input.
     */
    private long getTime(String str) {
	long time;
	if (str != null && str.length() == 14) {
	    String year = str.substring(0, 4);
	    String month = str.substring(4, 6);
	    String day = str.substring(6, 8);
	    String hour = str.substring(8, 10);
	    String minute = str.substring(10, 12);
	    String second = str.substring(12, 14);

	    Calendar cal = Calendar.getInstance();
	    cal.set(Calendar.YEAR, Integer.parseInt(year));
	    cal.set(Calendar.MONTH, Integer.parseInt(month) - 1);
	    cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
	    cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
	    cal.set(Calendar.MINUTE, Integer.parseInt(minute));
	    cal.set(Calendar.SECOND, Integer.parseInt(second));
	    time = cal.getTimeInMillis();
	} else {
	    time = System.currentTimeMillis();
	}
	return time;
    }

}
