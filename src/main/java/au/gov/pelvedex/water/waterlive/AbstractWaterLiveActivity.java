package au.gov.pelvedex.water.waterlive;

import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens: an up arrow in the action bar that leaves the screen, and a flag that
 * background work checks before it touches a screen that is gone.
 */
public abstract class AbstractWaterLiveActivity extends FragmentActivity {

    private boolean activityDestroyed = false;

    @Override
    protected void onDestroy() {
        activityDestroyed = true;
        super.onDestroy();
    }

    public boolean isActivityDestroyed() {
        return activityDestroyed;
    }

    protected void setupActionBarBack() {
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    protected void home() {
        finish();
    }

    /**
     * The generated subclasses handle home themselves; screens without one rely on this.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            home();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
