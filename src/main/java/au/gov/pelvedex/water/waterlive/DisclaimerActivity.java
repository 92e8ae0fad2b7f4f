/*
 * Shows the disclaimer HTML and waits for the user to accept it. Accepting records the choice in
 * UserDataService on a background thread, then opens MainActivity on the UI thread and closes this
 * screen.
 */
package au.gov.pelvedex.water.waterlive;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import au.gov.pelvedex.water.waterlive.fragments.HtmlTextFragment;
import au.gov.pelvedex.water.waterlive.service.UserDataService;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.UiThread;

@EActivity(R.layout.activity_disclaimer)
public class DisclaimerActivity extends FragmentActivity {

    @FragmentById(R.id.disclaimer_html)
    HtmlTextFragment html;

    @Bean
    protected UserDataService userDataService;

    /**
     * Runs once the views and the HTML fragment are bound, so html is not null here.
     */
    @AfterViews
    protected void setupUi() {
        getWindow().setBackgroundDrawableResource(R.drawable.blurred_bg);
        getActionBar().setLogo(R.drawable.waterlive_logo_sml);
        getActionBar().setDisplayShowTitleEnabled(false);
        html.setHtml("disclaimer.html");
    }

    @Click(R.id.disclaimer_accept)
    protected void acceptClicked() { accept(); }

    /**
     * Runs off the UI thread so that storing the acceptance does not block the screen. accepted is
     * then posted back to the UI thread.
     */
    @Background
    protected void accept() {
        userDataService.markDisclaimerAccepted();
        accepted();
    }

    @UiThread
    protected void accepted() {
        startActivity(MainActivity.start(this));
        // finish removes this activity, so pressing back in MainActivity does not return to the
        // disclaimer.
        finish();
    }

    /**
     * The intent targets DisclaimerActivity_, the subclass that binds the views, injects the bean
     * and provides the thread switching.
     */
    public static Intent start(Context context) {
        return DisclaimerActivity_.intent(context).get();
    }
}
