/*
 * Implements a slide-out menu by scrolling a horizontal row whose first child is a spacer as wide
 * as the menu. initViews adds the children and waits for the first layout with a real size. It
 * then asks the SizeCallBack for each child's width and height and takes the first child's width
 * as menuWidth. clickMenuBtn flips menuOut and jumps between scroll positions menuWidth and 0.
 * Touch handling relies on menuOut and menuWidth: while the menu is open, touches on the visible
 * strip of the page are intercepted, and releasing one closes the menu.
 */
package com.bridevex.dingweiqinren.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * 侧滑菜单：横向排列 [透明占位, 主界面]，菜单放在本控件下面（同一 FrameLayout 里）。
 * 关闭时滚动到占位的宽度，主界面占满屏幕；打开时滚动到0，占位透明，露出下面的菜单，
 * 主界面右移只留左边一条。不能手动拖动，只能通过 clickMenuBtn() 开关。
 * 菜单打开时，点主界面露出的部分（菜单按钮除外）会关闭菜单，主界面其他控件不响应。
 */
public class MenuHorizontalScrollView extends HorizontalScrollView {

	private LinearLayout container;
	/**
	 * Kept for onPage, which treats null as no page yet; the children are sized in the layout
	 * listener.
	 */
	private View[] children;
	private ListView menu;
	private Button menuBtn;
	private boolean menuOut = false;
	/**
	 * Zero until the first sized layout, so a toggle before then scrolls to 0 both ways.
	 */
	private int menuWidth = 0;

	public MenuHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setHorizontalFadingEdgeEnabled(false);
	}

	/**
	 * 立即把子View加入控件（调用方随后就会在其中找View），布局完成后再按 sizeCallBack 设定尺寸，
	 * 并滚动到主界面。
	 */
	public void initViews(final View[] children, final SizeCallBack sizeCallBack, ListView menu) {
		this.children = children;
		this.menu = menu;
		// Calling initViews again reuses the same container and replaces its children instead of
		// adding a second row.
		if (container == null) {
			if (getChildCount() > 0 && getChildAt(0) instanceof LinearLayout) {
				// 布局里已经放了横向容器
				container = (LinearLayout) getChildAt(0);
			} else {
				container = new LinearLayout(getContext());
				addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
			}
			container.setOrientation(LinearLayout.HORIZONTAL);
		} else {
			container.removeAllViews();
		}
		for (View child : children) {
			// 尺寸确定前先隐藏，避免闪一下
			child.setVisibility(View.INVISIBLE);
			container.addView(child, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int height = getMeasuredHeight();
				int width = getMeasuredWidth();
				// A zero size means the view is not laid out yet; the listener stays registered
				// for the next pass.
				if (width <= 0 || height <= 0) {
					return;// 还没有尺寸，等下一次布局
				}
				// Removed before resizing, because setLayoutParams below triggers another layout
				// that would otherwise run this code again.
				getViewTreeObserver().removeOnGlobalLayoutListener(this);
				sizeCallBack.onGlobalLayout();
				int[] dims = new int[2];
				for (int i = 0; i < children.length; i++) {
					// dims[0] becomes the child's width and dims[1] its height.
					sizeCallBack.getViewSize(height, width, i, dims);
					ViewGroup.LayoutParams lp = children[i].getLayoutParams();
					lp.width = dims[0];
					lp.height = dims[1];
					children[i].setLayoutParams(lp);
					children[i].setVisibility(View.VISIBLE);
				}
				// The first child is the spacer, so its width is the scroll distance between open
				// and closed.
				menuWidth = children.length > 0 ? children[0].getLayoutParams().width : 0;
				post(new Runnable() {
					@Override
					public void run() {
						// Posted instead of scrolling here, and it reads menuOut when it runs, so
						// a menu opened before sizing stays open.
						scrollTo(menuOut ? 0 : menuWidth, 0);
					}
				});
			}
		});
	}

	/** 菜单按钮：菜单打开时点它仍由按钮自己处理（调用 clickMenuBtn 关闭） */
	public void setMenuBtn(Button menuBtn) {
		this.menuBtn = menuBtn;
	}

	/** 打开或关闭菜单 */
	public void clickMenuBtn() {
		menuOut = !menuOut;
		// 直接滚动到位：平滑滚动要靠绘制推进，界面不绘制时会停在半路
		scrollTo(menuOut ? 0 : menuWidth, 0);
		if (menuOut && menu != null) {
			menu.requestFocus();
		}
	}

	/**
	 * Returning true only while the menu is open sends the touch to onTouchEvent; while the menu
	 * is closed, the page's own controls get every touch.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 菜单打开时拦截主界面露出部分的触摸（菜单按钮除外），不允许手动拖动
		return menuOut && onPage(ev) && !onMenuBtn(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (menuOut && onPage(ev)) {
			// The menu closes on release, not on press, and the whole gesture is consumed, so
			// nothing below receives it.
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				clickMenuBtn();
			}
			return true;
		}
		// 占位区域的触摸交给下面的菜单
		return false;
	}

	/** 触摸点是否落在主界面（占位之后的部分）上 */
	private boolean onPage(MotionEvent ev) {
		// Touch x plus the scroll offset gives the position in the row. Example: with the menu
		// open, menuWidth 300 and scroll 0, a touch at x 350 lands on the page and one at x 200
		// falls on the spacer.
		return children != null && ev.getX() + getScrollX() >= menuWidth;
	}

	private boolean onMenuBtn(MotionEvent ev) {
		if (menuBtn == null || menuBtn.getVisibility() != View.VISIBLE) {
			return false;
		}
		int[] location = new int[2];
		// The button bounds and the touch are both in screen coordinates, so the check works
		// wherever the button is nested.
		menuBtn.getLocationOnScreen(location);
		Rect rect = new Rect(location[0], location[1], location[0] + menuBtn.getWidth(),
				location[1] + menuBtn.getHeight());
		return rect.contains((int) ev.getRawX(), (int) ev.getRawY());
	}
}
