package au.gov.pelvedex.water.waterlive.adapters;

import android.content.Context;
import android.widget.CursorAdapter;

import com.j256.ormlite.android.AndroidDatabaseResults;

/**
 * A CursorAdapter over ORMLite results, whose rows subclasses map through the results themselves.
 */
public abstract class NotifiableCursorAdapter extends CursorAdapter {

    protected AndroidDatabaseResults results;

    /**
     * The lists build their adapter on a background thread, so no content observer (which needs a
     * looper) is registered: flags 0.
     */
    public NotifiableCursorAdapter(Context context, AndroidDatabaseResults results) {
        super(context, results.getRawCursor(), 0);
        this.results = results;
    }

    /**
     * Swaps in new results, closing the old cursor, and notifies the list.
     */
    public void changeResults(AndroidDatabaseResults results) {
        this.results = results;
        changeCursor(results.getRawCursor());
    }
}
