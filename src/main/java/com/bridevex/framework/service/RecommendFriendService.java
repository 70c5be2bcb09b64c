/*
 * Asks the server for a friend-recommendation link once per start and broadcasts it with the
 * incoming action. This service reads a key-value body through getBody rather than parsing XML. On
 * "200", it sends wapurl, URL-decoded when not blank, together with description. A stop flag set
 * in onDestroy suppresses the broadcast from any thread that finishes after the service is
 * destroyed.
 */
package com.bridevex.framework.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.bridevex.framework.HttpResponse;
import com.bridevex.framework.fun.RecommendFriendReq;
import com.bridevex.framework.utils.StringUtils;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * 推荐好友服务
 * 
 * @Filename: RecommendFriendService.java
 */
public class RecommendFriendService extends Service {

    /**
     * Set only by onDestroy and read once per thread just before broadcasting.
     */
    private boolean stop = false;

    @Override
    public IBinder onBind(Intent intent) {
	return null;
    }

    public void onDestroy() {
	super.onDestroy();
	stop = true;
    }

    public void onStart(Intent intent, int startId) {
	super.onStart(intent, startId);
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
		RecommendFriendReq req = new RecommendFriendReq();
		HttpResponse hrp;
		try {
		    hrp = req.doPost(imsi, svn, sessionId);
		    Map<String, String> header = hrp.getHeader();
		    // Fetched before the header check but used only on "200", where wapurl and description
		    // are copied even if absent (null).
		    Map<String,String> map = hrp.getBody();
		    if (header != null) {
			String resCode = header.get("result");
			data.putString("result", resCode);
			if (resCode.equals("200")) {
			    String wapurl = map.get("wapurl");
			    // Null or blank values pass through unchanged; otherwise %XX escapes and '+' are
			    // decoded, so "a%2Fb+c" becomes "a/b c".
			    if(!StringUtils.isNullOrBlank(wapurl)){
				wapurl = URLDecoder.decode(wapurl);
			    }
			    String tag = map.get("description");
			    data.putString("wapurl", wapurl);
			    data.putString("description", tag);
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
		} 
		// After onDestroy the reply is dropped, but stopSelf below still runs.
		if(!stop){
		    result.putExtras(data);
		    sendBroadcast(result);
		}
		// Stops the service only if no later start is pending, so an overlapping request still broadcasts.
		RecommendFriendService.this.stopSelf(startId);
	    };
	}.startThread(intent);
    }

}
