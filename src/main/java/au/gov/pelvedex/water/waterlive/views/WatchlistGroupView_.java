/*
 * Completes WatchlistGroupView by inflating R.layout.view_watchlist_group into itself and binding
 * title, subtitle, arrow, alert and late to its children. Every constructor registers the view
 * with a private OnViewChangedNotifier. onFinishInflate inflates the layout and fires that
 * notifier, and onViewChanged then looks the children up by id. setGroup can only be used once
 * that has run, since the fields are null before.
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

public final class WatchlistGroupView_
    extends WatchlistGroupView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set by the first onFinishInflate, so later calls do not inflate a second copy or rebind the
     * fields.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public WatchlistGroupView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public WatchlistGroupView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public WatchlistGroupView_(Context context) {
        super(context);
        init_();
    }

    public static WatchlistGroupView build(Context context) {
        WatchlistGroupView_ instance = new WatchlistGroupView_(context);
        // An inflater never calls onFinishInflate on a view built with new, so every build factory
        // calls it before returning.
        instance.onFinishInflate();
        return instance;
    }

    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_watchlist_group, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This view's notifier is made current just for the registration, then the earlier one is
        // restored. That keeps the listener off any notifier another view installed.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        // T is erased, so nothing is checked here; the casts and assignments in onViewChanged are
        // where a wrong type fails.
        return ((T) findViewById(id));
    }

    public static WatchlistGroupView build(Context context, AttributeSet attrs) {
        WatchlistGroupView_ instance = new WatchlistGroupView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static WatchlistGroupView build(Context context, AttributeSet attrs, int defStyle) {
        WatchlistGroupView_ instance = new WatchlistGroupView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    public void onViewChanged(HasViews hasViews) {
        title = ((TextView) hasViews.internalFindViewById(R.id.watchlist_group_title));
        subtitle = ((TextView) hasViews.internalFindViewById(R.id.watchlist_group_subtitle));
        arrow = ((ImageView) hasViews.internalFindViewById(R.id.watchlist_group_arrow));
        // alert and late are plain Views, so no cast is needed; only their visibility is ever
        // changed.
        alert = hasViews.internalFindViewById(R.id.watchlist_group_alert);
        late = hasViews.internalFindViewById(R.id.watchlist_group_late);
    }

}
