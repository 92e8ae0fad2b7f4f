/*
 * Row view for a favourite group, with a title, an optional value link, a delete icon and an
 * expand/collapse arrow. setGroup sets the row up for a real group and stores the group and the
 * delete listener that the click handlers use later. setAddGroup turns the same view into the "add
 * a group" row and clears both. Clicking the value opens GroupValuesActivity for the stored group;
 * clicking delete reports the group to the listener.
 */
package au.gov.pelvedex.water.waterlive.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import au.gov.pelvedex.water.waterlive.GroupValuesActivity;
import au.gov.pelvedex.water.waterlive.R;
import au.gov.pelvedex.water.waterlive.domain.FavouriteGroup;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_favourite_group)
public class FavouriteGroupView extends FrameLayout {
    @ViewById(R.id.favourite_group_delete)
    protected ImageView deleteButton;
    @ViewById(R.id.favourite_group_title)
    protected TextView title;
    @ViewById(R.id.favourite_group_value)
    protected TextView value;
    @ViewById(R.id.favourite_group_arrow)
    protected ImageView arrow;
    private FavouriteGroup group;
    private DeleteGroupListener listener;

    public FavouriteGroupView(Context context) {
        super(context);
    }

    public FavouriteGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FavouriteGroupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Every call resets visibility, so a reused row keeps nothing from its last group. For
     * example, editMode=true, canDelete=false and showValues=true hide both delete and value,
     * because edit mode overrides showValues.
     */
    public void setGroup(FavouriteGroup group, boolean expanded, boolean showValues,
                         DeleteGroupListener listener, boolean editMode, boolean canDelete) {
        this.group = group;
        this.listener = listener;

        title.setText(group.getName());

        deleteButton.setVisibility(View.GONE);
        arrow.setVisibility(View.VISIBLE);

        if (showValues) {
            value.setVisibility(VISIBLE);
        } else {
            value.setVisibility(GONE);
        }

        if (editMode) {
            if (canDelete) {
                deleteButton.setVisibility(VISIBLE);
            }
            value.setVisibility(GONE); // values are hidden in edit mode
        }

        if (expanded) {
            arrow.setImageResource(R.drawable.ic_action_up);
        } else {
            arrow.setImageResource(R.drawable.ic_action_down);
        }
    }

    /**
     * The arrow is made INVISIBLE rather than GONE, so it still takes up its space in this row.
     */
    public void setAddGroup() {
        this.group = null;
        this.listener = null;

        arrow.setVisibility(View.INVISIBLE);
        value.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);

        title.setText(R.string.add_a_group);
    }

    @Click(R.id.favourite_group_value)
    protected void valuesClicked() {
        getContext().startActivity(GroupValuesActivity.start(getContext(), group));
    }

    @Click(R.id.favourite_group_delete)
    protected void deleteClicked() {
        // A null listener, as after setAddGroup, makes the click do nothing.
        if (listener != null) {
            listener.onGroupDelete(group);
        }
    }

    public interface DeleteGroupListener {
        public void onGroupDelete(FavouriteGroup group);
    }
}
