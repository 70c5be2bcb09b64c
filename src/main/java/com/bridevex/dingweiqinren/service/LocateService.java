/*
 * Runs one locate request for each start command on a background thread. It fills in an empty
 * contact name from the phone contacts, replaces that number's row in the history table, asks
 * LocationUtil to locate, and broadcasts the parsed coordinates and address within this package.
 * Any exception broadcasts locationfailed instead. Both paths then set the location state in
 * Constants to LOCATION_STATE_FINISH and stop the service.
 */
package com.bridevex.dingweiqinren.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.provider.ContactsContract;

import com.bridevex.dingweiqinren.Constants;
import com.bridevex.dingweiqinren.db.HistoryDatabase;
import com.bridevex.dingweiqinren.util.LocationUtil;
import com.bridevex.dingweiqinren.utils.Log;

import java.util.Map;

public class LocateService extends Service {
	/**
	 * Written from the intent extras on each onStart and read by the worker thread that call
	 * launches.
	 */
	private String number,name;
	boolean result = false;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		number = intent.getStringExtra("number");
		name = intent.getStringExtra("name");
		new Thread(new Runnable(){

			@Override
			public void run() {
				try{
				// A null name extra throws here and goes to the failure path below; an empty one
				// triggers the contact lookup.
				if(name.equals("")){
					// 从通讯录中按号码查找联系人姓名
					String[] columns=new String[]{
							"display_name","data1"
							};	
	
					// The pattern matches stored numbers that end with the given one, e.g.
					// "%1234". When several rows match, the loop keeps the last row's display
					// name.
					Cursor cr = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, columns,"data1 like ?",new String[]{"%"+number} ,null);		
					while(cr!=null&&cr.moveToNext()){
						com.bridevex.dingweiqinren.utils.Log.e(cr.getString(0));
						com.bridevex.dingweiqinren.utils.Log.e(cr.getString(1));
						name=cr.getString(0);
					}
					if(cr!=null){
						cr.close();
					}
				}
				
				HistoryDatabase hisDb = new HistoryDatabase(LocateService.this);
				SQLiteDatabase db = hisDb.getWritableDatabase();
				// The number's existing rows are deleted before the insert, so the number gets a
				// new row instead of a duplicate.
				db.delete("history", "number=?", new String[]{number});
				ContentValues cv = new ContentValues();
				cv.put("number", number);
				cv.put("name", name);
				db.insert("history", null, cv);
				db.close();
				
		        String locateResult = LocationUtil.locate(number,name,LocateService.this);
		        com.bridevex.dingweiqinren.utils.Log.e("------------------new------------------");
				com.bridevex.dingweiqinren.utils.Log.e("locateResult = " + locateResult);
				// "00" is thrown as an exception so that the catch block sends the failure
				// broadcast; a null result also ends there.
				if(locateResult.equals("00")){
					throw new RuntimeException("请求定位失败");
				}else{
					Map<String,String> map =LocationUtil.getLocateResult(locateResult,LocateService.this);
					// A null or empty map sends no broadcast and falls through to the finish
					// steps.
					if(map!=null&&map.size()>0){
						Intent intent = new Intent();
						intent.putExtra("lat", map.get("y"));
						intent.putExtra("lon", map.get("x"));
						intent.putExtra("location", map.get("location"));
						intent.setAction("com.bridevex.dingweiqinren.locationresult");
						// Only receivers in this app's package get the result broadcast.
						intent.setPackage(getPackageName());
						com.bridevex.dingweiqinren.utils.Log.e(map.get("x")+"|"+map.get("y")+map.get("location"));
						sendBroadcast(intent);
					}
				}
				}catch(Exception ex){
					ex.printStackTrace();
					Constants.serLocationState(Constants.LOCATION_STATE_FINISH);
		        	Intent intent = new Intent();
					intent.setAction("com.bridevex.dingweiqinren.locationfailed");
					sendBroadcast(intent);
					stopSelf();
				}
				// Reached after success and also after the catch block, so every path resets the
				// state and stops the service.
				Constants.serLocationState(Constants.LOCATION_STATE_FINISH);
				stopSelf();
				
			}
			
		}).start();
		
		
		
		super.onStart(intent, startId);
	}
	
	
	

}
