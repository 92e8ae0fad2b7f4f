package au.gov.pelvedex.water.waterlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import au.gov.pelvedex.water.waterlive.domain.Favourite;
import au.gov.pelvedex.water.waterlive.domain.FavouriteGroup;
import au.gov.pelvedex.water.waterlive.domain.Site;
import au.gov.pelvedex.water.waterlive.domain.SiteVariableType;
import au.gov.pelvedex.water.waterlive.domain.SiteWatch;
import au.gov.pelvedex.water.waterlive.domain.SiteWatch.ComparasionType;
import au.gov.pelvedex.water.waterlive.service.SitesService_;
import au.gov.pelvedex.water.waterlive.service.UserDataService_;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

public class FavouritesTest extends AppTest {

    /**
     * Set by start(); favourites(), stored() and the tests read them, so start() must run before
     * any of them.
     */
    private Activity main;
    private UserDataService_ data;

    private FavouriteGroup start() {
        main = main();
        data = UserDataService_.getInstance_(main);
        // The first stored group is the one shown as Default Group, which exists before any test
        // creates a group.
        return data.getFavourites().get(0);
    }

    /** Main menu -> Favourites, once any refresh has finished. */
    private FavouritesActivity favourites() {
        main.findViewById(R.id.main_favourites).performClick();
        FavouritesActivity screen = (FavouritesActivity) Host.next(main);
        // The screen refreshes values in the background, and rows and marks are not final until
        // the loading view is gone; the limit passed to Host.waitFor is 30.
        Host.waitFor(() -> screen.findViewById(R.id.favourites_loading).getVisibility() == View.GONE, 30);
        return screen;
    }

    private static View row(Activity screen, String title) {
        ExpandableListView list = screen.findViewById(R.id.favourites_list_view);
        // Only the list's current child views are scanned, so a row that is not laid out counts as
        // not shown and makes row() throw.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = row.findViewById(R.id.favourite_item_title);
            // Group rows have no item title view, so the lookup falls back to the group title.
            text = text != null ? text : row.findViewById(R.id.favourite_group_title);
            if (text.getText().toString().equals(title)) {
                return row;
            }
        }
        throw new AssertionError(title + " is not shown");
    }

    private static void tap(Activity screen, String title) {
        ExpandableListView list = screen.findViewById(R.id.favourites_list_view);
        // The position comes from the row itself, so the click goes through the list's own
        // item-click handling, as a tap would.
        int position = list.getPositionForView(row(screen, title));
        list.performItemClick(row(screen, title), position, list.getItemIdAtPosition(position));
        idle();
    }

    /** Presses the favourite's drag handle and lets go over the row titled to. */
    private static void drag(Activity screen, String from, String to) {
        View handle = row(screen, from).findViewById(R.id.favourite_item_redorder);
        View target = row(screen, to);
        int[] at = new int[2];
        int[] targetAt = new int[2];
        handle.getLocationInWindow(at);
        target.getLocationInWindow(targetAt);
        // Both ends use the handle's centre x, so the move is vertical only; the finger ends at
        // the vertical centre of the target row.
        float x = at[0] + handle.getWidth() / 2f;
        swipe(screen, x, at[1] + handle.getHeight() / 2f, x, targetAt[1] + target.getHeight() / 2f);
    }

    /** A finger put down at (x, y), moved to (toX, toY) and lifted. */
    private static void swipe(Activity screen, float x, float y, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A single move event halfway along, timed 50 after the down and 50 before the up; for a
        // drag from y 100 to y 300, the move is at y 200.
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x + toX) / 2, (y + toY) / 2, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, toY, 0));
        idle();
    }

    /** The stored groups, their favourites and sequences, e.g. "Default Group: A1 B2 | Home:". */
    private String stored() {
        String text = "";
        for (FavouriteGroup group : data.getFavourites()) {
            // Each group adds " | Name:", so substring(3) drops the first separator; Default Group
            // holding A with sequence 1, then an empty Home, gives "Default Group: A1 | Home:".
            text += " | " + group.getName() + ":";
            for (Favourite favourite : group.getFavourites()) {
                text += " " + favourite.getName() + favourite.getSequence();
            }
        }
        return text.substring(3);
    }

    private static void click(Activity screen, String title, int id) {
        row(screen, title).findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        // The condition already holds, so the effect comes only from the work Host.waitFor runs
        // before it checks.
        Host.waitFor(() -> true, 1);
    }

    private static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Each favourite's marks, e.g. "WAGGA:alert MOREE:late". */
    private static String marks(Activity screen, String... titles) {
        String text = "";
        for (String title : titles) {
            View row = row(screen, title);
            // Shown alert and late marks are joined with no space, so a row with both reads
            // "alertlate"; substring(1) drops the leading space.
            text += " " + title + ":" + (shown(row, R.id.favourite_item_alert) ? "alert" : "") + (shown(row, R.id.favourite_item_late) ? "late" : "");
        }
        return text.substring(1);
    }

    @Test
    public void showsGroupsWithTheirSitesAndAddsAGroup() {
        FavouriteGroup defaultGroup = start();
        FavouritesActivity screen = favourites();
        // With no favourites, the empty view replaces the list.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.favourites_empty).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.favourites_list_view).getVisibility());

        // Made as Site overview makes them, through the group's collection.
        data.createFavourite(defaultGroup, "410001", "WAGGA");
        data.createFavourite(defaultGroup, "412002", "FORBES");
        data.createFavouriteGroup("Home");
        // Sequences start at 1 and follow the order of creation; Home has no favourites, so only
        // its name shows.
        assertEquals("Default Group: WAGGA1 FORBES2 | Home:", stored());
        // Opened again so the screen reads the new data; the earlier instance loaded before these
        // favourites existed.
        screen = favourites();
        assertEquals(View.GONE, screen.findViewById(R.id.favourites_empty).getVisibility());
        // The group that has favourites shows a Values row before them; empty Home shows only its
        // title, and the Add a group row ends the list.
        assertTrue(Host.describe(screen).contains("Default Group\n  Values\n  WAGGA\n  FORBES\n  Home\n  Add a group\n"));

        // Outside edit mode a favourite opens its site.
        tap(screen, "FORBES");
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(SiteOverviewActivity_.class.getName(), opened.getComponent().getClassName());
        // The extra carries the Site itself, which is checked by its id.
        assertEquals("412002", ((Site) opened.getSerializableExtra(SiteOverviewActivity_.SITE_EXTRA)).getSiteId());

        // A new group through the "Add a group" row; an empty name is refused.
        tap(screen, "Add a group");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Pressing positive with no name leaves the dialog open, which is how the refusal is seen.
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.add_group_edittext)).setText("Lake");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(!dialog.isShowing());
        assertEquals("Default Group: WAGGA1 FORBES2 | Home: | Lake:", stored());
        // row() throws if Lake is not shown, so this checks that the list was refreshed as well as
        // the store.
        row(screen, "Lake");
    }

    @Test
    public void editModeDeletesFavouritesAndGroups() {
        FavouriteGroup defaultGroup = start();
        data.createFavourite(defaultGroup, "410001", "WAGGA");
        data.createFavourite(defaultGroup, "412002", "FORBES");
        data.createFavourite(data.createFavouriteGroup("Home"), "410004", "GUNDAGAI");
        data.createFavouriteGroup("Lake");
        FavouritesActivity screen = favourites();
        // Outside edit mode the delete buttons are hidden.
        assertTrue(!shown(row(screen, "WAGGA"), R.id.favourite_item_delete));

        shadowOf(screen).clickMenuItem(R.id.favourites_menu_edit);
        idle();
        tap(screen, "FORBES");
        // In edit mode a tap opens nothing.
        assertNull(shadowOf(screen).getNextStartedActivity());
        click(screen, "WAGGA", R.id.favourite_item_delete);
        click(screen, "Lake", R.id.favourite_group_delete);
        // Lake is empty, so it goes without a confirmation dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // FORBES keeps sequence 2 after WAGGA goes, so a delete does not renumber the rest.
        assertEquals("Default Group: FORBES2 | Home: GUNDAGAI1", stored());

        click(screen, "Home", R.id.favourite_group_delete);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.group_contains_favourites), shadowOf(ask).getTitle().toString());
        assertEquals("'Home' contains 1 favourites, which will be removed.", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Pressing negative leaves Home and GUNDAGAI stored.
        assertEquals("Default Group: FORBES2 | Home: GUNDAGAI1", stored());
        click(screen, "Home", R.id.favourite_group_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Default Group: FORBES2", stored());
        // Confirming removes the group together with its favourite, so site 410004 is no longer a
        // favourite.
        assertTrue(!data.isFavourite("410004"));
        // The last group left cannot be deleted.
        assertTrue(!shown(row(screen, "Default Group"), R.id.favourite_group_delete));
    }

    @Test
    @Config(qualifiers = "h640dp")
    public void draggingSwapsOrMovesFavourites() {
        FavouriteGroup defaultGroup = start();
        data.createFavourite(defaultGroup, "410001", "A");
        data.createFavourite(defaultGroup, "410004", "B");
        data.createFavourite(defaultGroup, "412002", "C");
        data.createFavourite(data.createFavouriteGroup("Home"), "416001", "D");
        data.createFavouriteGroup("Lake");
        FavouritesActivity screen = favourites();
        // Outside edit mode the handle starts no drag.
        drag(screen, "A", "B");
        // The store is unchanged, so no drag ran.
        assertEquals("Default Group: A1 B2 C3 | Home: D1 | Lake:", stored());

        shadowOf(screen).clickMenuItem(R.id.favourites_menu_edit);
        idle();
        drag(screen, "A", "C");
        // Dropping A on C swaps the two: C takes sequence 1 and A takes 3, while B keeps 2.
        assertEquals("Default Group: C1 B2 A3 | Home: D1 | Lake:", stored());
        // Onto another group's favourite: to that group's end; onto a group: to its start, or the
        // end of an empty one; onto "Add a group": nothing.
        drag(screen, "B", "D");
        drag(screen, "A", "Home");
        drag(screen, "C", "Lake");
        drag(screen, "D", "Add a group");
        // Traced: B onto D moves to the end of Home (D1 B2); A onto the Home row goes before D
        // with sequence 0; C onto the empty Lake becomes C1; D onto Add a group stays put; Default
        // Group is left empty.
        assertEquals("Default Group: | Home: A0 D1 B2 | Lake: C1", stored());
        // The shown order follows the sequences, and the now-empty Default Group has no Values
        // row.
        assertTrue(Host.describe(screen).contains("Default Group\n  Home\n  A\n  D\n  B\n  Lake\n  C\n"));
    }

    @Test
    public void staleValuesAreRefreshedAndWatchesMarked() {
        FavouriteGroup defaultGroup = start();
        data.createFavourite(defaultGroup, "410001", "WAGGA");
        data.createFavourite(defaultGroup, "GW273001", "MOREE");
        data.createFavourite(defaultGroup, "412002", "FORBES");
        SitesService_ sites = SitesService_.getInstance_(main);
        // WAGGA's watch is GreaterThan 0 and FORBES' is LessThan 0; by the marks asserted below,
        // only WAGGA's triggers.
        data.saveSiteWatch(new SiteWatch(sites.getSite("410001"), ComparasionType.GreaterThan, 0, SiteVariableType.WaterLevel));
        // MOREE's readings are five hours old: late, which wins over triggered.
        data.saveSiteWatch(new SiteWatch(sites.getSite("GW273001"), ComparasionType.GreaterThan, 0, SiteVariableType.BoreLevelbelowMP));
        data.saveSiteWatch(new SiteWatch(sites.getSite("412002"), ComparasionType.LessThan, 0, SiteVariableType.WaterLevel));
        // A failed download ends the refresh; the loading view still goes.
        server.setFailing("get_latest_ts_values", 500);
        // With the download failing, none of the three shows a mark, and a single request was
        // made.
        assertEquals("WAGGA: MOREE: FORBES:", marks(favourites(), "WAGGA", "MOREE", "FORBES"));
        assertEquals(1, server.count("get_latest_ts_values"));
        server.clearFailing();
        for (int open = 0; open < 2; open++) {
            FavouritesActivity screen = favourites();
            // Values fetched on one visit are fresh on the next.
            assertEquals(4, server.count("get_latest_ts_values"));
            assertEquals("WAGGA:alert MOREE:late FORBES:", marks(screen, "WAGGA", "MOREE", "FORBES"));
        }
    }

    @Test
    public void groupValuesShowSitesByVariable() {
        start();
        FavouriteGroup home = data.createFavouriteGroup("Home");
        data.createFavourite(home, "410004", "GUNDAGAI");
        data.createFavourite(home, "GW273001", "MOREE");
        data.createFavourite(home, "210117", "GLENNIES");
        FavouritesActivity screen = favourites();
        // The group's value button opens a values screen for its sites.
        click(screen, "Home", R.id.favourite_group_value);
        Activity values = Host.next(screen);
        assertTrue(Host.describe(values).contains("GUNDAGAI\n  MOREE\n  GLENNIES\n"));
        // Columns by priority, a cell per site, N/A for values over a week old, and the late mark
        // (!) on MOREE's five-hour-old values and on GLENNIES'.
        ViewGroup headings = values.findViewById(R.id.grouped_values_sensor_list);
        ViewGroup grid = values.findViewById(R.id.grouped_values_value_list);
        String columns = "";
        for (int i = 0; i < grid.getChildCount(); i++) {
            columns += "\n" + ((TextView) headings.getChildAt(i)).getText() + ":";
            for (int j = 0; j < ((ViewGroup) grid.getChildAt(i)).getChildCount(); j++) {
                TextView cell = (TextView) ((ViewGroup) grid.getChildAt(i)).getChildAt(j);
                // Each cell adds its text, or _ when it is empty, and then ! when it has a left
                // compound drawable, which is the late mark.
                columns += " " + (cell.length() > 0 ? cell.getText() : "_") + (cell.getCompoundDrawables()[0] != null ? "!" : "");
            }
        }
        // Every number becomes #, so the check does not rest on the readings; within each column
        // the cells follow the site rows GUNDAGAI, MOREE, GLENNIES.
        assertEquals("\nWater Level (m): # _ _\nFlow Rate (ML/day): # _ _\nRes. Level (m): _ _ N/A!\nRes. Volume (GL): _ _ N/A!"
                + "\nGW Level Below MP (m): _ #! _\nBore Pressure (kPa): _ #! _", columns.replaceAll("\\d[\\d.,]*", "#"));

        // A drag anywhere scrolls the headings and the grid together.
        swipe(values, 300, 300, 150, 300);
        // The swipe goes from x 300 to x 150, so both the grid and the headings scroll by 150.
        assertEquals(150, values.findViewById(R.id.grouped_values_hscroll).getScrollX());
        assertEquals(150, values.findViewById(R.id.grouped_values_titles).getScrollX());
    }
}
