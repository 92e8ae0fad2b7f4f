package au.gov.pelvedex.water.waterlive;

import android.app.Activity;

import au.gov.pelvedex.water.waterlive.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: runs the stand-in server and the app from its launcher activity under
 * Robolectric, follows the screens it opens (accepting the disclaimer) and prints what each shows.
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
            screen = Host.next(screen);
            System.out.println(Host.describe(screen));
            if (screen instanceof DisclaimerActivity) {
                screen.findViewById(R.id.disclaimer_accept).performClick();
                screen = Host.next(screen);
                System.out.println(Host.describe(screen));
            }
            System.out.println("Site list from the " + server.lastRoot("wgen/dwrcache.zip") + " server");
        } finally {
            server.stop();
        }
    }
}
