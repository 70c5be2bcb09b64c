/*
 * Parses date strings with a caller-supplied SimpleDateFormat pattern to compare two dates, shift
 * one, or find its weekday. DateCompare and DateCount swallow every error and return "非法参数", while
 * Date2Week lets ParseException reach the caller. Each call builds its own formatter, so no state
 * is shared between calls.
 */
package com.bridevex.dingweiqinren.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateUtil {
	
	public static String DateCompare(String date1,String date2,String format)throws ParseException{
		String result = "";
		try{
			SimpleDateFormat dateFormat = new SimpleDateFormat(format);
			Date d1 = dateFormat.parse(date1);
			Date d2 = dateFormat.parse(date2);
			// The labels describe date1 relative to date2; when both times are equal, neither
			// before nor after is true, so only the third test sets "等于".
			if(d1.before(d2)){
				result = "前";
			}
			if(d1.after(d2)){
				result = "后";
			}
			if(d1.getTime()==d2.getTime()){
				result = "等于";
			}
		}catch(Exception e){
			
			result = "非法参数";
		}
		return result;
	}
	
	/**
	 * 
	 * @param date 日期格式字符串
	 * @param format 格式描述
	 * @param year 加几年
	 * @param month 加几个月
	 * @param day 加几天
	 * @return
	 * @throws ParseException 
	 */
	public static String DateCount(String date,String format,int year,int month,int day)throws ParseException
	{
		String newdate = "非法参数";
		try{
			SimpleDateFormat dateFormat = new SimpleDateFormat(format);
			Date d = dateFormat.parse(date);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(d);
			// Calendar.add runs in the order year, month, day, and a month add clamps to the
			// month's last day. For example, "20130131" with pattern yyyyMMdd, plus one month and
			// one day, becomes Feb 28 and then Mar 1.
			calendar.add(Calendar.YEAR, year);
			calendar.add(Calendar.MONTH, month);
			calendar.add(Calendar.DATE, day);
			newdate = dateFormat.format(calendar.getTime());
		}catch(Exception e){
			
		}
		// Any parse or format failure leaves the initial "非法参数" in place.
		return newdate;
	}
	
	/**
	 * 取得日期格式字符串的星期数字
	 * @param date
	 * @param format
	 * @return 星期日为0
	 * @throws ParseException 
	 */
	public static int Date2Week(String date,String format) throws ParseException
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		Date d = dateFormat.parse(date);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(d);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives 0 to 6.
		int week= calendar.get(Calendar.DAY_OF_WEEK)-1;
		return week;
	}
	
	public static void main(String[] args)throws ParseException
	{
		int week = Date2Week("20130731","yyyyMMdd");
		System.out.println(week);
	}
}
