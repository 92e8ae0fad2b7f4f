package au.gov.pelvedex.water.waterlive.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView whose child rows can be dragged to a new place once startDragging is
 * called. The drop is handed to the adapter, which must implement
 * DragToReorderExpandableListAdapter.
 */
public class DragToReorderExpandableListView extends ExpandableListView {

    /**
     * Flat position of the row being dragged, or INVALID_POSITION when there is no drag.
     */
    private int dragPosition = INVALID_POSITION;
    private View dragView;
    private float downY;

    public DragToReorderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts dragging the child row at this flat position. Group rows are not dragged, and a drag
     * already under way is kept, as the row calls this for every touch event.
     */
    public void startDragging(int flatPosition) {
        if (dragPosition != INVALID_POSITION
                || getPackedPositionType(getExpandableListPosition(flatPosition)) != PACKED_POSITION_TYPE_CHILD) {
            return;
        }
        dragPosition = flatPosition;
        dragView = getChildAt(flatPosition - getFirstVisiblePosition());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The down event reaches here before the row can start a drag, so it gives the start point.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        }
        // Once a drag has started, the rest of the gesture comes to onTouchEvent.
        return dragPosition != INVALID_POSITION || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (dragView != null) {
                    dragView.setTranslationY(ev.getY() - downY);
                }
                break;
            case MotionEvent.ACTION_UP:
                int from = dragPosition;
                stopDragging();
                drop(from, pointToPosition((int) ev.getX(), (int) ev.getY()));
                break;
            case MotionEvent.ACTION_CANCEL:
                stopDragging();
                break;
        }
        return true;
    }

    private void stopDragging() {
        if (dragView != null) {
            dragView.setTranslationY(0);
        }
        dragView = null;
        dragPosition = INVALID_POSITION;
    }

    /**
     * Drop rule: on a child of the same group the two children swap places; on a child of another
     * group the dragged child goes to the end of that group; on a group row it goes to the start
     * of that group, or to its end when the group has no children (FavouritesActivity's adapter
     * ignores appends to its "Add Group" row). Anywhere else nothing changes.
     */
    private void drop(int from, int to) {
        if (to == INVALID_POSITION || to == from) {
            return;
        }
        long fromPacked = getExpandableListPosition(from);
        long toPacked = getExpandableListPosition(to);
        int group = getPackedPositionGroup(fromPacked);
        int child = getPackedPositionChild(fromPacked);
        int toGroup = getPackedPositionGroup(toPacked);
        DragToReorderExpandableListAdapter adapter = (DragToReorderExpandableListAdapter) getExpandableListAdapter();

        int toType = getPackedPositionType(toPacked);
        if (toType == PACKED_POSITION_TYPE_CHILD) {
            if (toGroup == group) {
                adapter.swapChildPositions(group, child, getPackedPositionChild(toPacked));
            } else {
                adapter.appendChildToGroup(group, child, toGroup);
            }
        } else if (toType == PACKED_POSITION_TYPE_GROUP) {
            if (getExpandableListAdapter().getChildrenCount(toGroup) == 0) {
                adapter.appendChildToGroup(group, child, toGroup);
            } else {
                adapter.prependChildToGroup(group, child, toGroup);
            }
        }
    }

    /**
     * Implemented by the list's adapter. Indexes are those before the move.
     */
    public interface DragToReorderExpandableListAdapter {
        public void swapChildPositions(int groupIndex, int childIndexOne, int childIndexTwo);

        public void appendChildToGroup(int currentGroupIndex, int childIndex, int newGroupIndex);

        public void prependChildToGroup(int currentGroupIndex, int childIndex, int newGroupIndex);
    }
}
