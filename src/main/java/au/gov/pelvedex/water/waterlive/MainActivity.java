/*
 * Home menu screen. It picks a production or test theme from SitesService.currentServerMode, shows
 * a "Test" title on non-production servers, and opens the other screens from button clicks. A
 * hidden server settings link appears after five taps on the logo.
 */
package au.gov.pelvedex.water.waterlive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import au.gov.pelvedex.water.waterlive.service.SitesService;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "activity_main")
public class MainActivity extends Activity {

    @ViewById(resName = "main_server_settings")
    protected TextView serverSettingsTxtView;

    @ViewById(resName = "main_nsw_logo_image")
    protected ImageView nswLogoView;

    @Bean
    protected SitesService siteService;
    protected int tapCount;
    public static final String BINDING_RESPONSE = "BINDING_RESPONSE";
    public static final String BINDING_REGISTRATION = "BINDING_REGISTRATION";
    public static final String BINDING_SUCCEEDED = "BINDING_SUCCEEDED";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A server mode that is not yet set is treated like production.
        if (SitesService.currentServerMode == null) {
            this.getApplication().setTheme(R.style.Theme_Waterlive);
        } else {
            if (!SitesService.currentServerMode.getOptionNum().equals(SitesService.ServerOptions.SERVER_OPTION_PROD.getOptionNum())) {
                getApplication().setTheme(R.style.Theme_Waterlive_Uat);
            } else {
                getApplication().setTheme(R.style.Theme_Waterlive);
            }
        }
    }

    /**
     * Reads SitesService.currentServerMode without a null check, so it is called only after
     * setServerMode in setupUi.
     */
    private void setAppearance() {
        {
            // non-production servers show a "Test" title; in production the server settings link stays hidden
            getActionBar().setDisplayShowTitleEnabled(false);

            if (SitesService.currentServerMode.getOptionNum() != SitesService.ServerOptions.SERVER_OPTION_PROD.getOptionNum()){
                getActionBar().setDisplayShowTitleEnabled(true);
                getActionBar().setTitle("Test");
            }else {
                serverSettingsTxtView.setVisibility(View.GONE);
            }
        }
    }

    @AfterViews
    protected void setupUi() {
        getWindow().setBackgroundDrawableResource(R.drawable.blurred_bg);

        getActionBar().setLogo(R.drawable.waterlive_logo_sml);

        getApplication().setTheme(R.style.Theme_Waterlive_Uat);

        // 5 taps on the logo reveal the server settings link
        tapCount = 0;
        // Every fifth tap shows the link and resets the count. Taps 1 to 4 do nothing, tap 5 makes
        // the link visible, and tap 10 does so again; nothing hides it once shown.
        nswLogoView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                tapCount++;
                if (tapCount == 5) {
                    tapCount = 0;
                    serverSettingsTxtView.setVisibility(View.VISIBLE);
                }
            }
        });


        // Comes before setAppearance, which dereferences the server mode this call sets up.
        siteService.setServerMode(getApplicationContext());


        setAppearance();
    }

    /**
     * Each click method only opens its screen; MainActivity_ attaches these methods to the views.
     */
    @Click(R.id.main_state_overview)
    protected void stateOverview() {
        startActivity(StateOverviewActivity.start(this));
    }

    @Click(R.id.main_water_sites)
    protected void waterSites() {
        startActivity(WaterSitesActivity.start(this));
    }

    @Click(R.id.main_favourites)
    protected void favourites() {
        startActivity(FavouritesActivity.start(this));
    }

    @Click(R.id.main_watchlist)
    protected void watchlist() {
        startActivity(WatchlistActivity.start(this));
    }

    @Click(R.id.main_information)
    protected void information() {
        startActivity(InformationActivity.start(this));
    }


    @Click(R.id.main_server_settings)
    protected void serverSettingsActivity() {
        startActivity(ServerSettingsActivity.start(this));
    }

    /**
     * Targets MainActivity_, the subclass that injects siteService and attaches the click
     * listeners.
     */
    public static Intent start(Context context) {
        return MainActivity_.intent(context).get();
    }
}
