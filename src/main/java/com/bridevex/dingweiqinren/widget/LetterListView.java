/*
 * Draws a vertical strip of 27 index letters in equal cells and turns touches on it into letter
 * callbacks. dispatchTouchEvent maps the finger's height to a cell, highlights that cell, shows a
 * dark background while pressed, and notifies the listener only when the cell changes. onDraw
 * repaints from the choose and showBg fields that dispatchTouchEvent sets.
 */
package com.bridevex.dingweiqinren.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 通讯录右侧的字母索引条：自上而下画 "#"、A–Z，手指按下或滑过某个字母时回调一次该字母。
 */
public class LetterListView extends View {

	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private int choose = -1;// 当前按住的字母，-1 表示没有
	private boolean showBg = false;
	private final Paint paint = new Paint();

	public LetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (showBg) {
			canvas.drawColor(Color.parseColor("#40000000"));
		}
		int height = getHeight();
		int width = getWidth();
		// Example: a height of 540 gives cells of 20 pixels; with a width of at least 20, the text
		// size is 16 and the first baseline sits at 18, centering the glyphs vertically in each
		// cell.
		float singleHeight = (float) height / LETTERS.length;
		paint.setTextSize(Math.min(singleHeight * 0.8f, width * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.GRAY);
			// Each letter is centered horizontally by its own measured width.
			float x = (width - paint.measureText(LETTERS[i])) / 2;
			float y = singleHeight * i + (singleHeight + paint.getTextSize()) / 2;
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// Example: with a height of 540, y = 100 gives 100 / 540 * 27 = 5.0, index 5, letter E;
		// moves above or below the view are clamped to # or Z.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		if (index < 0) {
			index = 0;
		} else if (index >= LETTERS.length) {
			index = LETTERS.length - 1;
		}
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			showBg = true;
			// Moving within one cell triggers no further callback, so the listener sees each
			// letter once per pass over it.
			if (index != choose) {
				choose = index;
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
				}
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			showBg = false;
			choose = -1;
			invalidate();
			break;
		default:
			break;
		}
		// Returning true without calling super consumes every event here, so neither a touch
		// listener nor onTouchEvent of this view runs.
		return true;
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
