/*
 * Concrete AddGroupDialogView that inflates view_add_group_dialog into itself and binds
 * addGroupText. Each constructor registers the instance with its own OnViewChangedNotifier. build
 * then calls onFinishInflate, which inflates once and fires that notifier, and its callback
 * onViewChanged looks the EditText up by id. Get instances through build, because the constructors
 * alone do not inflate the layout.
 */
package au.gov.pelvedex.water.waterlive.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import au.gov.pelvedex.water.waterlive.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AddGroupDialogView_ extends AddGroupDialogView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the layout from being inflated twice when onFinishInflate runs both from build and
     * later from a layout inflater.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public AddGroupDialogView_(Context context) {
        super(context);
        init_();
    }

    public AddGroupDialogView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public AddGroupDialogView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static AddGroupDialogView build(Context context) {
        AddGroupDialogView_ instance = new AddGroupDialogView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_add_group_dialog, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this instance's notifier the current one so the registration lands on it, then
        // restores the previous notifier so other views keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static AddGroupDialogView build(Context context, AttributeSet attrs) {
        AddGroupDialogView_ instance = new AddGroupDialogView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static AddGroupDialogView build(Context context, AttributeSet attrs, int defStyle) {
        AddGroupDialogView_ instance = new AddGroupDialogView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs after inflation; if the layout has no such id, the field is left null.
        addGroupText = ((EditText) hasViews.internalFindViewById(R.id.add_group_edittext));
    }

}
