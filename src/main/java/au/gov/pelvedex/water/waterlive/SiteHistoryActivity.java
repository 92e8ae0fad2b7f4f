/*
 * Shows the history of one measured value for a site, passed in as an extra, in tabbed pages with
 * an action-bar spinner for the time frame. Every type gets a graph and a table page; water-level
 * and reservoir water-level types also get a cross-section page. Choosing a frame records it and
 * shows stored values. If the service says they need updating, it first shows the loading view,
 * downloads graph and table values in the background, and then displays again. Opening the
 * cross-section page swaps the spinner entries, and leaving it can restore them. currentTimeFrame
 * survives instance-state saves and links the spinner, the page listener and timeFrameSelected.
 */
package au.gov.pelvedex.water.waterlive;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import au.gov.pelvedex.water.waterlive.domain.HistoricalValue;
import au.gov.pelvedex.water.waterlive.domain.InstantaneousValue;
import au.gov.pelvedex.water.waterlive.domain.SiteHistoryTimeFrame;
import au.gov.pelvedex.water.waterlive.domain.SiteVariableType;
import au.gov.pelvedex.water.waterlive.fragments.DisableableViewPager;
import au.gov.pelvedex.water.waterlive.fragments.SiteHistoryCrossSectionFragment;
import au.gov.pelvedex.water.waterlive.fragments.SiteHistoryCrossSectionFragment_;
import au.gov.pelvedex.water.waterlive.fragments.SiteHistoryFragment;
import au.gov.pelvedex.water.waterlive.fragments.SiteHistoryGraphFragment_;
import au.gov.pelvedex.water.waterlive.fragments.SiteHistoryTableFragment;
import au.gov.pelvedex.water.waterlive.fragments.SiteHistoryTableFragment_;
import au.gov.pelvedex.water.waterlive.service.SitesService;

import com.commonsware.cwac.pager.PageDescriptor;
import com.commonsware.cwac.pager.SimplePageDescriptor;
import com.commonsware.cwac.pager.v4.ArrayPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.DrawableRes;

@EActivity(R.layout.activity_site_history)
public class SiteHistoryActivity extends AbstractWaterLiveActivity {

    /**
     * Fragment tags used by createFragment to choose which page to build.
     */
    private static final String GRAPH_TAG = "GRAPH_TAG";

    private static final String TABLE_TAG = "TABLE_TAG";

    private static final String CROSS_SECTION = "CROSS_SECTION";

    /**
     * Index of the cross-section page, which exists only when a third tab is added in setupUi.
     * Both onPageSelected and displayValues rely on this index.
     */
    private static final int CROSS_SECTION_POSITION = 2;

    @ViewById(R.id.sites_history_loading)
    protected View loadingView;

    @ViewById(R.id.sites_history_tabs)
    protected TabPageIndicator indicator;

    @ViewById(R.id.sites_history_viewpager)
    protected DisableableViewPager viewPager;

    @DrawableRes(R.drawable.ab_solid_waterlive)
    protected Drawable actionBarBackground;

    /**
     * Required: setupUi dereferences it straight away for the title and tab choice.
     */
    @Extra
    protected InstantaneousValue value;

    @Bean
    protected SitesService service;

    private ArrayPagerAdapter siteHistoryPagerAdapter;

    /**
     * Restored after recreation and used in setupUi to reselect the spinner entry. When nothing is
     * stored, Week is used.
     */
    @InstanceState
    protected SiteHistoryTimeFrame currentTimeFrame;

    private Spinner spinner;

    /**
     * Builds the intent for the SiteHistoryActivity_ subclass with value attached as the extra.
     */
    public static Intent start(Context context, InstantaneousValue value) {
        return SiteHistoryActivity_.intent(context).value(value).get();
    }

    @AfterViews
    protected void setupUi() {
        // Sets the service's server mode before any history lookup or download.
        service.setServerMode(getApplicationContext());
        setTitle(value.getType().getName());

        final List<PageDescriptor> tabs = new ArrayList<PageDescriptor>();
        tabs.add(new SimplePageDescriptor(GRAPH_TAG, "Graph"));
        tabs.add(new SimplePageDescriptor(TABLE_TAG, "Table"));
        // Only these two types get a third page, so there are either 2 or 3 pages.
        if (value.getType() == SiteVariableType.WaterLevel || value.getType() == SiteVariableType.ReservoirWaterLevel) {
            tabs.add(new SimplePageDescriptor(CROSS_SECTION, "Cross Section"));
        }

        // Builds each page's fragment from its descriptor's tag. A tag not listed here throws
        // IllegalArgumentException.
        siteHistoryPagerAdapter = new ArrayPagerAdapter<Fragment>(getSupportFragmentManager(), tabs) {
            @Override
            protected Fragment createFragment(PageDescriptor desc) {
                if (desc.getFragmentTag() == GRAPH_TAG) {
                    return SiteHistoryGraphFragment_.builder().build();
                } else if (desc.getFragmentTag() == TABLE_TAG) {
                    return SiteHistoryTableFragment_.builder().build();
                } else if(desc.getFragmentTag() == CROSS_SECTION){
                    return SiteHistoryCrossSectionFragment_.builder().build();
                } else {
                    throw new IllegalArgumentException("Unknown tag " + desc.getFragmentTag());
                }
            }
        };

        viewPager.setAdapter(siteHistoryPagerAdapter);
        // displayValues reaches each page through getExistingFragment, so it relies on this.
        viewPager.setOffscreenPageLimit(3); // keep the fragments of all pages alive

        indicator.setViewPager(viewPager);

        final ActionBar actionBar = getActionBar();

        Context context = actionBar.getThemedContext();

        // With a day range the labels are Day, Week, Month, ThreeMonth, SixMonth, Year (6
        // entries). Without one, Day is left out (5 entries). onPageSelected relies on these
        // counts.
        final List<String> timePeriods = new ArrayList<String>();

        if (value.getType().supportsDayRange()) {
            timePeriods.add(SiteHistoryTimeFrame.Day.getLabel());
        }

        timePeriods.add(SiteHistoryTimeFrame.Week.getLabel());
        timePeriods.add(SiteHistoryTimeFrame.Month.getLabel());
        timePeriods.add(SiteHistoryTimeFrame.ThreeMonth.getLabel());
        timePeriods.add(SiteHistoryTimeFrame.SixMonth.getLabel());
        timePeriods.add(SiteHistoryTimeFrame.Year.getLabel());

        // Uses the action bar's themed context so the drop-down rows match the action bar style.
        final ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, timePeriods);

        spinner =
                new Spinner(SiteHistoryActivity.this, null, android.R.attr.actionDropDownStyle);

        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // ArrayAdapter edits the list it was given, so the add/remove calls in
                // onPageSelected change timePeriods too, and position still matches the label
                // shown.
                SiteHistoryTimeFrame timeFrame =
                        SiteHistoryTimeFrame.findByLabel(timePeriods.get(position));
                // Already on the UI thread here; timeFrameSelected also records the frame.
                timeFrameSelected(timeFrame);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Reselects the saved frame after recreation. Otherwise it selects Week, the starting
        // frame.
        if (currentTimeFrame != null) {
            spinner.setSelection(adapter.getPosition(currentTimeFrame.getLabel()));
        } else {
            spinner.setSelection(adapter.getPosition(SiteHistoryTimeFrame.Week.getLabel()));
        }

        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // With a day range the list becomes Day, Week, Month, Year, Current (5 entries).
                // Without one it becomes Week, Month, Year, Current (4 entries). Selecting Current
                // triggers the spinner listener when the position changes, and that path shows the
                // current value on the cross-section page.
                if (position == CROSS_SECTION_POSITION) {
                    adapter.add(SiteHistoryTimeFrame.Current.getLabel());
                    adapter.remove(SiteHistoryTimeFrame.ThreeMonth.getLabel());
                    adapter.remove(SiteHistoryTimeFrame.SixMonth.getLabel());
                    currentTimeFrame = SiteHistoryTimeFrame.Current;
                    spinner.setSelection(adapter.getPosition(SiteHistoryTimeFrame.Current.getLabel()));
                } else if (adapter.getCount() == 5) {
                    if (value.getType().supportsDayRange()) {
                        adapter.remove(SiteHistoryTimeFrame.Current.getLabel());
                        adapter.insert(SiteHistoryTimeFrame.ThreeMonth.getLabel(), 3);
                        adapter.insert(SiteHistoryTimeFrame.SixMonth.getLabel(), 4);
                    }
                    // Current is only valid on the cross-section page, so leaving that page falls
                    // back to Week.
                    if (currentTimeFrame != null && SiteHistoryTimeFrame.Current.getLabel().equalsIgnoreCase(currentTimeFrame.getLabel())) {
                        currentTimeFrame = SiteHistoryTimeFrame.Week;
                        spinner.setSelection(adapter.getPosition(SiteHistoryTimeFrame.Week.getLabel()));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The spinner sits at the right of the action bar. It shows only after custom display is
        // enabled on the next line.
        actionBar.setCustomView(spinner, new ActionBar.LayoutParams(Gravity.RIGHT));
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setBackgroundDrawable(actionBarBackground);

    }

    @UiThread
    protected void timeFrameSelected(SiteHistoryTimeFrame timeFrame) {

        // Calls can arrive late from the spinner or from the background load; once the activity is
        // destroyed they are dropped.
        if(isActivityDestroyed()){
            return;
        }

        currentTimeFrame = timeFrame;

        // When an update is needed, stored values are shown at once and the loading view stays up.
        // loadValues then fetches fresh data and calls displayValues again with hideLoadingView
        // true.
        if (service.siteHistoryNeedsUpdating(value.getSiteId(), value.getType(), timeFrame)) {

            loadingView.setVisibility(View.VISIBLE);
            displayValues(timeFrame, false);

            loadValues(timeFrame);
        } else {
            displayValues(timeFrame, true);
        }
    }

    /**
     * Runs off the UI thread and performs both downloads in order. Any failure is logged, and the
     * final displayValues still runs, so the loading view is always hidden. If no graph values are
     * stored, the pages show the period error.
     */
    @Background
    protected void loadValues(SiteHistoryTimeFrame frame) {
        try {
            service.downloadAndUpdateSiteGraphHistoricalValues(value.getSiteId(), value.getType(),
                frame);
            service.downloadAndUpdateSiteTableHistoricalValues(value.getSiteId(), value.getType(),
                frame);
        } catch (Exception e) {
            Log.e(LogTags.UI, "Error loading historical values " + value.getSiteId(), e);
        }

        // displayValues is a UI-thread method, so this call hands the work back to the UI thread.
        displayValues(frame, true);
    }

    @UiThread
    protected void displayValues(SiteHistoryTimeFrame frame, boolean hideLoadingView) {

        if(isActivityDestroyed()){
            return;
        }

        if (hideLoadingView) {
            loadingView.setVisibility(View.GONE);
        }

        // The Current frame needs no history lookup: the cross-section page at index 2 shows the
        // instantaneous value itself.
        if (frame == SiteHistoryTimeFrame.Current) {
            SiteHistoryCrossSectionFragment crossSectionFragment = (SiteHistoryCrossSectionFragment)siteHistoryPagerAdapter.getExistingFragment(CROSS_SECTION_POSITION);
            crossSectionFragment.showCurrentValue(value);
        } else {
            List<HistoricalValue> graphValues =
                service.getSiteGraphHistoricalValues(value.getSiteId(), value.getType(), frame);
            List<HistoricalValue> tableValues =
                service.getSiteTableHistoricalValues(value.getSiteId(), value.getType(), frame);

            // && binds before ||, so this returns when graphValues is empty, or when tableValues
            // is empty on the final display. A final display with no graph values means the period
            // could not be loaded, and every page says so.
            if (graphValues.isEmpty() || tableValues.isEmpty() && hideLoadingView) {
                // On an early display (hideLoadingView false) with empty graph values, this
                // returns silently and leaves the loading view up for the later pass.
                if (graphValues.isEmpty() && hideLoadingView) {
                    for (int i = 0; i < siteHistoryPagerAdapter.getCount(); i++) {
                        ((SiteHistoryFragment) siteHistoryPagerAdapter.getExistingFragment(i)).showPeriodError(getString(R.string.period_error));
                    }
                }
                return;
            }

            // Needed because a non-empty graph with an empty table on an early display gets past
            // the return above. In that case false || (true && false) is false, and this check
            // stops the pages being filled.
            if (!graphValues.isEmpty() && !tableValues.isEmpty()) {
                for (int i = 0; i < siteHistoryPagerAdapter.getCount(); i++) {
                    SiteHistoryFragment fragment = (SiteHistoryFragment) siteHistoryPagerAdapter.getExistingFragment(i);
                    // The table page gets table values. Every other page, including the
                    // cross-section page, gets graph values.
                    if (fragment instanceof SiteHistoryTableFragment) {
                        fragment.showHistoricalData(value.getSiteId(), value.getType(), frame, tableValues);
                    } else {
                        fragment.showHistoricalData(value.getSiteId(), value.getType(), frame, graphValues);
                    }
                }

            }
        }
    }

}
