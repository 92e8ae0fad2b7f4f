/*
 * Runs the startup screen. It warns when notifications are off, starts registration when no
 * identity is stored, and asks for location permission. It then either refreshes the site list or
 * moves straight on. When the list needs updating, loadSites works on a background thread, reports
 * progress through onStageChanged, and ends in loadingComplete or loadingError on the UI thread;
 * these open the disclaimer or the main screen, or close the activity. On a registration run,
 * updateAlert polls shared preferences for the binding and token results. If both succeeded, it
 * submits the watch list as the initial alerts.
 */
package au.gov.pelvedex.water.waterlive;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.widget.Toast;

import au.gov.pelvedex.water.waterlive.initAlerts.InitAlertsRequest;
import au.gov.pelvedex.water.waterlive.service.SitesService;
import au.gov.pelvedex.water.waterlive.service.UserDataService;
import au.gov.pelvedex.water.waterlive.views.LoadingView;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * The activity is its own SitesService.SiteDownloadProgress listener, so each download stage is
 * shown in loadingView.
 */
@EActivity(resName = "activity_loading")
public class LoadingActivity extends AbstractWaterLiveActivity implements SitesService.SiteDownloadProgress {

    @Bean
    protected SitesService siteService;
    @Bean
    protected UserDataService userDataService;

    @ViewById(resName = "loading_loading_view_text")
    protected LoadingView loadingView;

    @AfterViews
    protected void setupUi() {
        // This only shows a warning; startup goes on whether or not notifications are enabled.
        boolean enabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
        if(!enabled){
            Toast.makeText(getApplicationContext(),
                    "You will not be able to receive notification because it is disabled. If you want to receive notification, please enable Show notifications in Settings.", Toast.LENGTH_LONG)
                    .show();
        }

        // With no stored identity the binding registration is started below; a stored identity
        // skips it.
        String identity = PreferenceManager.getDefaultSharedPreferences(this).getString(CustomSharedPreferences.IDENTITY, null);

        if(identity == null) {
            // updateAlert waits for this binding's results, not those of an earlier launch.
            PreferenceManager.getDefaultSharedPreferences(this).edit().remove(CustomSharedPreferences.BINDING_FAILED).remove(CustomSharedPreferences.REGISTER_FAILED).commit();
            // Hands a fresh identity to BindingIntentService, then starts updateAlert, which polls
            // on a background thread for the BINDING_FAILED and REGISTER_FAILED flags.
            registerBinding(this);
            updateAlert();
        }


        // Runtime permission requests exist only from API 23 (M); on older versions the request is
        // skipped.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, 1337);
        }
        siteService.showLastUpdatedTime();

        siteService.setServerMode(getApplicationContext());

        // When no download is needed, the disclaimer state alone picks the next screen, and
        // finishing removes this screen from the back stack.
        if (siteService.siteListNeedsUpdating()) {
            loadSites();
        } else {
            // already have a site list, check we got the disclaimer accepted
            if (!userDataService.isDisclaimerAccepted()) {
                // we need to show the disclaimer
                startActivity(DisclaimerActivity.start(this));
                finish();
            } else {
                // we're done here
                startActivity(MainActivity.start(this));
                finish();
            }
        }
    }

    /**
     * Runs off the UI thread because it may download. Any exception is logged and turned into the
     * error dialog rather than ending the app.
     */
    @Background
    protected void loadSites() {
        try {
            // Downloads only when the MD5 check reports the stored list as stale; otherwise it
            // goes straight to loadingComplete.
            if (siteService.checkMD5NeedsUpdate(this)) {
                // This activity is passed both as the context and as the progress listener that
                // receives onStageChanged.
                siteService.downloadAndUpdateSites(this, this);
            }
            loadingComplete(siteService.isDisclaimerAccepted());
        } catch (Exception e) {
            Log.e(LogTags.UI, "Error downloading site list", e);
            loadingError();
        }

    }

    /**
     * Must run in the background: each check sleeps one second, and the loops have no time limit.
     */
    @Background
    protected void updateAlert() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isBindingResultSet = pref.contains(CustomSharedPreferences.BINDING_FAILED);
        boolean isRegisteringResultSet = pref.contains(CustomSharedPreferences.REGISTER_FAILED);

        // wait until the binding service has stored its result
        while (!isBindingResultSet) {
            isBindingResultSet = pref.contains(CustomSharedPreferences.BINDING_FAILED);
            try {
                TimeUnit.SECONDS.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // The key is present once the loop ends, so the stored value decides here. A stored true
        // stops the sequence before any alert request.
        boolean isBindingFailed = pref.getBoolean(CustomSharedPreferences.BINDING_FAILED, true);
        if (isBindingFailed) {
            //registering Binding Service failed
            return;
        }

        // The token result is awaited only after binding has succeeded.
        while (!isRegisteringResultSet) {
            isRegisteringResultSet = pref.contains(CustomSharedPreferences.REGISTER_FAILED);
            try {
                TimeUnit.SECONDS.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        boolean isRegisteringFailed = pref.getBoolean(CustomSharedPreferences.REGISTER_FAILED, true);
        if (isRegisteringFailed) {
            // registering FCM token failed
            return;
        }

        // alert whole list is new alerts
        InitAlertsRequest.initAlertsRequest(pref, userDataService.getSiteWatchList());
    }

    /**
     * Handles a failed load. If a list was downloaded before, the user can continue with the
     * cached sites; with no list, OK closes the activity.
     */
    @UiThread
    protected void loadingError() {
        // The background load can finish after the activity is gone, and a dialog cannot be shown
        // on a destroyed activity.
        if (isActivityDestroyed()) {
            return;
        }
        if (siteService.hasSiteListBeenDownloadedOnce()) {
            // we have cached data, show older date
            new AlertDialog.Builder(this)
                    .setTitle(R.string.unable_to_update)
                    .setMessage("Failed to update site list.\nThe site list was last updated at " + SitesService.LAST_UPDATE_FORMAT.format(siteService.getLastSiteListUpdate()))
                    .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Passes true, so continuing from cached data goes to the main screen
                            // without checking the disclaimer state.
                            loadingComplete(true);
                        }
                    }).show();

        } else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.unable_to_update)
                    .setMessage("Failed to update site list.\nPlease try again later.")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LoadingActivity.this.finish();
                        }
                    }).show();
        }
    }

    @UiThread
    protected void loadingComplete(boolean disClaimerAccepted) {
        if (isActivityDestroyed()) {
            return;
        }
        if (!disClaimerAccepted) {
            startActivity(DisclaimerActivity.start(this));
            finish();
        } else {
            startActivity(MainActivity.start(this));
            finish();
        }
    }

    /**
     * SitesService calls this during a download. LoadingActivity_ posts it to the UI thread, so
     * setText runs there.
     */
    @Override
    @UiThread
    public void onStageChanged(String newStage) {
        if (isActivityDestroyed()) {
            return;
        }
        loadingView.setText(newStage);
    }

    /**
     * Targets LoadingActivity_, the subclass that performs the injection and thread switching
     * declared here.
     */
    public static Intent start(Context context) {
        return LoadingActivity_.intent(context).get();
    }


    /**
     * The empty override leaves the loading screen without a back action.
     */
    @Override
    @AfterViews
    protected void setupActionBarBack() {
        // no back
    }

    /**
     * Each call makes a new random UUID, so every registration attempt sends a different identity.
     */
    @UiThread
    public void registerBinding(Context context) {
        String uuid = UUID.randomUUID().toString();
        System.out.println("------new identity is " + uuid);
        Intent intent = new Intent(context,BindingIntentService.class);
        intent.putExtra(CustomSharedPreferences.IDENTITY, uuid);
        context.startService(intent);
    }
}
