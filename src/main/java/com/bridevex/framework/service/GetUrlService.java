/*
 * Asks the server for an address on a background thread, then broadcasts the answer on the start
 * intent's action and stops the service. The svn and x-dp-imsi extras go to GetUrlReq.doPost. The
 * broadcast always holds "result". A "200" result adds the body's "ip" and "port". A missing
 * header maps to "100003", a connect timeout to "100000", and other I/O failures to "100001".
 */
package com.bridevex.framework.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.bridevex.framework.HttpResponse;
import com.bridevex.framework.fun.GetUrlReq;

import java.io.IOException;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

public class GetUrlService extends Service {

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
					// Missing extras become empty strings rather than null before they are posted.
					String svn = bundle.getString("svn", "");
					String imsi = bundle.getString("x-dp-imsi", "");
					Intent i = new Intent(this.intent.getAction());
					Bundle resultBundle = new Bundle();
					GetUrlReq req = new GetUrlReq();
					try {
						HttpResponse response = req.doPost(imsi, svn);
						Map<String, String> header = response.getHeader();
						if (header != null) {
							String result = header.get("result");
							resultBundle.putString("result", result);
							if (result.equals("200")) {
								Map<String, String> body = response.getBody();
								// A "200" result with no body is still broadcast, just without ip
								// and port.
								if (body != null) {
									String ip = body.get("ip");
									String port = body.get("port");
									resultBundle.putString("ip", ip);
									resultBundle.putString("port", port);
								}
							}
						} else {
							// This service uses its own code for a headerless response instead of
							// the "100001" used for other failures.
							resultBundle.putString("result", "100003");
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
					}
					// Reached on every caught path, so the caller gets one broadcast per start.
					i.putExtras(resultBundle);
					sendBroadcast(i);
					stopSelf();
				}
			}.startThread(intent);
		}
	}
}
