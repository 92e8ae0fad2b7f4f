/*
 * Robolectric tests for the site history screen, which opens when a value view on a site's
 * overview is tapped. openHistory launches the app once per test and keeps the SitesService_ in
 * the service field. It then opens the overview, waits for a value view of the requested type,
 * taps it and waits until the loading view is hidden. The tests check the get_ts_traces request
 * bodies recorded by the test server, the graph, table and cross section pages, and the time-frame
 * spinner in the action bar. They also check when stored values are reused rather than downloaded
 * again. One test calls the private download method through reflection to check how trailing zero
 * readings are trimmed.
 */
package au.gov.pelvedex.water.waterlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import au.gov.pelvedex.water.waterlive.domain.HistoricalValue;
import au.gov.pelvedex.water.waterlive.domain.InstantaneousValue;
import au.gov.pelvedex.water.waterlive.domain.Site;
import au.gov.pelvedex.water.waterlive.domain.SiteHistoryTimeFrame;
import au.gov.pelvedex.water.waterlive.domain.SiteVariableType;
import au.gov.pelvedex.water.waterlive.service.SitesService;
import au.gov.pelvedex.water.waterlive.service.SitesService_;
import au.gov.pelvedex.water.waterlive.views.SiteInstantaneousValueView;

import com.github.mikephil.charting.charts.BarChart;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SiteHistoryTest extends AppTest {

    static {
        // A spinner selection reaches its listener once, as on a device.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /**
     * Set on the first openHistory call of a test and reused by later calls, so a second site
     * opened in the same test shares the launched app.
     */
    private SitesService_ service;
    /**
     * The overview most recently opened by openHistory; the failure test taps it again to reopen
     * the history screen.
     */
    private Activity overview;

    @Test
    public void weekOfWaterLevelShownInGraphAndTable() {
        Activity history = openHistory("410001", SiteVariableType.WaterLevel);
        assertEquals("Water Level", history.getTitle().toString());
        // Opening history first shows the graph_use help dialog, and its title is checked here.
        assertEquals(history.getString(R.string.graph_use), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        Calendar start = Calendar.getInstance();
        start.add(Calendar.WEEK_OF_YEAR, -1);
        // The expected start_time is midnight on the same weekday one week earlier, written as
        // yyyyMMdd followed by 000000 for the time.
        String startTime = new SimpleDateFormat("yyyyMMdd").format(start.getTime()) + "000000";
        List<String> bodies = bodies();
        // Two requests are expected, both with the site, the start time and varto 100. The first
        // is for the graph at a one-hour interval, the second for the table with a multiplier of
        // 6.
        assertEquals(2, bodies.size());
        for (int i = 0; i < 2; i++) {
            assertTrue(bodies.get(i), bodies.get(i).contains("\"site_list\":\"410001\"") && bodies.get(i).contains("\"start_time\":\"" + startTime)
                    && bodies.get(i).contains("\"varto\":\"100\"") && bodies.get(i).contains("\"interval\":\"hour\",\"multiplier\":\"" + (i == 0 ? 1 : 6)));
        }

        // Graph: hourly means, oldest first, one line entry each, labelled with the weekday.
        List<HistoricalValue> graph = service.getSiteGraphHistoricalValues("410001", SiteVariableType.WaterLevel, SiteHistoryTimeFrame.Week);
        // More than 6 × 24 = 144 points shows the graph holds hourly values across at least six
        // days.
        assertTrue(graph.size() > 6 * 24);
        CustomLineChart line = history.findViewById(R.id.line_chart);
        assertEquals(graph.size(), line.getData().getEntryCount());
        // The x-axis label at index 0 is the weekday, formatted as EEE, of the oldest point.
        assertEquals(new SimpleDateFormat("EEE").format(graph.get(0).getTime()),
                line.getXAxis().getValueFormatter().getAxisLabel(0, line.getXAxis()));
        assertEquals(View.GONE, history.findViewById(R.id.bar_chart).getVisibility());

        // Table: six-hour means, newest first.
        List<HistoricalValue> table = service.getSiteTableHistoricalValues("410001", SiteVariableType.WaterLevel, SiteHistoryTimeFrame.Week);
        ViewGroup rows = history.findViewById(R.id.site_history_table_body);
        assertEquals(table.size(), rows.getChildCount());
        // A week at six-hour steps gives about 7 × 4 = 28 rows. Hourly points are six times
        // denser, so the table must also be smaller than a fifth of the graph, for example under
        // 168 / 5 = 33.6.
        assertTrue(table.size() >= 28 && table.size() < graph.size() / 5);
        // Row 0 must show the first table value, which is the newest period because the table runs
        // newest first.
        assertEquals(table.get(0).getFormattedTime(), text(rows.getChildAt(0), R.id.site_history_row_heading));
        assertEquals(table.get(0).getFormattedValue(), text(rows.getChildAt(0), R.id.site_history_row_data));
    }

    @Test
    public void aggregatedVariableShowsAsBars() {
        Activity history = openHistory("410001", SiteVariableType.RainfallTo9Am);
        for (String body : bodies()) {
            // Every rainfall request uses varto 10 with daily means, where water level uses hourly
            // intervals.
            assertTrue(body, body.contains("\"varto\":\"10\"") && body.contains("\"data_type\":\"mean\",\"interval\":\"day\",\"multiplier\":\"1\""));
        }
        BarChart bars = history.findViewById(R.id.bar_chart);
        assertEquals(View.VISIBLE, bars.getVisibility());
        assertEquals(View.GONE, history.findViewById(R.id.line_chart).getVisibility());
        List<HistoricalValue> graph = service.getSiteGraphHistoricalValues("410001", SiteVariableType.RainfallTo9Am, SiteHistoryTimeFrame.Week);
        // There are six daily totals for the week, and the sixth bar's height must match the sixth
        // value within 0.0005.
        assertEquals(6, graph.size());
        assertEquals(graph.get(5).getValue(), bars.getData().getDataSets().get(0).getEntries().get(5).getY(), 0.0005);
        // Daily totals have no Day frame and no cross section.
        assertEquals(List.of("Week", "Month", "3 Month", "6 Month", "Year"), labels(history));
        // The pager has only two pages because this variable has no cross section page.
        assertEquals(2, ((ViewPager) history.findViewById(R.id.sites_history_viewpager)).getAdapter().getCount());
    }

    @Test
    public void changingTheTimeFrameReloadsOnlyWhenStale() {
        Activity history = openHistory("410001", SiteVariableType.WaterLevel);
        ViewGroup rows = history.findViewById(R.id.site_history_table_body);
        int weekRows = rows.getChildCount();

        select(history, "Month");
        // Four requests in all: two for the week on opening, then graph and table for the month,
        // the fourth with a daily interval.
        assertEquals(4, server.count("get_ts_traces"));
        assertTrue(bodies().get(3).contains("\"interval\":\"day\""));
        assertEquals(service.getSiteTableHistoricalValues("410001", SiteVariableType.WaterLevel, SiteHistoryTimeFrame.Month).size(), rows.getChildCount());

        // The week downloaded a moment ago is still fresh: shown from the store, not downloaded.
        select(history, "Week");
        // The count is unchanged and the row count matches the week, so the rows came from the
        // store.
        assertEquals(4, server.count("get_ts_traces"));
        assertEquals(weekRows, rows.getChildCount());

        // Three months have no cache time, so they are downloaded on every choice.
        select(history, "3 Month");
        // Each choice of 3 Month adds two requests: the count goes from 4 to 6, then from 6 to 8
        // after a Week choice that downloads nothing.
        assertEquals(6, server.count("get_ts_traces"));
        select(history, "Week");
        select(history, "3 Month");
        assertEquals(8, server.count("get_ts_traces"));
    }

    @Test
    public void crossSectionTabShowsTheCurrentLevel() {
        Activity history = openHistory("410001", SiteVariableType.WaterLevel);
        // The gauge text is "max=11.1,min=0.7"; the site keeps them as its section's bounds.
        Site site = service.getSite("410001");
        assertEquals(0.7, site.getCrossSectionMinValue(), 0.0005);
        assertEquals(11.1, site.getCrossSectionMaxValue(), 0.0005);

        // Page index 2 is the cross section; selecting it switches the spinner to Current, so the
        // test waits for that before reading labels.
        ViewPager pager = history.findViewById(R.id.sites_history_viewpager);
        pager.setCurrentItem(2);
        Host.waitFor(() -> spinner(history).getSelectedItem().equals("Current"), 10);
        // On the cross section page the choices drop 3 Month and 6 Month and add Current.
        assertEquals(List.of("Day", "Week", "Month", "Year", "Current"), labels(history));
        // The service's first value for the site is the water level, and its time becomes the
        // cross section heading.
        InstantaneousValue current = service.getSiteValues("410001").get(0);
        assertEquals(SiteVariableType.WaterLevel, current.getType());
        Host.waitFor(() -> current.getFormattedTime().equals(text(history, R.id.site_history_cross_title)), 10);
        // A drawable in site_history_frame and a hidden error show the section was drawn. The
        // count is still the two opening requests, so this page downloads no traces.
        assertNotNull(((ImageView) history.findViewById(R.id.site_history_frame)).getDrawable());
        assertEquals(View.GONE, history.findViewById(R.id.site_history_cross_section_error).getVisibility());
        assertEquals(2, server.count("get_ts_traces"));

        // Leaving the tab brings back the periods and the week.
        pager.setCurrentItem(0);
        // Going back to page 0 restores the full list of periods and selects Week instead of
        // Current.
        Host.waitFor(() -> spinner(history).getSelectedItem().equals("Week"), 10);
        assertEquals(List.of("Day", "Week", "Month", "3 Month", "6 Month", "Year"), labels(history));

        // A river with no surveyed section says so on that tab.
        Activity dubbo = openHistory("421001", SiteVariableType.WaterLevel);
        ((ViewPager) dubbo.findViewById(R.id.sites_history_viewpager)).setCurrentItem(2);
        Host.waitFor(() -> "No cross section is available for this site".equals(text(dubbo, R.id.site_history_cross_section_error)), 10);
        assertEquals(View.VISIBLE, dubbo.findViewById(R.id.site_history_cross_section_error).getVisibility());
    }

    @Test
    public void trailingZeroReadingsAreTrimmedOutsideTheDayFrame() throws Exception {
        launch(true);
        // Launches directly instead of through openHistory, because this test calls the service
        // without any screen.
        service = SitesService_.getInstance_(RuntimeEnvironment.getApplication());
        // An hour at which the discharge point has been shut (status 0) for under six hours.
        long hour = 3600000L;
        // Rounds the current time down to a whole hour and steps back one more hour, so end is a
        // completed hour; for example 10:40 becomes 10:00 and then 09:00.
        long end = System.currentTimeMillis() / hour * hour - hour;
        // Steps back hour by hour until the status at end is 0 and the status six hours earlier is
        // not 0.
        while (server.valueAt("418001", 189, end) != 0 || server.valueAt("418001", 189, end - 6 * hour) == 0) {
            end -= hour;
        }
        long lastOpen = end;
        // Steps back from end in 15-minute steps to the latest non-zero reading, the last moment
        // the point was open.
        while (server.valueAt("418001", 189, lastOpen) == 0) {
            lastOpen -= 15 * 60000L;
        }
        // The download method is private, so reflection opens it. Its arguments are the site,
        // variable, time frame, end date and use.
        Method download = SitesService.class.getDeclaredMethod("downloadAndUpdateSiteHistoricalValues", String.class,
                SiteVariableType.class, SiteHistoryTimeFrame.class, Date.class, HistoricalValue.HistoricalValueUse.class);
        download.setAccessible(true);
        List<?> week = (List<?>) download.invoke(service, "418001", SiteVariableType.DischargePointStatus,
                SiteHistoryTimeFrame.Week, new Date(end), HistoricalValue.HistoricalValueUse.Graph);
        List<?> day = (List<?>) download.invoke(service, "418001", SiteVariableType.DischargePointStatus,
                SiteHistoryTimeFrame.Day, new Date(end), HistoricalValue.HistoricalValueUse.Graph);
        HistoricalValue lastWeek = (HistoricalValue) week.get(week.size() - 1);
        // In the Week frame the trailing zeros are cut, so the last value is the non-zero reading
        // at lastOpen.
        assertEquals(lastOpen, lastWeek.getTime().getTime());
        assertNotEquals(0, lastWeek.getValue(), 0);
        HistoricalValue lastDay = (HistoricalValue) day.get(day.size() - 1);
        // The Day frame keeps the zeros, so its last value is the zero reading at end itself.
        assertEquals(end, lastDay.getTime().getTime());
        assertEquals(0, lastDay.getValue(), 0);
    }

    @Test
    public void failedDownloadShowsThePeriodErrorAndIsRetried() {
        // Every get_ts_traces request gets an HTTP 500 response until clearFailing is called.
        server.setFailing("get_ts_traces", 500);
        Activity history = openHistory("410001", SiteVariableType.WaterLevel);
        // The graph's download fails, so the table's is not tried.
        assertEquals(1, server.count("get_ts_traces"));
        // There is no chart data, no table rows and nothing stored for the week.
        assertNull(((CustomLineChart) history.findViewById(R.id.line_chart)).getData());
        assertEquals(0, ((ViewGroup) history.findViewById(R.id.site_history_table_body)).getChildCount());
        assertTrue(service.getSiteGraphHistoricalValues("410001", SiteVariableType.WaterLevel, SiteHistoryTimeFrame.Week).isEmpty());
        // The chart and the table both show the period_error text.
        for (int error : new int[]{R.id.site_history_chart_error, R.id.site_history_table_error}) {
            assertEquals(history.getString(R.string.period_error), ((TextView) history.findViewById(error)).getText().toString());
        }

        // Nothing was marked fresh, so the next opening downloads again and shows the week.
        server.clearFailing();
        // Reopening from the kept overview downloads again, and the wait lasts until table rows
        // appear.
        find(overview.getWindow().getDecorView(), SiteVariableType.WaterLevel).performClick();
        Activity again = Host.next(overview);
        Host.waitFor(() -> ((ViewGroup) again.findViewById(R.id.site_history_table_body)).getChildCount() > 0, 30);
        // One failed request plus the graph and table downloads make three.
        assertEquals(3, server.count("get_ts_traces"));
    }

    /** Launches the app, opens the site's overview and taps its value of the type. */
    private Activity openHistory(String siteId, SiteVariableType type) {
        // The app is launched only once per test; later calls reuse it and its service.
        if (service == null) {
            service = SitesService_.getInstance_(launch(true));
        }
        overview = Host.open(SiteOverviewActivity.start(RuntimeEnvironment.getApplication(), service.getSite(siteId)));
        // The overview fills its value views later, so the view tree is searched until a view of
        // the type appears.
        Host.waitFor(() -> find(overview.getWindow().getDecorView(), type) != null, 30);
        find(overview.getWindow().getDecorView(), type).performClick();
        Activity history = Host.next(overview);
        // Returns only after the loading view is hidden, so callers see the downloads finished.
        Host.waitFor(() -> history.findViewById(R.id.sites_history_loading).getVisibility() == View.GONE, 30);
        return history;
    }

    /** Picks a time frame in the action bar spinner and lets any download finish. */
    private void select(Activity history, String label) {
        // The request count is taken before the change, to tell whether the selection downloaded
        // anything.
        int requests = server.count("get_ts_traces");
        View loading = history.findViewById(R.id.sites_history_loading);
        // Selects by the label's position in the adapter; a label that is not listed gives -1 from
        // indexOf.
        spinner(history).setSelection(labels(history).indexOf(label));
        Host.waitFor(() -> label.equals(spinner(history).getSelectedItem()), 10);
        // Done when loading is hidden and either no new request or exactly two (graph and table)
        // were made. Without the count check, the wait could end before a download had started.
        Host.waitFor(() -> loading.getVisibility() == View.GONE
                && (server.count("get_ts_traces") == requests || server.count("get_ts_traces") == requests + 2), 30);
    }

    private static Spinner spinner(Activity history) {
        // The time-frame spinner is the action bar's custom view.
        return (Spinner) history.getActionBar().getCustomView();
    }

    private static List<String> labels(Activity history) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < spinner(history).getAdapter().getCount(); i++) {
            labels.add((String) spinner(history).getAdapter().getItem(i));
        }
        return labels;
    }

    private static List<String> bodies() {
        List<String> bodies = new ArrayList<>();
        // Bodies are listed in the order the requests arrived, so index 0 is the first
        // get_ts_traces request.
        server.received("get_ts_traces").forEach(r -> bodies.add(r.body()));
        return bodies;
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search for the first SiteInstantaneousValueView whose value has the given type;
     * returns null when none matches.
     */
    private static View find(View view, SiteVariableType type) {
        if (view instanceof SiteInstantaneousValueView && ((SiteInstantaneousValueView) view).getInstantaneousValue().getType() == type) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
