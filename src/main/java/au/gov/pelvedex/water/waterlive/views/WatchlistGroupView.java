/*
 * The header row of a watchlist group: a title, a subtitle, an expand or collapse arrow, and two
 * status markers, one for an alert and one for late data. setGroup sets all of them in one call
 * and needs the children bound by WatchlistGroupView_ first.
 */
package au.gov.pelvedex.water.waterlive.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import au.gov.pelvedex.water.waterlive.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(resName = "view_watchlist_group")
public class WatchlistGroupView extends FrameLayout {

    @ViewById(resName = "watchlist_group_title")
    protected TextView title;

    @ViewById(resName = "watchlist_group_subtitle")
    protected TextView subtitle;

    @ViewById(resName = "watchlist_group_arrow")
    protected ImageView arrow;

    @ViewById(resName = "watchlist_group_alert")
    protected View alert;

    @ViewById(resName = "watchlist_group_late")
    protected View late;


    public WatchlistGroupView(Context context) {
        super(context);
    }

    public WatchlistGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WatchlistGroupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setGroup(String titleText, String subtitleText, boolean hasAlert, boolean isLate, boolean isExpanded) {
        title.setText(titleText);
        subtitle.setText(subtitleText);

        // An expanded group shows the up arrow and neither marker, whatever hasAlert and isLate
        // say.
        if (isExpanded) {
            arrow.setImageResource(R.drawable.ic_action_up);
            alert.setVisibility(GONE);
            late.setVisibility(GONE);
        } else {
            arrow.setImageResource(R.drawable.ic_action_down);
            // A collapsed group gives the alert priority, so at most one marker shows. hasAlert
            // and isLate both true show only the alert; hasAlert false with isLate true shows only
            // the late marker.
            if (hasAlert) {
                alert.setVisibility(VISIBLE);
                late.setVisibility(GONE);
            } else {
                alert.setVisibility(GONE);
                if (isLate)
                    late.setVisibility(VISIBLE);
                else
                    late.setVisibility(GONE);
            }
        }
    }
}
