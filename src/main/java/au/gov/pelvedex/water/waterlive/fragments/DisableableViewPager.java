package au.gov.pelvedex.water.waterlive.fragments;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The site history pager, declared as sites_history_viewpager in the layout.
 */
public class DisableableViewPager extends ViewPager {

    public DisableableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
