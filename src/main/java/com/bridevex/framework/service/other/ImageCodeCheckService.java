/*
 * Posts a user-supplied vercode through ImageCodeCheckReq on a daemon thread created for each
 * start. It reads svn, x-dp-imsi, msisdn and vercode from the intent and calls doPost. The outcome
 * is reduced to one "result" string and broadcast under the start intent's action before the
 * service stops.
 */
package com.bridevex.framework.service.other;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.bridevex.framework.HttpResponse;
import com.bridevex.framework.fun.other.ImageCodeCheckReq;

import java.io.IOException;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

public class ImageCodeCheckService extends Service {

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if(intent != null){
			new Thread(){

				private Intent intent;
					
				// Used instead of a plain start() so that the anonymous thread can keep the intent
				// in its own field and be marked daemon before it begins.
				public void startThread(Intent intent) {
					this.intent = intent;
					this.setDaemon(true);
					this.start();
				}
				
				
				@Override
				public void run() {
					
                    Bundle bundle_in = intent.getExtras();                    
                    String svn = bundle_in.getString("svn", "");
                    String imsi = bundle_in.getString("x-dp-imsi", "");
                    String msisdn = bundle_in.getString("msisdn");
                    // This extra has no default, so a missing vercode is passed to doPost as null.
                    String vercode = bundle_in.getString("vercode");
                    
                    
                    Intent intent_out = new Intent(intent.getAction());
                    Bundle bundle_out = new Bundle();
                    
                    
                
                    
                    ImageCodeCheckReq req = new ImageCodeCheckReq();
                    try {
						HttpResponse resp = req.doPost(imsi, svn, msisdn, vercode);
			    		
			    		Map<String, String> header = resp.getHeader();
			    		// A missing header map gives 100003. Otherwise the server's "result" value
			    		// is passed on unchanged, including null.
			    		if(header != null){
			    			String result = header.get("result");
			    			bundle_out.putString("result", result);
			    		}else{
			    			bundle_out.putString("result", "100003");
			    		}
					} catch (ConnectTimeoutException e) {
						bundle_out.putString("result", "100000");
						e.printStackTrace();
					} catch (ClientProtocolException e) {
						bundle_out.putString("result", "100001");
						e.printStackTrace();
					} catch (IOException e) {
						bundle_out.putString("result", "100001");
						e.printStackTrace();
					}
			    	
                    
                    // The reply only ever holds "result", whether that value came from the server
                    // or from a caught exception.
                    intent_out.putExtras(bundle_out);
                    
                    ImageCodeCheckService.this.sendBroadcast(intent_out);
                    
                    ImageCodeCheckService.this.stopSelf();
					
										
				}

			}.startThread(intent);
		}
	}

}
