/*
 * Fills the inherited ProgressImageView with R.layout.view_image and binds its image and progress
 * fields to that layout's children. Each constructor registers the view with its own
 * OnViewChangedNotifier. onFinishInflate inflates the layout and fires that notifier, which calls
 * back onViewChanged to look the children up by id. The build factories construct a view and call
 * onFinishInflate themselves, so a view made in code comes back filled and bound.
 */
package au.gov.pelvedex.water.waterlive.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import au.gov.pelvedex.water.waterlive.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProgressImageView_
    extends ProgressImageView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate, so a repeated call neither adds a second copy of the
     * layout nor binds the fields again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ProgressImageView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public ProgressImageView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ProgressImageView_(Context context) {
        super(context);
        init_();
    }

    public static ProgressImageView build(Context context) {
        ProgressImageView_ instance = new ProgressImageView_(context);
        // A view created with new gets no onFinishInflate from a layout inflater, so the factory
        // makes the call before returning.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_image, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static current notifier is swapped for this view's own notifier only while
        // registering. Restoring it afterwards leaves whatever notifier another view had installed
        // in place.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        // T is erased, so a child of the wrong type fails with ClassCastException at the caller's
        // cast or assignment, not here.
        return ((T) findViewById(id));
    }

    public static ProgressImageView build(Context context, AttributeSet attrs) {
        ProgressImageView_ instance = new ProgressImageView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ProgressImageView build(Context context, AttributeSet attrs, int defStyle) {
        ProgressImageView_ instance = new ProgressImageView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    public void onViewChanged(HasViews hasViews) {
        image = ((ImageView) hasViews.internalFindViewById(R.id.view_image_image));
        progress = hasViews.internalFindViewById(R.id.view_image_progress);
    }

}
