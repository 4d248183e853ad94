// Stand-in for Google Maps' com.google.android.gms.maps.MapView: the view a GoogleMap draws its markers and info window in.
package com.google.android.gms.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    /** The map drawn here; set by the map. */
    GoogleMap map;
    /** Where the last touch went down, or NaN when the last click came without a touch. */
    float touchX = Float.NaN;
    float touchY = Float.NaN;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only the down position is kept, and dragging or pinching never moves the camera as it does
     * in the library.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchX = event.getX();
            touchY = event.getY();
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (map != null) {
            map.placeOverlays();
        }
    }
}
