/*
 * Runs a version check on a background thread each time the service is started, then stops the
 * service. It reads request values from the start intent's extras and posts them through
 * CheckVersionReq. It broadcasts the outcome on the same action as the start intent. The broadcast
 * always carries a "result" code, which is either the server's header value or a local code:
 * "100000" for a connect timeout and "100001" for other failures. Only a "200" result also carries
 * the body fields.
 */
package com.bridevex.framework.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.bridevex.framework.HttpResponse;
import com.bridevex.framework.fun.CheckVersionReq;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

public class CheckVersionService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent != null) {
			// The anonymous thread keeps its own intent field, so startThread must set it before
			// start(); run() reads this.intent and would fail if it were unset.
			new Thread() {
				private Intent intent;

				public void startThread(Intent intent) {
					this.intent = intent;
					// setDaemon must come before start(), which throws IllegalThreadStateException
					// on a started thread; as a daemon, the thread does not hold the VM open.
					this.setDaemon(true);
					this.start();
				}

				public void run() {
					Bundle bundle = this.intent.getExtras();
					// Missing string extras become empty strings, but deviceModel has no default
					// and can reach doPost as null.
					String session_id = bundle.getString("x-session-id", "");
					String svn = bundle.getString("svn", "");
					String imsi = bundle.getString("x-dp-imsi", "");
					String deviceModel = bundle.getString("deviceModel");
					// Reusing the start action lets the caller receive the answer with a receiver
					// registered for the action it used to start the service.
					Intent i = new Intent(this.intent.getAction());
					Bundle resultBundle = new Bundle();
					CheckVersionReq req = new CheckVersionReq();
					try {
						HttpResponse response = req.doPost(deviceModel, imsi,
								svn, session_id);
						Map<String, String> header = response.getHeader();
						Map<String, String> body = response.getBody();
						if (header != null) {
							String result = header.get("result");
							resultBundle.putString("result", result);
							if (result.equals("200")) {
								String downURL = body.get("downURL");
								String softwareTitle = body
										.get("softwareTitle");
								String softwareContent = body
										.get("softwareContent");
								String softwareLevel = body.get("softwareLevel");
								String newSvn = body.get("svn");
								String description = body.get("description");
								// URLDecoder turns "%20" and "+" into spaces, and spaces are then
								// re-encoded; e.g. "my%20app+1.apk" becomes "my app 1.apk", then
								// "my%20app%201.apk".
								downURL = URLDecoder.decode(downURL);
								downURL = downURL.replace(" ", "%20");
								resultBundle.putString("downURL", downURL);
								resultBundle
										.putString("softwareTitle", softwareTitle);
								resultBundle.putString("softwareContent",
										softwareContent);
								try {
									resultBundle.putInt("softwareLevel", Integer
											.parseInt(softwareLevel));
								} catch (Exception e) {
									// A missing or non-numeric softwareLevel makes parseInt throw,
									// so the level falls back to 0 instead of aborting the
									// broadcast.
									resultBundle.putInt("softwareLevel", 0);
								}
								resultBundle.putString("svn", newSvn);
								resultBundle.putString("description",
										description);
							}
						}else{
							// A response with no header is reported with the same code as a failed
							// request.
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
					}
					// This is reached on every caught path, so each start produces exactly one
					// broadcast before the service stops.
					i.putExtras(resultBundle);
					sendBroadcast(i);
					stopSelf();
				}
			}.startThread(intent);
		}
	}

}
