package au.gov.pelvedex.water.waterlive.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * Leaves every touch to GroupValuesActivity.onTouchEvent, which scrolls this view together with
 * the others.
 */
public class VScroll extends ScrollView {

    public VScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
