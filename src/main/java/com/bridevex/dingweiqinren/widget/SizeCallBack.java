/*
 * Callback for reporting a view's current height and width, plus layout completion.
 */
package com.bridevex.dingweiqinren.widget;

/**
 * 回调，主要用于获取view的尺寸
 */
public interface SizeCallBack {
    void getViewSize(int currentHeight, int currentWidth, int index, int[] dims);
    void onGlobalLayout();
}
