/*
 * Lets the user switch the app between two server modes, numbered 0 (production button) and 1
 * (test button), with a pair of radio buttons. On setup, the mode stored by the service checks the
 * matching button, and only then is the change listener attached. Choosing the other button
 * records its option number and asks for confirmation. Confirming clears the service's stored
 * checksums, stores the new mode, resets the database and opens the loading screen. Cancelling
 * re-checks the stored mode's button. currentSelection holds the pending option number, while
 * currentSelectionRId holds the view id last set from the stored mode.
 */
package au.gov.pelvedex.water.waterlive;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import au.gov.pelvedex.water.waterlive.service.NSWWaterDBHelper;
import au.gov.pelvedex.water.waterlive.service.SitesService;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_server_settings)
public class ServerSettingsActivity extends AbstractWaterLiveActivity {

    /**
     * Targets the ServerSettingsActivity_ subclass, which injects the views and service before
     * setupUi runs.
     */
    public static Intent start(Context context) {
        return new Intent(context, ServerSettingsActivity_.class);
    }

    @ViewById(R.id.radio_group_servers)
    protected RadioGroup serverSwitcher;

    @ViewById(R.id.radio_btn_server_prod)
    protected RadioButton serverProdBtn;

    @ViewById(R.id.radio_btn_server_test)
    protected RadioButton serverTestBtn;

    @Bean
    protected SitesService siteService;

    /**
     * Option number (0 or 1) picked by the user but not yet confirmed; read by the dialog text and
     * by removeNRecreateDB.
     */
    private int currentSelection;

    /**
     * View id of the button checked from the stored mode; it changes only in
     * setRadioBtnSelectState, never on a user tap.
     */
    private int currentSelectionRId;

    @AfterViews
    protected void setupUi() {

        //Set the radioBtn state based on the current pref setting.
        siteService.setServerMode(getApplicationContext());
        // Runs before the listener is attached, so checking the initial button does not open the
        // dialog.
        setRadioBtnSelectState(siteService.currentServerMode.getOptionNum());

        // If the user changes selection then popup a warning dialog with options
        serverSwitcher.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Filters out checks of the stored mode's button. This covers the cancel path,
                // which re-checks that button after first setting this id to it, so no second
                // dialog opens.
                if (currentSelectionRId == checkedId) {
                    return;
                }

                // Must come before the dialog, because its title and message read
                // getCurrentSelection.
                setCurrentSelection(checkedId);

                showConfirmationDialog();
            }
        });

    }

    /**
     * Show an confirmation dialog
     */
    protected void showConfirmationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getAlertTitle())
                .setMessage(getAlertMsg())
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startLoading();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // currentSelection keeps the rejected value, but the next change
                        // overwrites it before it is read again.
                        setRadioBtnSelectState(siteService.currentServerMode.getOptionNum());
                    }
                });
        builder.show();
    }

    /**
     * Start the Loading activity, to preload all of the appState into the database.
     */
    protected void startLoading() {
        //Delete all of the database values
        removeNRecreateDB();

        Intent intent = new Intent(this, LoadingActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // The screen finishes after starting loading, so it is not left behind the loading screen.
        startActivity(LoadingActivity.start(this));

        finish();

    }


    protected void removeNRecreateDB() {
        // Every getHelper call is paired with the releaseHelper call below, even when the reset
        // throws.
        NSWWaterDBHelper helper = OpenHelperManager.getHelper(getApplicationContext(), NSWWaterDBHelper.class);

        // Reset all prefs so that the it needs to redownload all appState data on initialisation
        siteService.resetMd5(getApplicationContext());
        // Stores the pending option as the new mode before the database is reset, so loading runs
        // against the chosen server.
        siteService.setServerMode(getApplicationContext(), SitesService.ServerOptions.optionForInt(getCurrentSelection()));

        try {
            helper.resetDB();
        } catch (SQLException e) {
            // A failed reset is only printed. The helper is still released and loading still
            // starts.
            e.printStackTrace();
        }
        OpenHelperManager.releaseHelper();
    }

    private String getAlertTitle() {
        // With selection 1 this reads "Change app to " plus option 1's name plus " Mode".
        return "Change app to " + SitesService.ServerOptions.optionForInt(getCurrentSelection()).getOptionName() + " Mode";
    }

    private String getAlertMsg() {
        return "Are you sure you wish to switch to  " + SitesService.ServerOptions.optionForInt(getCurrentSelection()).getOptionName() + " mode. This will clear any current favourites, watched sites and reload all of the site data.";
    }

    private void setRadioBtnSelectState(int optionNum) {
        // 0 selects production; every other number selects test. The id is set before setChecked
        // so the listener sees a matching id and returns.
        if (optionNum == 0) {
            currentSelectionRId = R.id.radio_btn_server_prod;
            serverProdBtn.setChecked(true);
        } else {
            currentSelectionRId = R.id.radio_btn_server_test;
            serverTestBtn.setChecked(true);
        }
    }

    /**
     * An id other than the two buttons leaves currentSelection unchanged.
     */
    public void setCurrentSelection(int checkedId) {
        switch (checkedId) {
            case R.id.radio_btn_server_prod:
                currentSelection = 0;
                break;
            case R.id.radio_btn_server_test:
                currentSelection = 1;
                break;
        }
    }

    public int getCurrentSelection() {
        return currentSelection;
    }
}
