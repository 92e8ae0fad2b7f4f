/*
 * Subclass of WatchlistActivity that supplies the injected services and views and runs the
 * annotated methods on the right threads. onCreate registers this activity with its own
 * view-changed notifier and assigns the services. setContentView then fires onViewChanged, which
 * binds the view fields and the update click and only then calls setupUi. updateSiteValues is sent
 * to a background executor and displayWatchesUiThread is posted to the UI thread, each then
 * running the parent's code. IntentBuilder_ builds start intents from a context or from either
 * kind of fragment.
 */
package au.gov.pelvedex.water.waterlive;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import au.gov.pelvedex.water.waterlive.domain.SiteWatchList;
import au.gov.pelvedex.water.waterlive.service.SitesService_;
import au.gov.pelvedex.water.waterlive.service.UserDataService_;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WatchlistActivity_
    extends WatchlistActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's own notifier is swapped in only while init_ and super.onCreate run, so
        // the listener registered in init_ goes to it; the previous notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged, so setupUi runs here, after the services are set
        // and before onCreate returns.
        setContentView(R.layout.activity_watchlist);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The services are assigned before super.onCreate and before any view callback uses them.
        userDataService = UserDataService_.getInstance_(this);
        sitesService = SitesService_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static WatchlistActivity_.IntentBuilder_ intent(Context context) {
        return new WatchlistActivity_.IntentBuilder_(context);
    }

    public static WatchlistActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new WatchlistActivity_.IntentBuilder_(fragment);
    }

    public static WatchlistActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new WatchlistActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * findViewById returns null for an id the layout lacks, so the click listener is attached only
     * when updateView was found.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        listView = ((ExpandableListView) hasViews.internalFindViewById(R.id.watchlist_list_view));
        loadingView = hasViews.internalFindViewById(R.id.watchlist_loading);
        lastRetrievedTime = ((TextView) hasViews.internalFindViewById(R.id.watchlist_last_retrieved_time));
        updateView = ((FrameLayout) hasViews.internalFindViewById(R.id.watchlist_update_view));
        watchlistError = hasViews.internalFindViewById(R.id.watchlist_error);
        empty = hasViews.internalFindViewById(R.id.watchlist_empty);
        if (updateView!= null) {
            updateView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    WatchlistActivity_.this.updateClicked();
                }

            }
            );
        }
        // setupUi runs last, after every view field above is assigned, because it uses them.
        setupActionBarBack();
        setupUi();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.watchlist, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The home button calls home() and the edit item calls edit(); any other item goes to the
     * parent.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            this.home();
            return true;
        }
        if (itemId == R.id.watchlist_menu_edit) {
            this.edit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void displayWatchesUiThread(final boolean hideProgressBar) {
        // Posts the parent's method to the UI thread with no delay, because the background refresh
        // is what calls it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                WatchlistActivity_.super.displayWatchesUiThread(hideProgressBar);
            }

        }, 0L);
    }

    @Override
    protected void updateSiteValues(final List<SiteWatchList> siteWatches) {
        // Runs the parent's refresh on a background executor; any Throwable is handed to the
        // default uncaught-exception handler instead of being dropped.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    WatchlistActivity_.super.updateSiteValues(siteWatches);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<WatchlistActivity_.IntentBuilder_>
    {

        private android.support.v4.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, WatchlistActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), WatchlistActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), WatchlistActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Picks the starter in this order: support fragment, framework fragment, then activity
         * context. A non-activity context falls back to startActivity, which returns no result for
         * the request code.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
