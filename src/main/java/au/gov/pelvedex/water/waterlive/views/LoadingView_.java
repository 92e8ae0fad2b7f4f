/*
 * Concrete LoadingView that inflates view_loading into itself, binds the text and image fields,
 * then calls setupUi to apply the attribute text and start the animation. The constructors
 * register the instance with a private notifier. build, or a later onFinishInflate, inflates once
 * and fires that notifier so onViewChanged runs. The superclass constructors read the attribute
 * text before init_, so loadingText is already set when setupUi runs.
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

public final class LoadingView_ extends LoadingView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the layout from being inflated twice, which would also run setupUi again through the
     * notifier.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public LoadingView_(Context context) {
        super(context);
        init_();
    }

    public LoadingView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public LoadingView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static LoadingView build(Context context) {
        LoadingView_ instance = new LoadingView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_loading, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this instance's notifier current only for the registration, then restores the
        // previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static LoadingView build(Context context, AttributeSet attrs) {
        LoadingView_ instance = new LoadingView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static LoadingView build(Context context, AttributeSet attrs, int defStyle) {
        LoadingView_ instance = new LoadingView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        loadingTextView = ((TextView) hasViews.internalFindViewById(R.id.loading_text));
        loadingImage = ((ImageView) hasViews.internalFindViewById(R.id.loading_image));
        // Called only after both fields are bound, because setupUi uses loadingImage and may use
        // loadingTextView.
        setupUi();
    }

}
