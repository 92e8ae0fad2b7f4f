package au.gov.pelvedex.water.waterlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import au.gov.pelvedex.water.waterlive.domain.Site;
import au.gov.pelvedex.water.waterlive.service.SitesService_;

import org.junit.Test;
import org.robolectric.Robolectric;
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
}
