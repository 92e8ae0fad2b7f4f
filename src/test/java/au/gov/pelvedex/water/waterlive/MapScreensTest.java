package au.gov.pelvedex.water.waterlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import au.gov.pelvedex.water.waterlive.domain.LastUpdatedTime;
import au.gov.pelvedex.water.waterlive.domain.Site;
import au.gov.pelvedex.water.waterlive.fragments.WaterSitesMapFragment;
import au.gov.pelvedex.water.waterlive.service.NSWWaterDBHelper;
import au.gov.pelvedex.water.waterlive.service.SitesService_;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * State overview and Water sites, opened from the Main menu: markers on the map stand-in, the
 * legend, the site lists and their search, and the site overview each of them opens.
 */
public class MapScreensTest extends AppTest {

    /**
     * Title to icon in TreeMap order, as awaitIcons returns it; it is expected both for the first
     * storage markers and for the cached markers shown after a failed download.
     */
    private static final String DAMS = "{Blowering Dam=arrow_up_blue, Burrendong Dam=arrow_up_red, Copeton Dam=arrow_up_orange,"
            + " Glennies Creek Dam=arrow_up_grey, Wyangala Dam=arrow_up_green}";

    @Test
    public void stateOverviewShowsStorageLevelsAndAMarkerOpensItsSite() {
        FragmentActivity screen = openFromMain(R.id.main_state_overview);
        GoogleMap map = map(screen, R.id.state_overview_map);
        assertEquals(DAMS, awaitIcons(map, "arrow_up", 5).toString());
        // The five storage markers match the five storage levels the service holds.
        assertEquals(5, SitesService_.getInstance_(screen).getStorageLevels().size());

        // Tapping a marker's info window opens that site's overview.
        map.clickInfoWindow(marker(map, "Wyangala Dam"));
        assertOpensOverview(screen, "412010");
    }

    @Test
    public void floodLevelsAreBandedByMinorModerateAndMajorAndTheLegendFollowsTheMode() {
        FragmentActivity screen = openFromMain(R.id.main_state_overview);
        GoogleMap map = map(screen, R.id.state_overview_map);
        awaitIcons(map, "arrow_up", 5);
        // In the default storage mode the legend lists the over-80 band.
        assertTrue(legend(screen).contains(screen.getString(R.string.legend_storage_over_80)));

        // Position 1 of the level type spinner switches to flood levels, and the arrow_down icons
        // follow.
        select(screen, R.id.state_overview_level_type, 1);
        // Gundagai lies between its minor and moderate levels; Dubbo has only two levels, so no data.
        assertEquals("{Barwon @ Mungindi=arrow_down_red, Lachlan @ Forbes=arrow_down_orange, Macquarie @ Dubbo=arrow_down_grey,"
                + " Murrumbidgee @ Gundagai=arrow_down_green, Murrumbidgee @ Wagga Wagga=arrow_down_blue}",
                awaitIcons(map, "arrow_down", 5).toString());
        assertTrue(legend(screen).contains(screen.getString(R.string.legend_flood_minor_moderate)));
    }

    @Test
    public void floodLevelsChosenWhileStorageLevelsDownloadAreTheOnesLeftShown() {
        Activity main = main();
        // The storage download is held back, so flood levels are chosen while it is still pending.
        server.holdNext("get_latest_ts_values", 1500);
        main.findViewById(R.id.main_state_overview).performClick();
        FragmentActivity screen = (FragmentActivity) Host.next(main);
        select(screen, R.id.state_overview_level_type, 1);
        // Both downloads have been asked for, and runFor lets the held storage answer arrive
        // afterwards; the map must still end with flood markers.
        Host.waitFor(() -> server.count("get_latest_ts_values") == 2, 30);
        Host.runFor(1000);
        awaitIcons(map(screen, R.id.state_overview_map), "arrow_down", 5);
    }

    @Test
    public void aFailedLevelDownloadShowsTheCachedLevelsAndAnError() {
        FragmentActivity screen = openFromMain(R.id.main_state_overview);
        awaitIcons(map(screen, R.id.state_overview_map), "arrow_up", 5);
        screen.finish();
        // The cached levels are older than their cache time, so the next visit downloads again.
        OpenHelperManager.getHelper(screen, NSWWaterDBHelper.class).getRuntimeExceptionDao(LastUpdatedTime.class)
                .createOrUpdate(new LastUpdatedTime(LastUpdatedTime.DAM_STORAGE_KEY, 0));
        server.setFailing("get_latest_ts_values", 500);

        FragmentActivity again = (FragmentActivity) Host.open(StateOverviewActivity.start(screen));
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 30);
        // The error dialog appears, yet the markers come from the cache and the progress view is
        // hidden.
        assertEquals(screen.getString(R.string.unable_to_update), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(DAMS, awaitIcons(map(again, R.id.state_overview_map), "arrow_up", 5).toString());
        assertEquals(View.GONE, again.findViewById(R.id.water_sites_map_progress).getVisibility());

        // Left before a failed download answers: no dialog, and nothing breaks.
        OpenHelperManager.getHelper(screen, NSWWaterDBHelper.class).getRuntimeExceptionDao(LastUpdatedTime.class)
                .createOrUpdate(new LastUpdatedTime(LastUpdatedTime.DAM_STORAGE_KEY, 0));
        // Cleared so that a dialog from the first half cannot satisfy the null check.
        ShadowAlertDialog.reset();
        int asked = server.count("get_latest_ts_values");
        server.holdNext("get_latest_ts_values", 1000);
        Robolectric.buildActivity(StateOverviewActivity.class, StateOverviewActivity.start(screen)).setup().pause().stop().destroy();
        // asked + 1 means the held request was made; runFor then gives its failure time to come
        // back after the screen is destroyed.
        Host.waitFor(() -> server.count("get_latest_ts_values") == asked + 1, 30);
        Host.runFor(1000);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void waterSitesShowsTheChosenTypeAndListsThatOpenTheSite() {
        FragmentActivity screen = openFromMain(R.id.main_water_sites);
        GoogleMap map = map(screen, R.id.water_sites_map);
        // All sites: the five in the north form one cluster marker.
        assertEquals("bitmap 65x65", awaitIcons(map, "", 9).get("null"));
        select(screen, R.id.water_sites_view_type, 3);
        // View type 3 shows only the two groundwater sites, as green pins.
        assertEquals("{Gw036001 Narrabri=map_pin_green, Gw273001 Moree=map_pin_green}", awaitIcons(map, "map_pin_green", 2).toString());
        map.clickInfoWindow(marker(map, "Gw273001 Moree"));
        assertOpensOverview(screen, "GW273001");

        select(screen, R.id.water_sites_view_type, 4);
        // View type 4 is a list, and it shows the search field.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.water_sites_search).getVisibility());
        ((EditText) screen.findViewById(R.id.water_sites_search)).setText("lachlan");
        assertEquals("[412002, 412010]", listed(screen).toString());
        ListView list = ((ListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.water_sites_list_container)).getListView();
        View row = list.getChildAt(1);
        assertEquals("Wyangala Dam", ((TextView) row.findViewById(R.id.sitelist_site_name)).getText().toString());
        // The basin line puts the site id before the basin name.
        assertEquals("412010 Lachlan River", ((TextView) row.findViewById(R.id.sitelist_site_basin)).getText().toString());
        list.performItemClick(row, 1, list.getItemIdAtPosition(1));
        assertOpensOverview(screen, "412010");
    }

    @Test
    public void theListsSearchNameIdShortNameAndBasinWithinTheirType() {
        FragmentActivity screen = openFromMain(R.id.main_water_sites);
        select(screen, R.id.water_sites_view_type, 4);
        EditText search = screen.findViewById(R.id.water_sites_search);
        assertEquals(13, listed(screen).size());
        // Name, id, short name ("@" only there), basin, and every word somewhere in the site.
        String[][] cases = {{"iron bridge", "[412002]"}, {"41000", "[410004, 410001]"},
                {"@", "[416001, 418001, 412002, 421001, 410004, 410001]"}, {"border rivers", "[416001]"},
                {"murrumbidgee dam", "[410102]"}, {"prince", "[]"}};
        for (String[] c : cases) {
            search.setText(c[0]);
            // c[0] is the assertion message, so a failure names the query.
            assertEquals(c[0], c[1], listed(screen).toString());
        }
        select(screen, R.id.water_sites_view_type, 5);
        // View type 5 lists the five dams, and the search runs within them only.
        assertEquals(5, listed(screen).size());
        search.setText("gwydir");
        assertEquals("[418026]", listed(screen).toString());
        select(screen, R.id.water_sites_view_type, 6);
        // Changing the type clears the search text.
        assertEquals("", search.getText().toString());
        assertEquals("[GW036001, GW273001]", listed(screen).toString());
    }

    @Test
    public void startWithASiteZoomsTheMapToIt() {
        Activity disclaimer = launch(true);
        Site site = SitesService_.getInstance_(disclaimer).getSite("410004");
        FragmentActivity screen = (FragmentActivity) Host.open(WaterSitesActivity.start(disclaimer, site));
        GoogleMap map = map(screen, R.id.water_sites_map);
        // Close in, no site is clustered.
        awaitIcons(map, "map_pin", 13);
        // The map is centred on the site at zoom 12, compared with no tolerance.
        assertEquals(site.getPosition(), map.getCameraPosition().target);
        assertEquals(12, map.getCameraPosition().zoom, 0);
        assertNotNull(marker(map, "Murrumbidgee @ Gundagai"));

        // With a second map open, the first fragment still moves only its own map.
        GoogleMap levels = map((FragmentActivity) Host.open(StateOverviewActivity.start(screen)), R.id.state_overview_map);
        awaitIcons(levels, "arrow_up", 5);
        LatLng levelsTarget = levels.getCameraPosition().target;
        Site dam = SitesService_.getInstance_(screen).getSite("412010");
        ((WaterSitesMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.water_sites_map)).zoomToSite(dam);
        assertEquals(dam.getPosition(), map.getCameraPosition().target);
        // The state overview's camera keeps its target.
        assertEquals(levelsTarget, levels.getCameraPosition().target);
    }

    // ---- helpers

    private FragmentActivity openFromMain(int button) {
        Activity screen = main();
        screen.findViewById(button).performClick();
        return (FragmentActivity) Host.next(screen);
    }

    private static GoogleMap map(FragmentActivity screen, int fragment) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(fragment).getChildFragmentManager()
                .findFragmentById(R.id.water_sites_map_map)).getMapAsync(m -> map[0] = m);
        // getMapAsync hands the map over later, so this waits for it with a limit of 5.
        Host.waitFor(() -> map[0] != null, 5);
        return map[0];
    }

    /** Waits until n markers show, all with icons named from prefix; returns title to icon. */
    private static Map<String, String> awaitIcons(GoogleMap map, String prefix, int n) {
        Map<String, String> icons = new TreeMap<>();
        Host.waitFor(() -> {
            // Rebuilt on each poll, so the returned map reflects the last poll; TreeMap sorts by
            // title, so its toString is stable.
            icons.clear();
            for (Marker marker : map.getMarkers()) {
                icons.put(String.valueOf(marker.getTitle()), String.valueOf(marker.getIcon()));
            }
            // An empty prefix matches any icon, so only the count is checked.
            return map.getMarkers().size() == n && icons.values().stream().allMatch(icon -> icon.startsWith(prefix));
        }, 30);
        return icons;
    }

    private static Marker marker(GoogleMap map, String title) {
        // Null when no marker has that title.
        return map.getMarkers().stream().filter(m -> title.equals(m.getTitle())).findFirst().orElse(null);
    }

    private static void select(Activity screen, int spinner, int position) {
        // Robolectric's spinner shadow would also call the listener at once; as for a user, the
        // choice reaches it once, on the next layout pass.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // The finally block clears the property so it does not reach later spinner calls.
        try {
            ((Spinner) screen.findViewById(spinner)).setSelection(position);
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
        // Lets the layout pass run, which delivers the selection.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String legend(Activity screen) {
        screen.findViewById(R.id.water_sites_map_info_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.legend), shadowOf(dialog).getTitle().toString());
        StringBuilder text = new StringBuilder();
        // The dialog's view is described into text so callers can search it for a band's string.
        Host.describe(shadowOf(dialog).getView(), text);
        // Dismissed so each call opens and reads its own dialog.
        dialog.dismiss();
        return text.toString();
    }

    /** The site ids the shown list holds, once its background search has settled. */
    private static List<String> listed(FragmentActivity screen) {
        // Lets a change to the search text reach the list before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ListFragment list = (ListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.water_sites_list_container);
        // The adapter is set only once the background search delivers, so this waits for it.
        Host.waitFor(() -> list.getListAdapter() != null, 10);
        ListAdapter adapter = list.getListAdapter();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Items are Site objects, listed in adapter order.
            ids.add(((Site) adapter.getItem(i)).getSiteId());
        }
        return ids;
    }

    private static void assertOpensOverview(Activity from, String siteId) {
        // Takes the intent the last tap started; the extra carries the Site, which is checked by
        // its id.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(SiteOverviewActivity_.class.getName(), intent.getComponent().getClassName());
        assertEquals(siteId, ((Site) intent.getSerializableExtra(SiteOverviewActivity_.SITE_EXTRA)).getSiteId());
    }
}
