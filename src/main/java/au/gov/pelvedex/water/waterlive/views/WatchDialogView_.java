/*
 * Completes WatchDialogView by inflating R.layout.view_watch_dialog into itself and binding the
 * sensor, condition and valueText fields. Every constructor registers the view with its own
 * OnViewChangedNotifier. onFinishInflate inflates the layout and notifies, which runs
 * onViewChanged. WatchDialogView.showDialog gets its view from build(Context), so the fields are
 * bound before setSite touches them.
 */
package au.gov.pelvedex.water.waterlive.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import au.gov.pelvedex.water.waterlive.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WatchDialogView_
    extends WatchDialogView
    implements HasViews, OnViewChangedListener
{

    /**
     * Makes sure the dialog layout is inflated into this view at most once, however often
     * onFinishInflate runs.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public WatchDialogView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public WatchDialogView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public WatchDialogView_(Context context) {
        super(context);
        init_();
    }

    public static WatchDialogView build(Context context) {
        WatchDialogView_ instance = new WatchDialogView_(context);
        // Views made with new are never sent onFinishInflate by an inflater, so build triggers
        // inflation and binding itself.
        instance.onFinishInflate();
        return instance;
    }

    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_watch_dialog, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The registration goes only to this instance's notifier. The previously current notifier
        // is put back so other views are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; a mismatch surfaces as ClassCastException in onViewChanged's
        // casts.
        return ((T) findViewById(id));
    }

    public static WatchDialogView build(Context context, AttributeSet attrs) {
        WatchDialogView_ instance = new WatchDialogView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static WatchDialogView build(Context context, AttributeSet attrs, int defStyle) {
        WatchDialogView_ instance = new WatchDialogView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    public void onViewChanged(HasViews hasViews) {
        // Binding happens only from the notifier fired in onFinishInflate. Before that, these
        // fields are null.
        sensor = ((Spinner) hasViews.internalFindViewById(R.id.alert_dialog_sensor));
        condition = ((Spinner) hasViews.internalFindViewById(R.id.alert_dialog_condition));
        valueText = ((EditText) hasViews.internalFindViewById(R.id.alert_dialog_value));
    }

}
