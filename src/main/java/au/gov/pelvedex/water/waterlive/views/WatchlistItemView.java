/*
 * A list row that shows one watched site's label, an icon for a late or alert state, and delete
 * and edit buttons that appear only when the row sits in a WatchlistActivity in edit mode. setItem
 * binds a SiteWatch and a listener, and the delete and edit clicks hand that same SiteWatch back
 * to the listener. setAddItem turns the row into a prompt entry with every icon hidden. The view
 * fields are assigned by WatchlistItemView_ after inflation, so both setters must run only after
 * that.
 */
package au.gov.pelvedex.water.waterlive.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import au.gov.pelvedex.water.waterlive.R;
import au.gov.pelvedex.water.waterlive.WatchlistActivity;
import au.gov.pelvedex.water.waterlive.domain.SiteWatch;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(resName = "view_watchlist_item")
public class WatchlistItemView extends FrameLayout {

    public WatchlistItemView(Context context) {
        super(context);
    }

    public WatchlistItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WatchlistItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @ViewById(resName = "watchlist_item_title")
    protected TextView title;

    @ViewById(resName = "watchlist_item_delete")
    protected ImageView deleteButton;

    @ViewById(resName = "watchlist_item_edit")
    protected ImageView editButton;

    @ViewById(resName = "watchlist_item_alert")
    protected ImageView alertView;

    @ViewById(resName = "watchlist_item_late")
    protected ImageView lateView;

    private SiteWatch siteWatch;
    private SiteWatchItemListener siteWatchItemListener;

    /**
     * Late wins over alert: with late=true and alert=true only the late icon shows, and with both
     * false neither does. The buttons are set to GONE first, so a row bound again outside edit
     * mode drops buttons it showed before.
     */
    public void setItem(SiteWatch siteWatch, boolean alert, boolean late, SiteWatchItemListener listener) {
        this.siteWatch = siteWatch;
        this.siteWatchItemListener = listener;

        title.setText(siteWatch.getLabel());

        deleteButton.setVisibility(View.GONE);
        editButton.setVisibility(View.GONE);
        // Any other host context skips this check, so the buttons stay hidden.
        if (getContext() instanceof WatchlistActivity) {
            if (((WatchlistActivity)getContext()).isEditMode()) {
                deleteButton.setVisibility(View.VISIBLE);
                editButton.setVisibility(View.VISIBLE);
            }
        }
        if (late) {
            lateView.setVisibility(View.VISIBLE);
            alertView.setVisibility(View.GONE);
        } else if (alert) {
            alertView.setVisibility(View.VISIBLE);
            lateView.setVisibility(View.GONE);
        } else {
            alertView.setVisibility(View.GONE);
            lateView.setVisibility(View.GONE);
        }
    }

    /**
     * siteWatch and the listener are left as they were; only the title and visibility change.
     */
    public void setAddItem() {
        title.setText(R.string.add_an_alert);
        deleteButton.setVisibility(View.GONE);
        editButton.setVisibility(View.GONE);
        alertView.setVisibility(View.GONE);
        lateView.setVisibility(View.GONE);
    }

    @Click(R.id.watchlist_item_delete)
    protected void deleteClicked() {
        // With no listener, as before any setItem call, the click does nothing.
        if (siteWatchItemListener != null) {
            siteWatchItemListener.onItemDelete(siteWatch);
        }
    }

    @Click(R.id.watchlist_item_edit)
    protected void editClicked() {
        if (siteWatchItemListener != null) {
            siteWatchItemListener.onItemEdit(siteWatch);
        }
    }

    /**
     * The callback receives the SiteWatch bound by the latest setItem call.
     */
    public interface SiteWatchItemListener {
        void onItemDelete(SiteWatch siteWatch);
        void onItemEdit(SiteWatch siteWatch);
    }
}
