/*
 * Inflates view_watchlist_item into the row once, looks up its five child views and wires the
 * delete and edit clicks to the parent's handlers. Each constructor registers the row with its own
 * OnViewChangedNotifier. onFinishInflate inflates the layout and then notifies, which runs
 * onViewChanged to fill the fields. The build factories call onFinishInflate themselves, since a
 * view created in code gets no such call from a layout inflater.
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

public final class WatchlistItemView_
    extends WatchlistItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate so later calls cannot add the layout's children a second
     * time.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public WatchlistItemView_(Context context) {
        super(context);
        init_();
    }

    public WatchlistItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public WatchlistItemView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Use this instead of the constructor when creating the row in code, so its fields are ready
     * before setItem.
     */
    public static WatchlistItemView build(Context context) {
        WatchlistItemView_ instance = new WatchlistItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_watchlist_item, this);
            // Notifying only after inflate means the id lookups in onViewChanged can find the new
            // children.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The superclass call runs on every invocation, even when inflation is skipped.
        super.onFinishInflate();
    }

    private void init_() {
        // Installs this row's notifier as the current one, registers the row on it, then puts back
        // the previous notifier so any notifier already in use is left undisturbed.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static WatchlistItemView build(Context context, AttributeSet attrs) {
        WatchlistItemView_ instance = new WatchlistItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static WatchlistItemView build(Context context, AttributeSet attrs, int defStyle) {
        WatchlistItemView_ instance = new WatchlistItemView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        title = ((TextView) hasViews.internalFindViewById(R.id.watchlist_item_title));
        deleteButton = ((ImageView) hasViews.internalFindViewById(R.id.watchlist_item_delete));
        editButton = ((ImageView) hasViews.internalFindViewById(R.id.watchlist_item_edit));
        alertView = ((ImageView) hasViews.internalFindViewById(R.id.watchlist_item_alert));
        lateView = ((ImageView) hasViews.internalFindViewById(R.id.watchlist_item_late));
        // If the layout lacks one of these ids the field stays null and no click listener is
        // attached.
        if (deleteButton != null) {
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Routes the click to the parent's handler, which passes the bound SiteWatch
                    // to the listener.
                    deleteClicked();
                }
            });
        }
        if (editButton != null) {
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editClicked();
                }
            });
        }
    }

}
