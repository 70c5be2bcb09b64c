/*
 * Keeps location-history pages in static, app-wide state: appendList grows the shared LocationPage
 * list, clearList empties it, and sumPage holds the page total.
 */
package com.bridevex.dingweiqinren.util;

import com.bridevex.dingweiqinren.widget.LocationPage;

import java.util.ArrayList;
import java.util.List;

public class HistoryDataManager {
	public static List<LocationPage> listPage=new ArrayList<LocationPage>();
    public static int sumPage;
	
	public static void clearList()
	{
		listPage.clear();
	}
	public static void setSumPage(int page)
	{
		sumPage=page;
	}
	public static void appendList(LocationPage lp)
	{
		listPage.add(lp);
	}
	public HistoryDataManager()
	{
		
	}
}
