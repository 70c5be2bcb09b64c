package com.bridevex.dingweiqinren.widget;

/**
 * 历史定位的一页，由 HistoryDataManager 按页保存。
 * HistoryDataManager only collects and clears pages; no page content is read anywhere.
 */
public class LocationPage {
}
