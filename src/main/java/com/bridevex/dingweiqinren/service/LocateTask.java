/*
 * A thread that runs one locate request, reporting progress through a Handler and results through
 * broadcasts. It resolves an empty name through PublicUtil, replaces the number's history row,
 * notifies the Context as an IHistroyChanged, and then calls ActualLocationUtil.locate. That first
 * response is either mapped straight to a Handler message, broadcast as coordinates, or followed
 * by a second request through getLocateResult. The error_code in the second response picks the
 * Handler message and the broadcast. Exceptions are sorted by type into connect, timeout, I/O and
 * other codes, and each also broadcasts locationfailed.
 */
package com.bridevex.dingweiqinren.service;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.bridevex.dingweiqinren.Constants;
import com.bridevex.dingweiqinren.R;
import com.bridevex.dingweiqinren.activity.zone.SendActivity;
import com.bridevex.dingweiqinren.db.HistoryDatabase;
import com.bridevex.dingweiqinren.interfaces.IHistroyChanged;
import com.bridevex.dingweiqinren.util.ActualLocationUtil;
import com.bridevex.dingweiqinren.util.LocationUtil;
import com.bridevex.dingweiqinren.util.PublicUtil;
import com.bridevex.dingweiqinren.utils.Log;

import java.io.IOException;
import java.net.ConnectException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class LocateTask extends Thread {
	private String mNumber ;
	private String mName ;
    private Handler mHandler ;
    private Context mContext = null;

	/**
	 * The context must implement IHistroyChanged and the name must be non-null. Otherwise run
	 * fails and the generic catch reports PARSE_EXCEPTION.
	 */
	public LocateTask(Context context, Handler handler, String number ,String name) {
		
		mHandler = handler;
		mName = name;
		mNumber = number;
		mContext = context;
	}
	
	
	@Override
	public void run() {
		
		ActualLocationUtil alu = new ActualLocationUtil();
		
		try{
		if(mName.equals("")){
				mName = PublicUtil.getNameFromNumber(mNumber, mContext);
		}
		
		HistoryDatabase hisDb = new HistoryDatabase(mContext);
		SQLiteDatabase db = hisDb.getWritableDatabase();
		// Deleting before inserting leaves one new row for the number instead of duplicates.
		db.delete("history", "number=?", new String[]{mNumber});
		ContentValues cv = new ContentValues();
		cv.put("number", mNumber);
		cv.put("name", mName);
		db.insert("history", null, cv);
		// The database is closed before the listener is told to refresh. The refresh call runs on
		// this worker thread, not the UI thread.
		db.close();
		((IHistroyChanged)mContext).freshHistroy();
		
        String locateResult = alu.locate(mNumber,mName,mContext);
        
		Log.e("new locateResult = " + locateResult);
		// "02" and "408" end the task with Handler messages 1000 and 408. An empty result ends it
		// with LOCATE_FAILED.
		if(locateResult.equals("02")){
			mHandler.sendEmptyMessage(1000);
			return;
		}else if(locateResult.equals("408")){
			mHandler.sendEmptyMessage(408);
			return ; 
		}else{
			if(locateResult.equals("")){
				mHandler.sendEmptyMessage(Constants.LOCATE_FAILED);
				return ;
			}else if(locateResult.contains("\"x\"") && locateResult.contains("\"y\"")){
				JSONObject jo = new JSONObject(locateResult);
	    		Intent intent = new Intent();
				String lon = jo.getString("x");
				String lat = jo.getString("y");
				String address = jo.getString("location");
				
				// org.json returns the text "null" for a JSON null, so it is replaced with the
				// localized unknown-location text.
				if(address.equals("null")){
					address = mContext.getString(R.string.str_unknown_location) ;
				}
				
				intent.putExtra("lat", lat);
				intent.putExtra("lon", lon);
				intent.putExtra("location", address);
				intent.setAction("com.bridevex.dingweiqinren.locationresult");
				intent.setPackage(mContext.getPackageName());
				mContext.sendBroadcast(intent);
				return ; 
			}else{
				// Either branch then goes on to the second request. A number LocationUtil does not
				// treat as a family number also opens SendActivity and sends LOCATION_STEP_3. A
				// family number only sends LOCATION_STEP_2.
				if(!LocationUtil.isFamilyNumber(mNumber)){
					Intent i = new Intent();
					i.setClass(mContext, SendActivity.class);
					i.putExtra("name", mName);
					i.putExtra("number", mNumber);
					
					mContext.startActivity(i);				
					mHandler.sendEmptyMessage(Constants.LOCATION_STEP_3);
				}else{
					mHandler.sendEmptyMessage(Constants.LOCATION_STEP_2);
				}
			}
		}
		
			// A null second response is logged and ends the task with no Handler message or
			// broadcast.
			String result = alu.getLocateResult(locateResult, mContext);
			
			if(result == null){android.util.Log.e("null", "----");return;}
			
          
		// An interrupt during the sleep lands in the generic catch as PARSE_EXCEPTION, and so does
		// a non-JSON result in the parse below.
		Thread.sleep(1000);
		JSONObject jo = new JSONObject(result);
	
		if(result.contains("error_code") && jo.getString("error_code").equals("20104")){
		
		// For 20104, an error_desc containing 拒绝 sends LOCATE_FAILED_REFUSE and any other text
		// sends LOCATE_FAILED_SEARCH. Both also broadcast locationfailed.
		String errorDesc = jo.getString("error_desc");
			if(errorDesc.contains("拒绝")){	
				mHandler.sendEmptyMessage(Constants.LOCATE_FAILED_REFUSE);
					
				 
			
              Intent intent = new Intent();
				intent.setAction("com.bridevex.dingweiqinren.locationfailed");
                mContext.sendBroadcast(intent);
				
				return;
			}
			
			else {
				mHandler.sendEmptyMessage(Constants.LOCATE_FAILED_SEARCH);
				Intent intent = new Intent();
	            intent.setAction("com.bridevex.dingweiqinren.locationfailed");
				mContext.sendBroadcast(intent);
				return;
		} }  
		else if(result.contains("error_code") && jo.getString("error_code").equals("20101")){
			// 20101 maps to LOCATE_NO_RESPONSE plus a locationfailed broadcast.
			mHandler.sendEmptyMessage(Constants.LOCATE_NO_RESPONSE);
			
			Intent intent = new Intent();
			intent.setAction("com.bridevex.dingweiqinren.locationfailed");
			mContext.sendBroadcast(intent);
			
		}else if(result.contains("error_code") && jo.getString("error_code").equals("20002")){
			// 20002 reuses message 408 from the first-response case and sends no broadcast.
			mHandler.sendEmptyMessage(408);
			return;
		}else if(result.contains("error_code") && (jo.getString("error_code").equals("20103") || jo.getString("error_code").equals("20105") || jo.getString("error_code").equals("20106"))){
			// The three codes 20103, 20105 and 20106 share LOCATE_ERROR_TRAN.
			mHandler.sendEmptyMessage(Constants.LOCATE_ERROR_TRAN);
			Intent intent = new Intent();
			intent.setAction("com.bridevex.dingweiqinren.locationfailed");
			mContext.sendBroadcast(intent);
		
		}else if(result.contains("\"x\"") && result.contains("\"y\"")){
			// This has the same success handling as the first response, using the second
			// response's x, y and location.
			Intent intent = new Intent();
			String lon = jo.getString("x");
			String lat = jo.getString("y");
			String address = jo.getString("location");
			
			if(address.equals("null")){
				address = mContext.getString(R.string.str_unknown_location) ;
			}
			
			intent.putExtra("lat", lat);
			intent.putExtra("lon", lon);
			intent.putExtra("location", address);
			intent.setAction("com.bridevex.dingweiqinren.locationresult");
			intent.setPackage(mContext.getPackageName());
			mContext.sendBroadcast(intent);
			return;
			
		}else{
			// Any other second response sends a broadcast but no Handler message.
			Intent intent = new Intent();
			intent.setAction("com.bridevex.dingweiqinren.locationfailed");
			intent.setAction("com.bridevex.dingweiqinren.locationerror");
			mContext.sendBroadcast(intent);
		
		}} catch(ConnectException e){
			// Both connection exceptions are IOException subclasses, so their catches must come
			// before the IOException catch, which gets only the remaining I/O errors.
			mHandler.sendEmptyMessage(Constants.CE_EXCEPTION);
			Intent intent = new Intent();
			intent.setAction("com.bridevex.dingweiqinren.locationfailed");
			mContext.sendBroadcast(intent);
			
		}catch(ConnectTimeoutException e){
			mHandler.sendEmptyMessage(Constants.CTE_EXCEPTION);
			Intent intent = new Intent();
			intent.setAction("com.bridevex.dingweiqinren.locationfailed");
			mContext.sendBroadcast(intent);
			
		}catch(IOException e){
			mHandler.sendEmptyMessage(Constants.IO_EXCEPTION);
			e.printStackTrace();
			Intent intent = new Intent();
			intent.setAction("com.bridevex.dingweiqinren.locationfailed");
			mContext.sendBroadcast(intent);
			
		}catch(Exception e){
			// Catches JSON errors, interruption, a null name and a Context that is not an
			// IHistroyChanged, and reports all of them as PARSE_EXCEPTION.
			mHandler.sendEmptyMessage(Constants.PARSE_EXCEPTION);
			e.printStackTrace();
			Intent intent = new Intent();
			intent.setAction("com.bridevex.dingweiqinren.locationfailed");
			mContext.sendBroadcast(intent);
			
		}

		super.run();
	}
	
	
	

}
