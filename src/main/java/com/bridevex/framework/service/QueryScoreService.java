/*
 * Fetches a user's score values once per start and broadcasts them. A daemon thread reads session,
 * version and subscriber id from the extras and posts a QueryScoreReq. On "200", it copies the
 * DoScore, GloryScore, GloryLevel and LevelNo text found after a MsgCont tag into the reply bundle
 * as strings. Result codes follow the same scheme as QueryMessageService, and the service stops
 * itself after the broadcast.
 */
package com.bridevex.framework.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Xml;

import com.bridevex.framework.HttpResponse;
import com.bridevex.framework.fun.QueryScoreReq;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 查询得分服务
 * 
 * @Filename: QueryScoreService.java
 */
public class QueryScoreService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
	return null;
    }

    public void onStart(Intent intent, int startId) {
	super.onStart(intent, startId);
	// A null intent starts no thread and sends no broadcast.
	if (intent == null)
	    return;

	new Thread() {
	    private Intent intent;

	    public void startThread(Intent intent) {
		this.intent = intent;
		this.setDaemon(true);
		this.start();
	    }

	    public void run() {

		Bundle bundle = intent.getExtras();
		String sessionId = bundle.getString("x-session-id", "");
		String svn = bundle.getString("svn", "");
		String imsi = bundle.getString("x-dp-imsi", "");
		Intent result = new Intent(intent.getAction());
		Bundle data = new Bundle();
		QueryScoreReq req = new QueryScoreReq();
		HttpResponse hrp;
		try {
		    hrp = req.doPost(imsi, svn, sessionId);
		    Map<String, String> header = hrp.getHeader();
		    if (header != null) {
			String resCode = header.get("result");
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
			    while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
				    name = xml.getName();
				    // Reads up to four fields after MsgCont and stops at the fourth occurrence. A
				    // repeated tag overwrites its key but still counts, so DoScore twice plus
				    // GloryScore and GloryLevel reaches 4 with LevelNo absent. Fields read before
				    // the scan ends stay in the bundle even if fewer than four are found.
				    if (name.equals("MsgCont")) {
					eventType = xml.next();
					int fieldCount = 0;
					while (eventType != XmlPullParser.END_DOCUMENT) {
					    if (eventType == XmlPullParser.START_TAG) {
						name = xml.getName();
						if (name.equals("DoScore")) {
						    fieldCount++;
						    data.putString("DoScore",
							    xml.nextText());
						} else if (name
							.equals("GloryScore")) {
						    fieldCount++;
						    data.putString(
							    "GloryScore",
							    xml.nextText());
						} else if (name
							.equals("GloryLevel")) {
						    fieldCount++;
						    data.putString(
							    "GloryLevel",
							    xml.nextText());
						} else if (name
							.equals("LevelNo")) {
						    fieldCount++;
						    data.putString("LevelNo",
							    xml.nextText());
						}
					    }
					    if (fieldCount >= 4)
						break;
					    eventType = xml.next();
					}
				    }
				    break;
				case XmlPullParser.END_TAG:
				    break;
				}
				// The outer scan keeps going after MsgCont, so a later MsgCont would be read too
				// and overwrite the same keys.
				eventType = xml.next();
			    }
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
		// Sent on every path; a caller sees the score keys only when the result is "200" and the
		// fields were present.
		result.putExtras(data);
		sendBroadcast(result);
		QueryScoreService.this.stopSelf();
	    };
	}.startThread(intent);
    }

}
