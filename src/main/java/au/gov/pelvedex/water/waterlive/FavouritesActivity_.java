/*
 * Extends FavouritesActivity with the AndroidAnnotations wiring. It fetches both service beans
 * before the base onCreate runs, and binds the three views each time a content view is set, then
 * calls setupActionBarBack and setupUi. It maps options menu items to home and edit. It routes
 * loadSiteValues to a background executor and updateTriggers to the UI thread. Intent builders
 * start this class from a context or from either fragment type.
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

import au.gov.pelvedex.water.waterlive.domain.Favourite;
import au.gov.pelvedex.water.waterlive.service.SitesService_;
import au.gov.pelvedex.water.waterlive.service.UserDataService_;
import au.gov.pelvedex.water.waterlive.views.DragToReorderExpandableListView;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FavouritesActivity_ extends FavouritesActivity
    implements HasViews, OnViewChangedListener {


    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this activity's notifier as the current one while init_ and the base onCreate
        // run, so the registration in init_ lands on it; the previous notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged, which assigns the view fields and only then
        // calls setupUi.
        setContentView(R.layout.activity_favourites);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The beans are assigned before any view callback, so setupUi can use both services.
        userDataService = UserDataService_.getInstance_(this);
        sitesService = SitesService_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies listeners, so replacing the content view binds
        // the views and runs setupUi again.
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

    public static FavouritesActivity_.IntentBuilder_ intent(Context context) {
        return new FavouritesActivity_.IntentBuilder_(context);
    }

    public static FavouritesActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new FavouritesActivity_.IntentBuilder_(fragment);
    }

    public static FavouritesActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new FavouritesActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        listView = (DragToReorderExpandableListView) hasViews.internalFindViewById(R.id.favourites_list_view);
        emptyView =  hasViews.internalFindViewById(R.id.favourites_empty);
        loadingView =  hasViews.internalFindViewById(R.id.favourites_loading);
        // Runs after all three fields are assigned, so setupUi can use them.
        setupActionBarBack();
        setupUi();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.favourites, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // android.R.id.home is the action bar's home/up button.
                home();
                return true;
            case R.id.favourites_menu_edit:
                edit();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void updateTriggers() {
        // Posts the base method to the main thread with no delay, so the background task can call
        // it.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FavouritesActivity_.super.updateTriggers();
            }
        }, 0L);
    }

    @Override
    protected void loadSiteValues(final List<Favourite> allSites) {
        // Runs the base download loop on an executor thread. Any Throwable that escapes is passed
        // to the default uncaught exception handler instead of being dropped inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    FavouritesActivity_.super.loadSiteValues(allSites);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<FavouritesActivity_.IntentBuilder_> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, FavouritesActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), FavouritesActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), FavouritesActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Starts from the support fragment if one was given, otherwise from the framework
            // fragment. Failing both, an Activity context gets a start that returns a result, and
            // any other context gets a plain start.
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
