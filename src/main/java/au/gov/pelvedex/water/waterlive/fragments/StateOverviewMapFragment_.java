/*
 * Hooks the state overview map fragment into the AndroidAnnotations runtime. onCreate registers it
 * with its own view-changed notifier and injects the SitesService_ instance and any saved
 * siteToView. onViewCreated then fires onViewChanged, which binds progressView and the info button
 * and runs setupMarkerImages. Both level loads become BackgroundExecutor tasks on the "levels"
 * serial. addSitesToMap and showErrorDialog are posted to the main thread, so the parent's
 * background loads can call them directly.
 */
package au.gov.pelvedex.water.waterlive.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import au.gov.pelvedex.water.waterlive.R;
import au.gov.pelvedex.water.waterlive.domain.Site;
import au.gov.pelvedex.water.waterlive.domain.StateOverviewLevel;
import au.gov.pelvedex.water.waterlive.service.SitesService_;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StateOverviewMapFragment_
        extends StateOverviewMapFragment
        implements HasViews, OnViewChangedListener
{

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the notifier makes init_ register this fragment on onViewChangedNotifier_, the
        // one that onViewCreated later fires. The earlier notifier is restored afterwards. init_
        // runs before super.onCreate so that service and siteToView are set first.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // contentView_ is only set between onCreateView and onDestroyView, so lookups outside that
        // span return null.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's onCreateView already inflates the layout, so the fallback inflation only
        // covers a null result.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_water_sites_map, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // From here until onViewChanged binds a new view, progressView is null, so the show
        // methods need a live view.
        super.onDestroyView();
        contentView_ = null;
        progressView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        service = SitesService_.getInstance_(getActivity());
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static StateOverviewMapFragment_.FragmentBuilder_ builder() {
        return new StateOverviewMapFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // progressView is bound before setupMarkerImages runs. The info button is optional:
        // without it, no click handler is set.
        progressView = hasViews.internalFindViewById(R.id.water_sites_map_progress);
        View view_info_button = hasViews.internalFindViewById(R.id.water_sites_map_info_button);
        if (view_info_button != null) {
            view_info_button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    StateOverviewMapFragment_.this.info();
                }
            });
        }
        setupMarkerImages();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // siteToView goes into the bundle as a Serializable and is read back by
        // restoreSavedInstanceState_ during the next onCreate.
        outState.putSerializable("siteToView", siteToView);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        siteToView = ((Site) savedInstanceState.getSerializable("siteToView"));
    }

    @Override
    protected void addSitesToMap(final List<StateOverviewLevel> allSites, final boolean hideLoading) {
        // Posts the parent's addSitesToMap to the main thread with no delay, so the background
        // loads can hand over their copied lists.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                StateOverviewMapFragment_.super.addSitesToMap(allSites, hideLoading);
            }
        }, 0L);
    }

    @Override
    protected void showErrorDialog() {
        // The dialog is posted the same way, so the parent's check for a vanished activity runs
        // when the post executes.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                StateOverviewMapFragment_.super.showErrorDialog();
            }
        }, 0L);
    }

    @Override
    protected void loadStorageLevels() {
        // One serial for both loads, so loads from quick mode switches finish in the order asked.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "levels") {


            public void execute() {
                try {
                    // Errors that escape the parent's load, such as ones thrown before its try
                    // block, go to the default uncaught exception handler.
                    StateOverviewMapFragment_.super.loadStorageLevels();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected void loadRiverFloodLevels() {
        // Shares the "levels" serial with the storage load, so the two loads never run at the same
        // time.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "levels") {


            public void execute() {
                try {
                    StateOverviewMapFragment_.super.loadRiverFloodLevels();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<StateOverviewMapFragment_.FragmentBuilder_, StateOverviewMapFragment>
    {



        @Override
        public StateOverviewMapFragment build() {
            // Creates the subclass rather than the parent so that injection and thread routing
            // apply, and attaches the builder's arguments.
            StateOverviewMapFragment_ fragment_ = new StateOverviewMapFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
