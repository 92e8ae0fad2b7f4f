/*
 * Concrete subclass that Android starts in place of LoadingActivity. It fills in the injected
 * services and loadingView, and runs the annotated methods on the right thread. In onCreate it
 * registers itself as the view-change listener; setting the layout then fires onViewChanged, which
 * binds loadingView and calls setupUi, so setup runs only once the views exist. Methods marked for
 * the UI thread are posted through UiThreadExecutor, background ones run through
 * BackgroundExecutor, and each then calls the LoadingActivity body. IntentBuilder_ builds and
 * launches the intent from a Context or either kind of fragment.
 */
package au.gov.pelvedex.water.waterlive;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import au.gov.pelvedex.water.waterlive.service.SitesService_;
import au.gov.pelvedex.water.waterlive.service.UserDataService_;
import au.gov.pelvedex.water.waterlive.views.LoadingView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoadingActivity_
    extends LoadingActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * The notifier belongs to this instance: it holds the listener registered in init_ and is
     * fired by every setContentView overload.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_ and super.onCreate, so
        // registerOnViewChangedListener attaches to this instance's notifier; the previous
        // notifier is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set last, so view binding and setupUi run after the base onCreate and the
        // service lookups.
        setContentView(R.layout.activity_loading);
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    /**
     * Both services are looked up with this activity as context before any view or setupUi code
     * needs them.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        userDataService = UserDataService_.getInstance_(this);
        siteService = SitesService_.getInstance_(this);
    }

    /**
     * Each overload notifies after the content is set, so whichever way content is set, the views
     * are rebound and setupUi runs again.
     */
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

    public static LoadingActivity_.IntentBuilder_ intent(Context context) {
        return new LoadingActivity_.IntentBuilder_(context);
    }

    public static LoadingActivity_.IntentBuilder_ intent(android.app.Fragment supportFragment) {
        return new LoadingActivity_.IntentBuilder_(supportFragment);
    }

    public static LoadingActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new LoadingActivity_.IntentBuilder_(fragment);
    }

    /**
     * Runs after each setContentView. If the id is not in the layout, loadingView becomes null.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        loadingView = ((LoadingView) hasViews.internalFindViewById(R.id.loading_loading_view_text));
        setupActionBarBack();
        setupUi();
        setupActionBarBack();
    }

    /**
     * The Home item in the action bar goes to home(); any other item is left to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                home();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void loadingError() {
        // Posts to the main thread with no delay, so loadSites can call this from its background
        // thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoadingActivity_.super.loadingError();
            }


        }, 0L);
    }

    @Override
    protected void loadingComplete(final boolean disClaimerAccepted) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoadingActivity_.super.loadingComplete(disClaimerAccepted);
            }


        }, 0L);
    }

    @Override
    public void onStageChanged(final String newStage) {
        // Download progress arrives from the background download, so the base method is posted to
        // the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoadingActivity_.super.onStageChanged(newStage);
            }


        }, 0L);
    }

    @Override
    public void registerBinding(final Context context) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoadingActivity_.super.registerBinding(context);
            }


        }, 0L);
    }

    @Override
    protected void loadSites() {
        // The load runs on BackgroundExecutor. A Throwable that escapes it is passed to the
        // default uncaught-exception handler instead of being lost.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    LoadingActivity_.super.loadSites();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }


        });
    }

    @Override
    protected void updateAlert() {
        // updateAlert's polling runs here, so its one-second sleeps never block the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    LoadingActivity_.super.updateAlert();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }


        });
    }

    /**
     * Holds at most one fragment, set by whichever constructor was used; that fragment decides how
     * startForResult launches.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<LoadingActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, LoadingActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), LoadingActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), LoadingActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Tries the support fragment first, then the framework fragment, then an Activity. A
            // plain Context cannot return a result, so it falls back to startActivity and
            // requestCode is not used.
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
