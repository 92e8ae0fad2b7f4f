/*
 * Drives the site overview screen under Robolectric against the server inherited from AppTest,
 * checking both what the screen shows and which requests reach the server. open() launches Main
 * once per test instance, starts SiteOverviewActivity for a site record from SitesService_ and
 * returns once the loading view is gone. The static helpers read the rendered views: value cells
 * from the measurement grid, the resource behind a compound drawable or menu icon, and a pager
 * page by its on-screen position. The tests cover downloading and caching values, refresh and
 * staleness, the favourites and watch dialogs, the photo pager handing off to ViewImagesActivity,
 * and the trend arrows.
 */
package au.gov.pelvedex.water.waterlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import au.gov.pelvedex.water.waterlive.domain.FavouriteGroup;
import au.gov.pelvedex.water.waterlive.domain.InstantaneousValue;
import au.gov.pelvedex.water.waterlive.domain.LastUpdatedTime;
import au.gov.pelvedex.water.waterlive.service.NSWWaterDBHelper;
import au.gov.pelvedex.water.waterlive.service.SitesService_;
import au.gov.pelvedex.water.waterlive.service.UserDataService_;
import au.gov.pelvedex.water.waterlive.views.SiteInstantaneousValueView;

import com.fasterxml.jackson.databind.JsonNode;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class SiteOverviewTest extends AppTest {

    /**
     * Kept between calls so later opens in the same test reuse the launched Main; JUnit makes a
     * new instance for each test, so each test launches Main once.
     */
    private Activity main;

    /** Launches the app to Main once, then opens the site's overview as the lists and maps do. */
    private SiteOverviewActivity open(String siteId) {
        if (main == null) {
            main = main();
        }
        // The activity is opened from the intent built by SiteOverviewActivity.start, which is
        // handed the site record looked up by id.
        SiteOverviewActivity overview = (SiteOverviewActivity) Host.open(
                SiteOverviewActivity.start(main, SitesService_.getInstance_(main).getSite(siteId)));
        // The loading view goes away whether the load succeeded or failed, so tests where the
        // server is made to fail still get the activity back.
        Host.waitFor(() -> overview.loadingView.getVisibility() == View.GONE, 30);
        return overview;
    }

    /** The grid's value cells, row by row. */
    private static List<SiteInstantaneousValueView> cells(SiteOverviewActivity overview) {
        List<SiteInstantaneousValueView> cells = new ArrayList<>();
        // Each child of measurements is a row; only SiteInstantaneousValueView children are
        // collected, so any other child of a row is skipped, and the order is row by row, left to
        // right.
        for (int row = 0; row < overview.measurements.getChildCount(); row++) {
            ViewGroup rowLayout = (ViewGroup) overview.measurements.getChildAt(row);
            for (int col = 0; col < rowLayout.getChildCount(); col++) {
                if (rowLayout.getChildAt(col) instanceof SiteInstantaneousValueView) {
                    cells.add((SiteInstantaneousValueView) rowLayout.getChildAt(col));
                }
            }
        }
        return cells;
    }

    /** The resource a compound drawable (0 left, 2 right) of the cell's value was made from, or 0. */
    private static int valueDrawable(SiteInstantaneousValueView cell, int side) {
        // getCompoundDrawables returns left, top, right, bottom, so side 0 is the left drawable
        // and side 2 the right one; an absent drawable yields 0 below.
        Drawable drawable = ((TextView) cell.findViewById(R.id.site_measurement_value)).getCompoundDrawables()[side];
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    private static int menuIcon(Activity activity, int item) {
        // Runs anything queued on the main looper first, so a posted menu update is applied before
        // the icon is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(shadowOf(activity).getOptionsMenu().findItem(item).getIcon()).getCreatedFromResId();
    }

    /** With every page present, the page at a position is the one with that many pages left of it. */
    private static View pageAt(ViewPager pager, int position) {
        // Child order in a ViewPager need not follow page position, so each child is ranked by how
        // many children have a smaller left edge; with lefts 720 and 0, the child at 0 has no page
        // left of it and is position 0, the other is position 1.
        for (int i = 0; i < pager.getChildCount(); i++) {
            int left = 0;
            for (int j = 0; j < pager.getChildCount(); j++) {
                left += pager.getChildAt(j).getLeft() < pager.getChildAt(i).getLeft() ? 1 : 0;
            }
            if (left == position) {
                return pager.getChildAt(i);
            }
        }
        // Reached when no child has exactly that many pages to its left, for example a position
        // past the pages laid out.
        throw new AssertionError("no page at " + position);
    }

    @Test
    public void overviewDownloadsAndShowsLatestValuesThenUsesFreshCache() {
        SiteOverviewActivity overview = open("410001");
        // Exactly one request was made, and its body names the opened site in site_list.
        assertEquals(1, server.count("get_latest_ts_values"));
        assertTrue(server.received("get_latest_ts_values").get(0).body().contains("\"site_list\":\"410001\""));
        List<InstantaneousValue> values = SitesService_.getInstance_(main).getSiteValues("410001");
        List<SiteInstantaneousValueView> cells = cells(overview);
        assertEquals(values.size(), cells.size());
        // Cells sit two to a row, so n values need (n + 1) / 2 rows; for 5 values that is 3 rows,
        // the last one holding a single cell.
        assertEquals((values.size() + 1) / 2, overview.measurements.getChildCount());
        InstantaneousValue level = cells.get(0).getInstantaneousValue();
        assertEquals("Water Level", ((TextView) cells.get(0).findViewById(R.id.site_measurement_type)).getText().toString());
        // The shown reading must match the value the server produced for that site at the
        // reading's own time, within 0.0005.
        assertEquals(server.valueAt("410001", 100, level.getTime().getTime()), level.getValue(), 0.0005);
        assertEquals(level.getFormattedValue() + "m", ((TextView) cells.get(0).findViewById(R.id.site_measurement_value)).getText().toString());
        assertEquals(View.VISIBLE, overview.lastUpdatedText.getVisibility());
        assertEquals(View.GONE, overview.refreshText.getVisibility());
        assertEquals(View.GONE, overview.notAvailableText.getVisibility());
        // Opened again while the values are fresh: the cached values show and nothing is downloaded.
        SiteOverviewActivity again = open("410001");
        // The count stays at 1: the second open read the cache instead of downloading.
        assertEquals(1, server.count("get_latest_ts_values"));
        assertEquals(values.size(), cells(again).size());
        assertEquals(level.getFormattedValue() + "m", ((TextView) cells(again).get(0).findViewById(R.id.site_measurement_value)).getText().toString());
    }

    @Test
    public void refreshAndReopeningReloadMissingOrStaleValues() {
        // Every latest-values request answers 500 until cleared, so the first open ends with no
        // values, the not-available text and the refresh link.
        server.setFailing("get_latest_ts_values", 500);
        SiteOverviewActivity overview = open("412002");
        assertEquals(View.VISIBLE, overview.notAvailableText.getVisibility());
        assertEquals(View.VISIBLE, overview.refreshText.getVisibility());
        assertEquals(View.GONE, overview.lastUpdatedText.getVisibility());
        server.clearFailing();
        overview.refreshText.performClick();
        // Waiting for cells as well as the hidden loading view, since the loading view is already
        // gone when the tap is made.
        Host.waitFor(() -> overview.loadingView.getVisibility() == View.GONE && !cells(overview).isEmpty(), 30);
        // The failed first request plus the refresh make two downloads; the site then shows 4
        // values.
        assertEquals(2, server.count("get_latest_ts_values"));
        assertEquals(4, cells(overview).size());
        assertEquals(View.GONE, overview.notAvailableText.getVisibility());
        assertEquals(View.GONE, overview.refreshText.getVisibility());
        // Once fresh, a refresh tap downloads nothing.
        overview.refreshText.performClick();
        assertEquals(View.GONE, overview.loadingView.getVisibility());
        assertEquals(2, server.count("get_latest_ts_values"));
        // Half an hour on the values are stale: reopening downloads again, and when that fails the
        // cached values stay with the reload mark on their time.
        OpenHelperManager.getHelper(main, NSWWaterDBHelper.class).getRuntimeExceptionDao(LastUpdatedTime.class).createOrUpdate(
                new LastUpdatedTime("SITE_INSTANTANEOUS_VALES_KEY_412002", System.currentTimeMillis() - LastUpdatedTime.SITE_VALUES_CACHE_TIME - 1000));
        server.setFailing("get_latest_ts_values", 500);
        SiteOverviewActivity stale = open("412002");
        // The stale open made a third request, which failed, yet the 4 cached cells are still
        // drawn.
        assertEquals(3, server.count("get_latest_ts_values"));
        assertEquals(4, cells(stale).size());
        assertEquals(R.drawable.ic_action_reload, shadowOf(stale.lastUpdatedText.getCompoundDrawables()[0]).getCreatedFromResId());
    }

    @Test
    public void favouriteToggleAddsToNewOrChosenGroupAndRemoves() {
        SiteOverviewActivity overview = open("410004");
        UserDataService_ user = UserDataService_.getInstance_(main);
        // With one group already present, the picker lists 2 entries; entry 1 leads to the dialog
        // for a new group.
        shadowOf(overview).clickMenuItem(R.id.water_site_overview_menu_favourites);
        AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, pick.getListView().getCount());
        shadowOf(pick).clickOnItem(1);
        AlertDialog create = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = (EditText) create.findViewById(R.id.add_group_edittext);
        create.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // An empty name is refused with an error, the dialog stays open and no group is added, so
        // the count is still 1.
        assertEquals("Enter group name", name.getError().toString());
        assertTrue(create.isShowing());
        assertEquals(1, user.getFavourites().size());
        name.setText("Trips");
        create.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(create.isShowing());
        // The new group is appended after the existing one, at index 1, and holds the site.
        FavouriteGroup trips = user.getFavourites().get(1);
        assertEquals("Trips", trips.getName());
        assertEquals("410004", trips.getFavourites().iterator().next().getSiteId());
        assertEquals(R.drawable.favourite_selected, menuIcon(overview, R.id.water_site_overview_menu_favourites));
        // A second tap removes the site without asking.
        ShadowAlertDialog.reset();
        shadowOf(overview).clickMenuItem(R.id.water_site_overview_menu_favourites);
        // reset() clears the last dialog, so a null here shows the second tap opened none.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(user.isFavourite("410004"));
        assertEquals(R.drawable.favourite_norm, menuIcon(overview, R.id.water_site_overview_menu_favourites));
        // A third tap offers the groups by name; the one picked gets the site.
        shadowOf(overview).clickMenuItem(R.id.water_site_overview_menu_favourites);
        pick = ShadowAlertDialog.getLatestAlertDialog();
        // Now the picker lists both groups plus the new-group entry; picking entry 1 puts the site
        // in Trips and leaves the first group empty.
        assertEquals(3, pick.getListView().getCount());
        shadowOf(pick).clickOnItem(1);
        assertTrue(user.getFavourites().get(0).getFavourites().isEmpty());
        assertEquals("410004", user.getFavourites().get(1).getFavourites().iterator().next().getSiteId());
    }

    @Test
    public void addingAWatchSavesItSendsItAndMarksTheTriggeredValue() {
        SiteOverviewActivity overview = open("410001");
        UserDataService_ user = UserDataService_.getInstance_(main);
        shadowOf(overview).clickMenuItem(R.id.water_site_overview_menu_watchlist);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText value = (EditText) dialog.findViewById(R.id.alert_dialog_value);
        // An empty value is refused with an error and the dialog stays open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Enter value", value.getError().toString());
        assertTrue(dialog.isShowing());
        // A lone sign is no number either.
        value.setText("-");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Enter value", value.getError().toString());
        assertTrue(dialog.isShowing());
        assertFalse(user.siteHasWatch("410001"));
        // "1" is accepted: the dialog closes, the watch is saved and the menu icon switches to its
        // selected form.
        value.setText("1");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(user.siteHasWatch("410001"));
        assertEquals(R.drawable.watchlist_selected, menuIcon(overview, R.id.water_site_overview_menu_watchlist));
        // The watch is sent to the server in the background, so the test waits until an alert for
        // device-1 arrives and then reads its operator, bound and value.
        Host.waitFor(() -> server.alerts().containsKey("device-1"), 30);
        JsonNode alert = server.alerts().get("device-1").values().iterator().next();
        assertEquals(">", alert.get("operator").asText());
        assertEquals(100, alert.get("to").asInt());
        assertEquals(1.0, alert.get("value").asDouble(), 0);
        // The level is above 1, so its cell carries the alert mark; the flow has no watch.
        Host.waitFor(() -> valueDrawable(cells(overview).get(0), 0) == R.drawable.alert_icon_red_rev, 10);
        // The second cell, the flow, has no left drawable at all.
        assertEquals(0, valueDrawable(cells(overview).get(1), 0));
    }

    @Test
    public void photoOpensViewImagesAtItsPosition() {
        SiteOverviewActivity overview = open("410001");
        ViewPager pager = overview.pager;
        // The site has two photos; tapping the page at position 1 should open the image viewer on
        // that same photo.
        assertEquals(2, pager.getAdapter().getCount());
        pageAt(pager, 1).performClick();
        Intent started = shadowOf(overview).getNextStartedActivity();
        // The viewer gets the site's image URL list unchanged in the imageUrls extra.
        assertEquals(SitesService_.getInstance_(main).getSiteImages("410001"), started.getStringArrayListExtra("imageUrls"));
        Activity images = Host.open(started);
        assertTrue(images instanceof ViewImagesActivity);
        ViewPager imagePager = (ViewPager) images.findViewById(R.id.view_images_viewpager);
        assertEquals(1, imagePager.getCurrentItem());
        ViewGroup page = (ViewGroup) pageAt(imagePager, 1);
        // Picasso's dispatcher hands finished images over in batches after a delay on the clock.
        Host.waitFor(() -> {
            // Each try advances the main looper clock by 250 ms, letting delayed image deliveries
            // run before the progress view is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return page.findViewById(R.id.view_image_progress).getVisibility() == View.GONE;
        }, 30);
        assertTrue(((ImageView) page.findViewById(R.id.view_image_image)).getDrawable() != null);
        // The photo was fetched from the server by its path, at least once.
        assertTrue(server.count("photos/410001/Wagga bridge & river.png") > 0);
    }

    @Test
    public void eachValueShowsItsOwnTrendArrow() {
        // Counts falling values across both sites so the test fails if the down-arrow case is
        // never exercised.
        int falling = 0;
        for (String siteId : new String[]{"418001", "410001"}) {
            for (SiteInstantaneousValueView cell : cells(open(siteId))) {
                InstantaneousValue.Trend trend = cell.getInstantaneousValue().getTrend();
                falling += trend == InstantaneousValue.Trend.Falling ? 1 : 0;
                // Rising maps to arrow_up, Falling to arrow_down and any other trend to
                // arrow_horizontal; the arrow is the right-hand drawable (side 2), and the failure
                // message names the measurement type.
                int arrow = trend == InstantaneousValue.Trend.Rising ? R.drawable.arrow_up
                        : trend == InstantaneousValue.Trend.Falling ? R.drawable.arrow_down : R.drawable.arrow_horizontal;
                assertEquals(cell.getInstantaneousValue().getType().getName(), arrow, valueDrawable(cell, 2));
            }
        }
        assertTrue(falling > 0);
    }
}
