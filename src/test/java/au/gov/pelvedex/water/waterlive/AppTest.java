package au.gov.pelvedex.water.waterlive;

import android.app.Activity;
import android.preference.PreferenceManager;

import au.gov.pelvedex.water.waterlive.service.SitesService;
import au.gov.pelvedex.water.waterlive.service.SitesService_;
import au.gov.pelvedex.water.waterlive.service.TestSitesService_;
import au.gov.pelvedex.water.waterlive.service.UserDataService_;
import au.gov.pelvedex.water.waterlive.standin.StandInServer;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.DaoManager;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Executors;

/**
 * Base of the app's tests: one stand-in server for the run, and each test starts with a fresh
 * application whose process-wide singletons are cleared, as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static StandInServer server;

    @Before
    public void freshProcess() throws Exception {
        if (server == null) {
            server = new StandInServer();
            server.start(Integer.getInteger("standin.port", 18480));
        }
        server.reset();
        for (Class<?> singleton : new Class<?>[]{SitesService_.class, TestSitesService_.class, UserDataService_.class}) {
            Field instance = singleton.getDeclaredField("instance_");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        OpenHelperManager.setHelper(null);
        DaoManager.clearCache();
        SitesService.currentServerMode = null;
        // Work left waiting by an earlier test must not hold up this one's background tasks.
        BackgroundExecutor.setExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Launches the app from LoadingActivity_ and returns the screen it opens. With bound set, the
     * device counts as bound already, so no binding runs.
     */
    protected Activity launch(boolean bound) {
        if (bound) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("IDENTITY", "device-1").commit();
        }
        return Host.next(Robolectric.buildActivity(LoadingActivity_.class).setup().get());
    }

    /**
     * Launches the app as a bound device, accepts the disclaimer and returns Main.
     */
    protected Activity main() {
        Activity disclaimer = launch(true);
        disclaimer.findViewById(R.id.disclaimer_accept).performClick();
        return Host.next(disclaimer);
    }
}
