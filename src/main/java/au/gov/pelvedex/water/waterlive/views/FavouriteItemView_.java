/*
 * Concrete FavouriteItemView that inflates view_favourite_item into itself, binds the title and
 * icon fields, and wires the delete click and the row's touch listener. Each constructor registers
 * the instance with a private OnViewChangedNotifier. build calls onFinishInflate, which inflates
 * once and fires that notifier, so onViewChanged has run before setItem is used. Get instances
 * through build, since a bare constructor leaves the fields null.
 */
package au.gov.pelvedex.water.waterlive.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import au.gov.pelvedex.water.waterlive.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FavouriteItemView_ extends FavouriteItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Stops a second inflation when onFinishInflate is called again, for example by the framework
     * after build.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public FavouriteItemView_(Context context) {
        super(context);
        init_();
    }

    public FavouriteItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public FavouriteItemView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static FavouriteItemView build(Context context) {
        FavouriteItemView_ instance = new FavouriteItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_favourite_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registers while this instance's notifier is current, then restores the previous one so
        // other views keep their own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static FavouriteItemView build(Context context, AttributeSet attrs) {
        FavouriteItemView_ instance = new FavouriteItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static FavouriteItemView build(Context context, AttributeSet attrs, int defStyle) {
        FavouriteItemView_ instance = new FavouriteItemView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        title = ((TextView) hasViews.internalFindViewById(R.id.favourite_item_title));
        deleteButton = ((ImageView) hasViews.internalFindViewById(R.id.favourite_item_delete));
        reOrder = ((ImageView) hasViews.internalFindViewById(R.id.favourite_item_redorder));
        alert = ((ImageView) hasViews.internalFindViewById(R.id.favourite_item_alert));
        late = ((ImageView) hasViews.internalFindViewById(R.id.favourite_item_late));
        // The row container is looked up only to attach the touch listener and is not kept in a
        // field.
        View _view_favourite_item = hasViews.internalFindViewById(R.id.favourite_item);
        // Without this id in the layout, no click handler is attached and delete cannot be
        // triggered.
        if (deleteButton != null) {
            deleteButton.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    FavouriteItemView_.this.deleteClicked();
                }

            }
            );
        }
        // Without this id in the layout, no touch listener is set and drags never start.
        if (_view_favourite_item != null) {
            _view_favourite_item.setOnTouchListener(new OnTouchListener() {


                @Override
                public boolean onTouch(android.view.View view, android.view.MotionEvent motionEvent) {
                    // Passes the handler's result back; dragHandleClicked always returns false, so
                    // the touch is never consumed here.
                    return FavouriteItemView_.this.dragHandleClicked(motionEvent);
                }

            }
            );
        }
    }

}
