/*
 * Turns a gateway error reply into an ErrorMessageEntity and never throws. A missing error_code
 * becomes "", and a missing error_desc becomes "未知错误".
 */
package com.bridevex.dingweiqinren.util;

import com.bridevex.dingweiqinren.entity.ErrorMessageEntity;

import org.json.JSONObject;

public class ErrorMessageParse {

	public static ErrorMessageEntity getErrorEntity(String str){
		ErrorMessageEntity entity=new ErrorMessageEntity();
		
		try {
			JSONObject obj=new JSONObject(str);
			
			// Each key is read in its own try, so a missing code does not lose the description;
			// input that is not JSON sets both defaults in the outer catch.
			try {
				entity.setError_code(obj.getString("error_code"));
				
			} catch (Exception e) {
				e.printStackTrace();
				entity.setError_code("");
			}
			
			try {
				entity.setError_desc(obj.getString("error_desc"));

			} catch (Exception e) {
				e.printStackTrace();
				
				entity.setError_desc("未知错误");
			}
		} catch (Exception e) {
			e.printStackTrace();
			entity.setError_code("");
			
			entity.setError_desc("未知错误");
		}
		
		return entity;
	}
}
