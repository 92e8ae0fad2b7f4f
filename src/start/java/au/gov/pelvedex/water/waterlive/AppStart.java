package au.gov.pelvedex.water.waterlive;

import android.app.Activity;

import au.gov.pelvedex.water.waterlive.service.SitesService_;
import au.gov.pelvedex.water.waterlive.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: runs the stand-in server and the app from its launcher activity under
 * Robolectric, follows the screens it opens (accepting the disclaimer) and prints what each shows,
 * and the device's push registration.
 * It asserts nothing. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer();
        server.start(Integer.getInteger("standin.port", 18480));
        try {
            Activity screen = Robolectric.buildActivity(LoadingActivity_.class).setup().get();
            System.out.println(Host.describe(screen));
            // Push registration: the loading screen started the binding service for a new identity.
            Host.runNextService();
            // Once bound and registered, the app sends the initial alerts for its watches (none yet).
            Host.waitFor(() -> !server.alerts().isEmpty(), 30);
            String device = server.devices().keySet().iterator().next();
            System.out.println("Push: device " + device + " bound to token " + server.bindings().get(device).get("Address").asText()
                    + ", registered, " + server.alerts().get(device).size() + " initial alerts\n");
            screen = Host.next(screen);
            System.out.println(Host.describe(screen));
            if (screen instanceof DisclaimerActivity) {
                screen.findViewById(R.id.disclaimer_accept).performClick();
                screen = Host.next(screen);
                System.out.println(Host.describe(screen));
            }
            System.out.println(SitesService_.getInstance_(screen).getAllSites().size() + " sites stored, from the "
                    + server.lastRoot("wgen/dwrcache.zip") + " server");
        } finally {
            server.stop();
        }
    }
}
