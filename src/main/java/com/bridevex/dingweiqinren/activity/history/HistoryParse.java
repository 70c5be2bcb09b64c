/*
 * Turns server JSON text into lists of history entities. Both methods parse a top-level JSON
 * array, build one entity per element and copy named fields into it as strings, storing "" for any
 * key that is absent. Unparseable input or a non-object element ends parsing silently, and the
 * method returns whatever was collected so far, possibly an empty list.
 */
package com.bridevex.dingweiqinren.activity.history;

import com.bridevex.dingweiqinren.entity.History;
import com.bridevex.dingweiqinren.entity.HistoryInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryParse {
	
	/**
	 * Each element becomes one History holding total_size and history_info. For example,
	 * [{"total_size":"3"}] gives one History with total size "3" and history info "".
	 */
	public static List<History> DatePrase(String result)throws Exception{
		List<History>list=new ArrayList<History>();
		  try{
		   JSONArray jsonArray=new JSONArray(result);
		   for(int i=0;i<jsonArray.length();i++){
		    JSONObject jsonObject=jsonArray.getJSONObject(i);
                    
		    History h=new History();
		     boolean flag = false;
		    // getString throws when the key is missing. The flag then makes the loop below run
		    // exactly once, since it clears the flag first, and store "" instead.
		    try{
		    	h.setTotal_size(jsonObject.getString("total_size"));
		     } catch (Exception e) {
		     	flag = true;
		     }
			  while(flag){
				  flag = false;
				  h.setTotal_size("");
			  }

		    try{
		    	h.setHistoryinfo(jsonObject.getString("history_info"));
		    } catch (Exception e) {
				h.setHistoryinfo("");
			}
		   list.add(h);
		
		   }
		  }catch(Exception e){   
		   
		  }
		  // Reached after a full parse or after the outer catch, so parse errors show up as a
		  // shorter or empty list rather than as an exception.
		  return list;
		}
	/**Parses a JSON array of history location records; missing fields become "".
	 * @return
	 * @throws Exception 
	 */
	public static List<HistoryInfo> dateInfo(String result) throws Exception{
		List<HistoryInfo> list=new ArrayList<HistoryInfo>();
		try{
			   JSONArray jsonArray=new JSONArray(result);
			   for(int i=0;i<jsonArray.length();i++){
			    JSONObject jsonObject=jsonArray.getJSONObject(i);
			    HistoryInfo h=new HistoryInfo();
			    boolean flag = false;
				// Each of the five keys from log_time to loc_type follows the same pattern: a
				// failed getString sets its flag, and the loop stores "" once.
				try {
					h.setLogTime(jsonObject.getString("log_time"));
				} catch (Exception e) {
					flag = true;
				}
			    while(flag){
			    	flag = false;
			    	h.setLogTime("");
			    }
			    boolean flag1 = false;
			    try{
					h.setX(jsonObject.getString("x"));
				} catch (Exception e) {
					flag1 = true;
				}
				while(flag1){
					flag1 = false;
					h.setX("");
				}
				boolean flag2 = false;
				try {
					h.setY(jsonObject.getString("y"));
				} catch (Exception e) {
					flag2 = true;
				}
				while(flag2){
					flag2 = false;
					h.setY("");
				}
				boolean flag3 = false;
				try {
					h.setLocDesc(jsonObject.getString("loc_desc"));
				} catch (Exception e) {
					flag3 = true;
				}
				while(flag3){
					flag3 = false;
					h.setLocDesc("");
				}
				boolean flag4 = false;
				try{
					h.setLocType(jsonObject.getString("loc_type"));
				} catch (Exception e) {
					flag4 = true;
				}
				while(flag4){
					flag4 = false;
					h.setLocType("");
				}
				// log_type stores "" directly in the catch; the effect is the same as the flag
				// pattern above.
				try{
					h.setLogType(jsonObject.getString("log_type"));
				}catch(Exception e)
				{
					h.setLogType("");
				}
			    list.add(h);
			   }
			  }catch(Exception e){
		   
			  }
			  
		return list;

	}
}
