/*
 * Robolectric tests that drive the main menu, the server settings screen and the information
 * screen through clicks, then check which activity each click starts, what is stored and what is
 * shown. The helpers cover repeated steps: started reads the next started activity, pick clicks a
 * radio button and returns the newest alert dialog, and press clicks a dialog button. Both pick
 * and press idle the main looper so posted work runs before the assertions. The server switch test
 * goes from Production to Test and back, so its second half depends on the state the first half
 * left in the SitesService_ and UserDataService_ instances and in the test server's recorded
 * requests.
 */
package au.gov.pelvedex.water.waterlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import au.gov.pelvedex.water.waterlive.service.SitesService;
import au.gov.pelvedex.water.waterlive.service.SitesService_;
import au.gov.pelvedex.water.waterlive.service.UserDataService_;

import com.commonsware.cwac.pager.v4.ArrayPagerAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Main menu, Server settings and Information, each opened from the app's start.
 */
public class MenuScreensTest extends AppTest {

    /** Launches the app, accepts the disclaimer and returns Main. */
    private static String started(Activity from) {
        // Returns only the class name of the next intent the activity's shadow recorded.
        // Robolectric removes that intent from its queue, so repeated calls see later starts. If
        // nothing was started, the call fails on a null intent.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    private static AlertDialog pick(Activity settings, int radio) {
        settings.findViewById(radio).performClick();
        // Idling the main looper runs the click's posted work, so the confirmation dialog exists
        // before getLatestAlertDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the server mode straight from the app's private preferences file. Null means no mode
     * has ever been saved, which the cancel test relies on.
     */
    private static String storedMode(Context context) {
        return context.getSharedPreferences("nsw-waterlive-prefs", Context.MODE_PRIVATE).getString("PREF_SERVER_MODE_KEY", null);
    }

    @Test
    public void mainEntriesOpenTheirScreensAndFiveLogoTapsRevealServerSettings() {
        Activity main = main();
        // entries and screens are parallel arrays: entry i must open screens[i], so any change to
        // one needs the same change to the other.
        int[] entries = {R.id.main_state_overview, R.id.main_water_sites, R.id.main_favourites, R.id.main_watchlist, R.id.main_information};
        Class<?>[] screens = {StateOverviewActivity.class, WaterSitesActivity.class, FavouritesActivity_.class, WatchlistActivity_.class, InformationActivity_.class};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            // Each intent is consumed as it is read, so every loop pass checks only the screen
            // opened by its own click.
            assertEquals(screens[i].getName(), started(main));
        }
        // Production: no title, the settings link hidden until the fifth tap on the logo.
        assertEquals(0, main.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE);
        View link = main.findViewById(R.id.main_server_settings);
        View logo = main.findViewById(R.id.main_nsw_logo_image);
        // Four taps leave the link hidden and the fifth shows it, so the reveal needs exactly five
        // taps.
        for (int i = 0; i < 4; i++) {
            logo.performClick();
        }
        assertEquals(View.GONE, link.getVisibility());
        logo.performClick();
        assertEquals(View.VISIBLE, link.getVisibility());
        link.performClick();
        assertEquals(ServerSettingsActivity_.class.getName(), started(main));
    }

    @Test
    public void switchingServersResetsTheDataAndReloadsFromTheChosenHost() {
        Activity main = main();
        UserDataService_ userData = UserDataService_.getInstance_(main);
        // Adds site 410001 to the first favourites list, so a later check can prove that switching
        // servers wiped user data.
        userData.createFavourite(userData.getFavourites().get(0), "410001", "Wagga");
        Activity settings = Host.open(ServerSettingsActivity.start(main));
        assertTrue(((RadioButton) settings.findViewById(R.id.radio_btn_server_prod)).isChecked());

        // Choosing Test does not switch at once; it raises a dialog whose title names the target
        // mode.
        AlertDialog dialog = pick(settings, R.id.radio_btn_server_test);
        assertEquals("Change app to Test Mode", shadowOf(dialog).getTitle().toString());
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        // The stored data is gone and the mode saved before Loading starts.
        SitesService_ sites = SitesService_.getInstance_(main);
        assertTrue(settings.isFinishing());
        assertTrue(sites.getAllSites().isEmpty());
        assertFalse(userData.isFavourite("410001"));
        assertFalse(userData.isDisclaimerAccepted());
        // The mode is saved under its label, "Test", before the Loading screen runs.
        assertEquals("Test", storedMode(main));

        Activity loading = Host.next(settings);
        assertTrue(loading instanceof LoadingActivity_);
        Activity disclaimer = Host.next(loading);
        // The cache zip was last fetched under the test root, and the reloaded store holds 13
        // sites whose names end in "(Test)".
        assertEquals("test", server.lastRoot("wgen/dwrcache.zip"));
        assertEquals(13, sites.getAllSites().size());
        assertTrue(sites.getSite("410001").getName().endsWith("(Test)"));
        disclaimer.findViewById(R.id.disclaimer_accept).performClick();
        Activity testMain = Host.next(disclaimer);
        assertEquals("Test", testMain.getActionBar().getTitle().toString());
        // In Test mode the action bar shows the mode as its title, and the settings link is
        // visible without any logo taps.
        assertEquals(View.VISIBLE, testMain.findViewById(R.id.main_server_settings).getVisibility());

        // Back to Production: the screen opens on Test, and OK reloads from the production host.
        settings = Host.open(ServerSettingsActivity.start(testMain));
        assertTrue(((RadioButton) settings.findViewById(R.id.radio_btn_server_test)).isChecked());
        // Going back to Production also needs the dialog's OK, after which "Production" is the
        // stored mode.
        press(pick(settings, R.id.radio_btn_server_prod), AlertDialog.BUTTON_POSITIVE);
        assertEquals("Production", storedMode(main));
        // The two Host.next steps pass through Loading and the disclaimer; by then the cache zip
        // has been fetched from the production root.
        Host.next(Host.next(settings));
        assertEquals("prod", server.lastRoot("wgen/dwrcache.zip"));
        assertFalse(sites.getSite("410001").getName().endsWith("(Test)"));
    }

    @Test
    public void cancelKeepsTheModeAndALaterPickAsksAgain() {
        Activity main = main();
        // The download count is taken first, so the last assertion proves that cancelling fetched
        // nothing.
        int downloads = server.count("wgen/dwrcache.zip");
        Activity settings = Host.open(ServerSettingsActivity.start(main));
        // The negative button cancels the switch: the radio returns to Production, the static
        // currentServerMode stays PROD, nothing is stored and no activity starts.
        press(pick(settings, R.id.radio_btn_server_test), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(((RadioButton) settings.findViewById(R.id.radio_btn_server_prod)).isChecked());
        assertEquals(SitesService.ServerOptions.SERVER_OPTION_PROD, SitesService.currentServerMode);
        assertNull(storedMode(main));
        assertFalse(settings.isFinishing());
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertEquals(13, SitesService_.getInstance_(main).getAllSites().size());
        assertEquals(downloads, server.count("wgen/dwrcache.zip"));

        // The cancelled dialog is kept so the test can show that a second pick of Test builds a
        // new dialog instead of reusing the old one.
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(pick(settings, R.id.radio_btn_server_test) != first);
    }

    @Test
    public void informationTabsLoadTheirFilesAndTheVersion() {
        Activity main = main();
        main.findViewById(R.id.main_information).performClick();
        Activity info = Host.open(shadowOf(main).getNextStartedActivity());
        // The tab strip's first child holds one view per tab, so its four children carry the tab
        // titles.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) info.findViewById(R.id.information_tabs)).getChildAt(0);
        ViewPager pager = info.findViewById(R.id.information_viewpager);
        ArrayPagerAdapter<?> adapter = (ArrayPagerAdapter<?>) pager.getAdapter();
        String[] titles = {"Intro", "How to use", "About the data", "About the app"};
        String[] headings = {"Introduction", "How to use", "About the data", "About the app"};
        assertEquals(4, tabs.getChildCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], ((TextView) tabs.getChildAt(i)).getText().toString());
            // Each page's WebView is checked through the HTML last passed to loadDataWithBaseURL,
            // taken from the fragment the adapter already created at position i.
            WebView web = adapter.getExistingFragment(i).getView().findViewById(R.id.html_text_body);
            String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
            assertTrue(html, html.contains("<h2>" + headings[i] + "</h2>"));
        }
        // Words on adjacent lines of a file stay apart.
        assertTrue(shadowOf((WebView) adapter.getExistingFragment(2).getView().findViewById(R.id.html_text_body))
                .getLastLoadDataWithBaseURL().data.contains("short\ntime"));
        View page = adapter.getExistingFragment(3).getView();
        WebView about = page.findViewById(R.id.html_text_body);
        // The about page has its version text filled in, and no "{{" markers are left in it.
        assertTrue(shadowOf(about).getLastLoadDataWithBaseURL().data.contains("WaterLive Version 1.0. "));
        assertFalse(shadowOf(about).getLastLoadDataWithBaseURL().data.contains("{{"));

        // A tab opens its page; the spinner goes once the page has loaded; a link opens outside.
        tabs.getChildAt(3).performClick();
        assertEquals(3, pager.getCurrentItem());
        // onPageFinished is called by hand because Robolectric renders no pages; idling the looper
        // then lets the spinner be hidden.
        shadowOf(about).getWebViewClient().onPageFinished(about, "file:///android_asset/");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, page.findViewById(R.id.html_loading).getVisibility());
        // A true result means the WebView does not follow the link itself; the information
        // activity starts a VIEW intent for the URL instead.
        assertTrue(shadowOf(about).getWebViewClient().shouldOverrideUrlLoading(about, "https://example.org/"));
        Intent link = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.org/", link.getDataString());
    }
}
