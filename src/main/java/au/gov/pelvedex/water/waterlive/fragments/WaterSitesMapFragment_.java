/*
 * Hooks the site map fragment into the AndroidAnnotations runtime. onCreate registers it with its
 * own view-changed notifier and injects the SitesService_ instance and any saved siteToView.
 * onViewCreated fires onViewChanged, which binds progressView and the info button and then runs
 * setupMarkerImages. loadSitesFromDb becomes a BackgroundExecutor task on the "sites" serial.
 * addSitesToMap is posted to the main thread so that the task can call it.
 */
package au.gov.pelvedex.water.waterlive.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import au.gov.pelvedex.water.waterlive.R;
import au.gov.pelvedex.water.waterlive.domain.Site;
import au.gov.pelvedex.water.waterlive.service.SitesService_;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WaterSitesMapFragment_
        extends WaterSitesMapFragment
        implements HasViews, OnViewChangedListener
{

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap lets init_ register this fragment with onViewChangedNotifier_, which
        // onViewCreated later fires. The previous notifier comes back once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // contentView_ is only set between onCreateView and onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent already inflates the layout, so this fallback only covers a null result.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_water_sites_map, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // From here until onViewChanged binds a new view, progressView is null, so setSiteType and
        // setSiteTypeAll need a live view.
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

    public static WaterSitesMapFragment_.FragmentBuilder_ builder() {
        return new WaterSitesMapFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs from onViewCreated, after onCreateView has set contentView_, so these lookups find
        // the inflated views.
        progressView = hasViews.internalFindViewById(R.id.water_sites_map_progress);
        View view_info_button = hasViews.internalFindViewById(R.id.water_sites_map_info_button);
        if (view_info_button != null) {
            view_info_button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    WaterSitesMapFragment_.this.info();
                }
            });
        }
        setupMarkerImages();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The same siteToView round trip is used in the state overview map.
        outState.putSerializable("siteToView", siteToView);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        siteToView = ((Site) savedInstanceState.getSerializable("siteToView"));
    }

    @Override
    protected void addSitesToMap(final List<Site> allSites, final boolean hideLoading) {
        // Called from the background read. Posting keeps the map changes on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                WaterSitesMapFragment_.super.addSitesToMap(allSites, hideLoading);
            }
        }, 0L);
    }

    @Override
    protected void loadSitesFromDb(final Site.SiteType siteType) {
        // Serialized, so two quick type switches add their markers in the order asked.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "sites") {


            public void execute() {
                try {
                    // The whole database read runs inside this task. Anything it throws goes to
                    // the default uncaught exception handler.
                    WaterSitesMapFragment_.super.loadSitesFromDb(siteType);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<WaterSitesMapFragment_.FragmentBuilder_, WaterSitesMapFragment>
    {



        @Override
        public WaterSitesMapFragment build() {
            // Returns the subclass so that injection and thread routing apply, with the builder's
            // arguments attached.
            WaterSitesMapFragment_ fragment_ = new WaterSitesMapFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
