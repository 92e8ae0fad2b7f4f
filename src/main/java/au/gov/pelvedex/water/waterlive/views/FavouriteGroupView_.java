/*
 * Concrete FavouriteGroupView that inflates view_favourite_group into itself, binds its four child
 * views and wires the value and delete click handlers. The constructors register the instance with
 * a private OnViewChangedNotifier. build calls onFinishInflate, which inflates once and fires that
 * notifier, so onViewChanged has run and the fields are ready before setGroup or setAddGroup is
 * called. Use build rather than a bare constructor, which leaves every view field null.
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

public final class FavouriteGroupView_ extends FavouriteGroupView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first inflation, so a second onFinishInflate, such as one from an XML inflater
     * after build, does not add the layout's children again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public FavouriteGroupView_(Context context) {
        super(context);
        init_();
    }

    public FavouriteGroupView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public FavouriteGroupView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static FavouriteGroupView build(Context context) {
        FavouriteGroupView_ instance = new FavouriteGroupView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_favourite_group, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this instance's notifier, registers, then swaps the previous one back, so the
        // registration reaches only this view.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static FavouriteGroupView build(Context context, AttributeSet attrs) {
        FavouriteGroupView_ instance = new FavouriteGroupView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static FavouriteGroupView build(Context context, AttributeSet attrs, int defStyle) {
        FavouriteGroupView_ instance = new FavouriteGroupView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        title = ((TextView) hasViews.internalFindViewById(R.id.favourite_group_title));
        value = ((TextView) hasViews.internalFindViewById(R.id.favourite_group_value));
        deleteButton = ((ImageView) hasViews.internalFindViewById(R.id.favourite_group_delete));
        arrow = ((ImageView) hasViews.internalFindViewById(R.id.favourite_group_arrow));
        // The null check keeps binding from failing when the layout lacks this id; the view then
        // simply gets no click handler.
        if (value != null) {
            value.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    // Forwards to the base class handler, which uses the group stored by setGroup.
                    FavouriteGroupView_.this.valuesClicked();
                }

            }
            );
        }
        // Same guard for the delete icon; the handler it attaches reports the stored group only
        // when a listener is set.
        if (deleteButton != null) {
            deleteButton.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    FavouriteGroupView_.this.deleteClicked();
                }

            }
            );
        }
    }

}
