/*
 * Lets this layout take over touches that land on its map while the slide flag is on, so the map
 * does not react to them. setSlid turns this on or off.
 */
package com.bridevex.dingweiqinren.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.amap.api.maps.MapView;
import com.bridevex.dingweiqinren.R;

public class MapRelativeLayout extends RelativeLayout {

    private boolean isSlid;

    public MapRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // The map is looked up on every event and must exist under id locate_mapView; getHitRect
        // gives bounds in the map's parent's coordinates, which match ev's only when this layout
        // is that parent.
        MapView mapView = (MapView) findViewById(R.id.locate_mapView);
        if (isSlid) {
            final Rect mapHitRect = new Rect();
            mapView.getHitRect(mapHitRect);

            if(mapHitRect.contains((int)ev.getX(), (int)ev.getY())) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    public boolean isSlid() {
        return isSlid;
    }

    public void setSlid(boolean isSlid) {
        this.isSlid = isSlid;
    }
}
