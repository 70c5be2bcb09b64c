/*
 * Computes child widths for a horizontal slide menu: child 0 gets the menu width, refreshed on
 * each global layout from the menu list's measured width, and all other children get the full
 * width.
 */
package com.bridevex.dingweiqinren.widget;

import android.widget.ListView;

/**
 * 侧滑菜单的尺寸回调（配合 MenuHorizontalScrollView）。
 * 第0个子View是透明占位，宽度等于菜单露出的宽度；其余子View（主界面）占满整屏宽。
 * 菜单露出的宽度取菜单列表的实际宽度；列表还没测量或与屏幕同宽时，留出屏幕的1/5给主界面，
 * 这样打开菜单后主界面左侧的菜单按钮仍然可见。
 */
public class SizeCallBackForMenu implements SizeCallBack {

	private final int maxWidth;
	private final ListView menu;
	private int menuWidth;

	public SizeCallBackForMenu(int maxWidth, ListView menu) {
		this.maxWidth = maxWidth;
		this.menu = menu;
		// Until the first layout pass, the menu takes four fifths of maxWidth, e.g. 1080 - 1080/5
		// = 864.
		this.menuWidth = maxWidth - maxWidth / 5;
	}

	@Override
	public void onGlobalLayout() {
		int width = menu == null ? 0 : menu.getMeasuredWidth();
		if (width <= 0 || width >= maxWidth) {
			width = maxWidth - maxWidth / 5;
		}
		menuWidth = width;
	}

	/**
	 * @param currentHeight 滑动控件当前的高度
	 * @param currentWidth 滑动控件当前的宽度
	 * @param index 子View的序号
	 * @param dims 输出：dims[0] 宽，dims[1] 高
	 */
	@Override
	public void getViewSize(int currentHeight, int currentWidth, int index, int[] dims) {
		// A maxWidth of 0 or less falls back to the scrolling view's own current width.
		dims[0] = index == 0 ? menuWidth : (maxWidth > 0 ? maxWidth : currentWidth);
		dims[1] = currentHeight;
	}
}
