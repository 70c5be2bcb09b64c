/*
 * Carries one page of history query results: the total count as text, and the records still as an
 * unparsed JSON array string.
 */
package com.bridevex.dingweiqinren.entity;

/** 历史查询（A13）返回的一页：总条数和历史记录的JSON数组字符串 */
public class History {
	private String total_size;	//总条数
	private String historyinfo;	//history_info，JSON数组字符串

	public void setTotal_size(String total_size) {
		this.total_size = total_size;
	}

	public String getHistoryinfo() {
		return historyinfo;
	}

	public void setHistoryinfo(String historyinfo) {
		this.historyinfo = historyinfo;
	}
}
