/*
 * Concrete AndroidAnnotations subclass of AllSiteListFragment that injects the service beans,
 * tracks the content view and sends the annotated methods to their threads. onCreate installs this
 * fragment's own view notifier while init_ injects the services and registers for view changes.
 * onViewCreated then fires that notifier, which calls setupUi. setServerMode runs on the
 * background executor, while setAdapter and backToUi are posted to the UI thread, and each
 * delegates to the superclass method. builder() creates instances and attaches their arguments.
 */
package au.gov.pelvedex.water.waterlive.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import au.gov.pelvedex.water.waterlive.service.SitesService_;
import au.gov.pelvedex.water.waterlive.service.UserDataService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AllSiteListFragment_
    extends AllSiteListFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_, so registerOnViewChangedListener binds to
        // this fragment's notifier, and the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that lookups after the view is destroyed return null instead of stale views.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        service = SitesService_.getInstance_(getActivity());
        userDataService = UserDataService_.getInstance_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, and so setupUi, once the view exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        setupUi();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, AllSiteListFragment>
    {


        @Override
        public AllSiteListFragment build() {
            AllSiteListFragment_ fragment_ = new AllSiteListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

    @Override
    protected void setAdapter(final SiteAdapter newAdapter) {
        // Posted with zero delay to the UI thread, so the background search can hand over its
        // adapter safely.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AllSiteListFragment_.super.setAdapter(newAdapter);
            }

        }
        , 0);
    }

    @Override
    protected void backToUi() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AllSiteListFragment_.super.backToUi();
            }

        }
        , 0);
    }

    @Override
    protected void setServerMode() {
        // Runs the superclass's search on a background thread instead of the caller's thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    AllSiteListFragment_.super.setServerMode();
                } catch (Throwable e) {
                    // Errors thrown on the background thread go to the default uncaught exception
                    // handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
