/*
 * Holds one timing setting: a number, a period string, a time string and a checked flag that
 * starts false. It also has two static helpers that turn the stored time and period strings into
 * display text.
 */
package com.bridevex.dingweiqinren.entity;

/** 定时设置 
 */
public class TimingInfo {
	private String number ;   //号码
	private String period;	//周期
	private String time;	//时间
	private boolean checked = false;
	
	
	
	public boolean isChecked() {
		return checked;
	}


	public void setChecked(boolean checked) {
		this.checked = checked;
	}


	public String getNumber() {
		return number;
	}


	public void setNumber(String number) {
		this.number = number;
	}


	public String getPeriod() {
		return period;
	}


	public void setPeriod(String period) {
		this.period = period;
	}


	public String getTime() {
		return time;
	}


	public void setTime(String time) {
		this.time = time;
	}


	/** 将格式为0840的时间戳转换为08:40
	*/
	public static String convertTime(String time){
		// Only the first four characters are used, so extra characters are dropped and a string
		// shorter than four characters throws StringIndexOutOfBoundsException.
		return time.substring(0, 2) + ":" + time.substring(2, 4);
		
	}
	
	/** 将数字转换为星期
	*/
	public static String convertWeekDay(String weekDay){
		String week = "";
		// Each digit 0 to 6 appends its weekday with a leading space, so "150" gives " 周一 周五 周日";
		// any other character is skipped, and empty input returns an empty string.
		for(int i = 0 ; i < weekDay.length() ; i++){
			char perDay = weekDay.charAt(i);
			if(perDay == '1'){
				week+=" 周一";
			}else if(perDay == '2'){
				week+=" 周二";
			}else if(perDay == '3'){
				week+=" 周三";
			}else if(perDay == '4'){
				week+=" 周四";
			}else if(perDay == '5'){
				week+=" 周五";
			}else if(perDay == '6'){
				week+=" 周六";
			}else if(perDay == '0'){
				week+=" 周日";
			}
		}
		return week;
	}
}
