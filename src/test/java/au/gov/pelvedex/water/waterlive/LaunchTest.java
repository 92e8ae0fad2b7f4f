package au.gov.pelvedex.water.waterlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import au.gov.pelvedex.water.waterlive.domain.Site;
import au.gov.pelvedex.water.waterlive.service.SitesService_;
import au.gov.pelvedex.water.waterlive.service.TestSitesService_;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class LaunchTest extends AppTest {

    @Test
    public void firstLaunchStoresTheListShowsTheDisclaimerThenMain() {
        Activity screen = launch(true);
        assertTrue(screen instanceof DisclaimerActivity_);
        SitesService_ service = SitesService_.getInstance_(screen);
        assertEquals(13, service.getAllSites().size());
        Site river = service.getSite("410001");
        assertTrue(river.hasFloodLevels());
        assertFalse(service.getSiteCrossSections("410001").isEmpty());
        assertEquals(2, service.getSiteImages("410001").size());
        assertEquals("Murrumbidgee River", river.getRiverBasin());

        screen.findViewById(R.id.disclaimer_accept).performClick();
        assertTrue(Host.next(screen) instanceof MainActivity_);
        // Once accepted, a later launch goes straight to Main without a new download.
        int downloads = server.count("wgen/dwrcache.zip");
        assertTrue(launch(false) instanceof MainActivity_);
        assertEquals(downloads, server.count("wgen/dwrcache.zip"));
    }

    @Test
    public void failedDownloadShowsUnableToUpdate() {
        server.setFailing("wgen", 500);
        Activity loading = Robolectric.buildActivity(LoadingActivity_.class).setup().get();
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 30);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(loading.getString(R.string.unable_to_update), shadowOf(dialog).getTitle().toString());
        // With no cached list, OK closes the app.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loading.isFinishing());
    }

    @Test
    public void siteListParseRules() throws Exception {
        TestSitesService_ service = TestSitesService_.getInstance_(RuntimeEnvironment.getApplication());
        service.createOrUpdateSite(new Site("Gone", "8", ""));
        service.createOrUpdateSite(new Site("Broken", "9", ""));
        JSONObject list = new JSONObject("{'return':["
                + "{'return':{'rows':["
                + "{'station':'1','stname':'MURRAY RIVER AT ALBURY','shortname':'AT ALBURY','latitude':-36,'longitude':147,'stntype':'RIV'},"
                + "{'station':'2','stname':'HUME DAM','shortname':'HUME','latitude':-36,'longitude':147,'stntype':'STO'},"
                + "{'station':'9','stname':'NO POSITION'}]}},"
                + "{'return':{'rows':[{'station':'1','text':'4.5,6.0'},{'station':'2','text':'a,6,7'},{'station':'7','text':'1,2,3'}]}},"
                + "{'return':[]},"
                + "{'return':[{'station':'1','tables':{'site':[{'filename':'photos/1/a b&c.jpg'},{'name':'no file'}]}}]},"
                + "{'return':[{'value_decode':'410 Murray','stations':['1','7']},{'value_decode':'12 X','stations':['2']}]}]}");
        service.parseAndSaveSites(list);
        service.parseAndSaveBomFloodLevels(list);
        service.parseAndSaveSiteImages(list);
        service.parseBasinListAndUpdateSites(list);

        Site river = service.getSite("1");
        // Title case lowers " At " between words only.
        assertEquals("Murray River at Albury", river.getName());
        assertEquals("At Albury", river.getShortName());
        assertEquals(Site.SiteType.Dam, service.getSite("2").getSiteType());
        // A site gone from the list is deleted; one whose row does not parse is kept; an unknown station's levels are skipped.
        assertNull(service.getSite("8"));
        assertNotNull(service.getSite("9"));
        // Two numbers, or one that is not a number, mark the flood levels invalid.
        assertTrue(river.hasInvalidLevels());
        assertTrue(service.getSite("2").hasInvalidLevels());
        // Only the photo's file name is encoded, spaces as %20; entries without a file are skipped.
        assertEquals(java.util.Collections.singletonList("photos/1/a%20b%26c.jpg"), service.getSiteImages("1"));
        // A three-digit basin code and its separator are stripped; other names stay.
        assertEquals("Murray", river.getRiverBasin());
        assertEquals("12 X", service.getSite("2").getRiverBasin());
    }
}
