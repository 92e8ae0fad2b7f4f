/*
 * Completes SiteInstantaneousValueView by inflating R.layout.view_site_instantaneous_value into
 * itself and binding its five protected widget fields. Every constructor registers the view with a
 * private OnViewChangedNotifier. onFinishInflate inflates the layout and fires the notifier, which
 * runs onViewChanged to find each child by id. Until that has happened the fields are null and
 * setInstantaneousValue would fail.
 */
package au.gov.pelvedex.water.waterlive.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import au.gov.pelvedex.water.waterlive.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SiteInstantaneousValueView_
    extends SiteInstantaneousValueView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps inflation to once per instance; later onFinishInflate calls only pass on to the
     * superclass.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SiteInstantaneousValueView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public SiteInstantaneousValueView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public SiteInstantaneousValueView_(Context context) {
        super(context);
        init_();
    }

    public static SiteInstantaneousValueView build(Context context) {
        SiteInstantaneousValueView_ instance = new SiteInstantaneousValueView_(context);
        // An inflater never sends onFinishInflate to a view built with new, so build calls it to
        // inflate and bind before handing the view out.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_site_instantaneous_value, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swap, register, restore: only this view's notifier receives the listener, and the
        // notifier that was current before stays current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        // T is erased, so this cast checks nothing; a wrong widget type fails at the explicit
        // casts in onViewChanged.
        return ((T) findViewById(id));
    }

    public static SiteInstantaneousValueView build(Context context, AttributeSet attrs) {
        SiteInstantaneousValueView_ instance = new SiteInstantaneousValueView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static SiteInstantaneousValueView build(Context context, AttributeSet attrs, int defStyle) {
        SiteInstantaneousValueView_ instance = new SiteInstantaneousValueView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    public void onViewChanged(HasViews hasViews) {
        // Each cast throws ClassCastException if the layout's child with that id is a different
        // widget type.
        type = ((TextView) hasViews.internalFindViewById(R.id.site_measurement_type));
        value = ((TextView) hasViews.internalFindViewById(R.id.site_measurement_value));
        updated = ((TextView) hasViews.internalFindViewById(R.id.site_measurement_updated));
        icon = ((ImageView) hasViews.internalFindViewById(R.id.site_measurement_type_icon));
        miniInfo = ((TextView) hasViews .internalFindViewById(R.id.site_mini_info_value) );
    }

}
