package com.bridevex.dingweiqinren.interfaces;

/** 定位浮层 按钮按下时  通知列表刷新
 */
public interface IOverlayDisplay {
	/**
	 * The implementer decides how the list is refreshed.
	 */
	public void onOverlayPressedCallback();
}
