/*
 * Draws a horizontal row of count ball images, using the selected image at the 1-based position
 * index and the normal image elsewhere. Setting either value posts an invalidate, so the setters
 * can be called off the UI thread, and each draw resizes the view to fit the row.
 */
package com.bridevex.dingweiqinren.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bridevex.dingweiqinren.R;

public class CountView extends ImageView {
    /**
     * GAP is placed before the first ball and after each one; at 0 the balls touch.
     */
    private final int GAP = 0; //间隙
    private Bitmap selectBall;
    private Bitmap normalBall;
    private int count;
    private int index;

    public CountView(Context context) {
        super(context);
        init();
    }

    public CountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CountView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        selectBall = BitmapFactory.decodeResource(getResources(), R.drawable.index_select);
        normalBall = BitmapFactory.decodeResource(getResources(), R.drawable.index_normal);
    }

    public int getCount(){
        return count;
    }

    public void setCount(int count){
        this.count = count;
        this.postInvalidate();
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index){
        this.index = index;
        this.postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        paint.setAntiAlias(true);

        // Width comes from count and the selected ball's width: 3 balls 20 px wide give 60 px. The
        // view must already have layout params, since they are read and changed here; the height
        // follows the selected ball.
        int width = count * (selectBall.getWidth() + GAP) + GAP;
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = selectBall.getHeight();
        this.setLayoutParams(layoutParams);

        // An index of 0 or above count marks no ball. Both images are spaced by the selected
        // ball's width, so they are expected to be the same size; with GAP 0 and 20 px balls they
        // land at x 0, 20 and 40.
        for (int i = 1; i <= count; i ++) {
            if (i == index) {
                canvas.drawBitmap(selectBall, GAP + (i - 1) * (selectBall.getWidth() + GAP), 0, paint);
            }
            else {
                canvas.drawBitmap(normalBall, GAP + (i - 1) * (selectBall.getWidth() + GAP), 0, paint);
            }
        }
    }
}
