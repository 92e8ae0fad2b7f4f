package au.gov.pelvedex.water.waterlive.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * Leaves every touch to GroupValuesActivity.onTouchEvent, which scrolls this view together with
 * the others.
 */
public class HScroll extends HorizontalScrollView {

    public HScroll(Context context, AttributeSet attrs) {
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
