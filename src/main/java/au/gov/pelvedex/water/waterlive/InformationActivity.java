/*
 * Shows the app's information screen as four swipeable tabs, each an HTML page loaded from a named
 * file. setupUi lists the pages by tag and title, and the pager adapter builds one
 * HtmlTextFragment per tag on demand. The about-the-app page also gets a substitution map that
 * puts the installed version name in place of the version placeholder.
 */
package au.gov.pelvedex.water.waterlive;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;

import au.gov.pelvedex.water.waterlive.fragments.HtmlTextFragment_;

import com.commonsware.cwac.pager.PageDescriptor;
import com.commonsware.cwac.pager.SimplePageDescriptor;
import com.commonsware.cwac.pager.v4.ArrayPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_information)
public class InformationActivity extends AbstractWaterLiveActivity {

    private static final String INTRO_TAG = "INTRO_TAG";
    private static final String HOW_TO_USE_TAG = "HOW_TO_USE_TAG";
    private static final String ABOUT_THE_DATA_TAG = "ABOUT_THE_DATA_TAG";
    private static final String ABOUT_THE_APP_TAG = "ABOUT_THE_APP_TAG";

    /**
     * Placeholder text that the about page's substitution map uses as its key.
     */
    public static final String VERSION_NUMBER_TAG = "{{version_number}}";

    @ViewById(R.id.information_viewpager)
    protected ViewPager viewPager;
    @ViewById(R.id.information_tabs)
    protected TabPageIndicator indicator;

    @AfterViews
    protected void setupUi() {

        this.getWindow().setBackgroundDrawableResource(R.drawable.blurred_bg);

        List<PageDescriptor> descriptors = new ArrayList<PageDescriptor>();
        // The tag decides which fragment createFragment builds, and the title string becomes the
        // tab label.
        descriptors.add(new SimplePageDescriptor(INTRO_TAG, getResources().getString(R.string.intro)));
        descriptors.add(new SimplePageDescriptor(HOW_TO_USE_TAG, getResources().getString(R.string.how_to_use)));
        descriptors.add(new SimplePageDescriptor(ABOUT_THE_DATA_TAG, getResources().getString(R.string.about_the_data)));
        descriptors.add(new SimplePageDescriptor(ABOUT_THE_APP_TAG, getResources().getString(R.string.about_the_app)));

        ArrayPagerAdapter adapter = new ArrayPagerAdapter(getSupportFragmentManager(), descriptors) {
            @Override
            protected Fragment createFragment(PageDescriptor pageDescriptor) {
                // Tags are compared one by one, and any tag not matched by the first three falls
                // to the last branch and gets the about page.
                if (INTRO_TAG.equals(pageDescriptor.getFragmentTag())) {
                    return HtmlTextFragment_.builder().filename("introduction.html").build();
                } else if (HOW_TO_USE_TAG.equals(pageDescriptor.getFragmentTag())) {
                    return HtmlTextFragment_.builder().filename("how_to_use.html").build();
                } else if (ABOUT_THE_DATA_TAG.equals(pageDescriptor.getFragmentTag())) {
                    return HtmlTextFragment_.builder().filename("about_the_data.html").build();
                } else {
                    HashMap<String,String> substitutions = new HashMap<String, String>();
                    try {
                        PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        // The placeholder maps to the word Version followed by the installed
                        // versionName.
                        substitutions.put(VERSION_NUMBER_TAG, "Version " + packageInfo.versionName);
                    } catch (PackageManager.NameNotFoundException e) {
                        Log.e(LogTags.UI, "Error getting version text", e);
                    }
                    return HtmlTextFragment_.builder().filename("about_the_app.html").substitutions(substitutions).build();
                }
            }
        };

        viewPager.setAdapter(adapter);
        // A limit of 4 is more than the three neighbours any of the four pages can have, so every
        // page stays created while swiping.
        viewPager.setOffscreenPageLimit(4);

        // Must follow setAdapter: the indicator reads its tab titles from the adapter and rejects
        // a pager that has none.
        indicator.setViewPager(viewPager);
    }

    /**
     * Returns an Intent for InformationActivity_ without starting it. No extras are needed.
     */
    public static Intent start(Context context) {
        return new Intent(context, InformationActivity_.class);
    }
}
