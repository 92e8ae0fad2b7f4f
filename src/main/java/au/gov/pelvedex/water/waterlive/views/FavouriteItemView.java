/*
 * Row view for a single favourite, showing its name, delete and reorder icons, and at most one
 * status icon for late or alert. setItem stores the favourite and the listener and sets the
 * visibilities. Edit mode is read from the hosting FavouritesActivity, and only there do delete,
 * reorder and drag become active. A touch on the row asks the listener to start a drag, and a
 * delete click reports the stored favourite.
 */
package au.gov.pelvedex.water.waterlive.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import au.gov.pelvedex.water.waterlive.FavouritesActivity;
import au.gov.pelvedex.water.waterlive.R;
import au.gov.pelvedex.water.waterlive.domain.Favourite;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.Touch;
import org.androidannotations.annotations.ViewById;

@EViewGroup(resName = "view_favourite_item")
public class FavouriteItemView extends FrameLayout {
    @ViewById(R.id.favourite_item_title)
    protected TextView title;
    @ViewById(R.id.favourite_item_delete)
    protected ImageView deleteButton;
    @ViewById(R.id.favourite_item_redorder)
    protected ImageView reOrder;

    @ViewById(R.id.favourite_item_alert)
    protected ImageView alert;
    @ViewById(R.id.favourite_item_late)
    protected ImageView late;

    private Favourite favourite;
    private FavouriteItemListener listener;

    public FavouriteItemView(Context context) {
        super(context);
    }

    public FavouriteItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FavouriteItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Late takes priority over alert: isLate=true with isAlert=true shows only the late icon, and
     * both false hide both icons.
     */
    public void setItem(Favourite favourite, boolean isAlert, boolean isLate,
                        FavouriteItemListener listener) {

        this.listener = listener;
        this.favourite = favourite;
        title.setText(favourite.getName());
        deleteButton.setVisibility(View.GONE);
        // Reorder is INVISIBLE rather than GONE outside edit mode, so it keeps its space in the
        // row.
        reOrder.setVisibility(View.INVISIBLE);

        // Any other host context leaves the row in view mode, with no delete or reorder.
        if (getContext() instanceof FavouritesActivity) {
            if (((FavouritesActivity) getContext()).isEditMode()) {
                deleteButton.setVisibility(View.VISIBLE);
                reOrder.setVisibility(View.VISIBLE);

            }
        }

        if (isLate) {
            late.setVisibility(View.VISIBLE);
            alert.setVisibility(View.GONE);
        } else if (isAlert) {
            late.setVisibility(View.GONE);
            alert.setVisibility(View.VISIBLE);
        } else {
            late.setVisibility(View.GONE);
            alert.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false so the touch is not consumed and the row's normal click handling still goes
     * ahead.
     */
    @Touch(R.id.favourite_item)
    protected boolean dragHandleClicked(MotionEvent ev) {
        if (listener != null) {
            // drag not allowed unless we are in edit mode
            if (getContext() instanceof FavouritesActivity) {
                if (((FavouritesActivity) getContext()).isEditMode()) {
                    listener.onDragStarted(this);
                }
            }
        }
        return false;
    }

    @Click(R.id.favourite_item_delete)
    protected void deleteClicked() {
        // A null listener makes the delete click do nothing.
        if (listener != null) {
            listener.onItemDelete(favourite);
        }
    }

    public interface FavouriteItemListener {
        public void onItemDelete(Favourite favourite);

        public void onDragStarted(View v);
    }
}
