/*
 * Overlay click callback with two overloads, one carrying a number and name.
 */
package com.bridevex.dingweiqinren.interfaces;

/** 悬浮框按钮 点击接口回调
 */
public interface IOnOverlayClick {
	void onOverlayClick(String number,String name);
	void onOverlayClick();
}
