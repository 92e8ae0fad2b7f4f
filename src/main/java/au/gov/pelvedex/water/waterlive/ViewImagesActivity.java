/*
 * Shows a list of image URLs in a pager that opens at a chosen page; start puts both into the
 * intent, and onCreate reads them back under the same two keys.
 */
package au.gov.pelvedex.water.waterlive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import au.gov.pelvedex.water.waterlive.views.ImagePagerAdapter;

import java.util.ArrayList;

/**
 * Pages through a site's photos, opened at the photo that was tapped.
 */
public class ViewImagesActivity extends AbstractWaterLiveActivity {

    private static final String IMAGE_URLS_EXTRA = "imageUrls";
    private static final String POSITION_EXTRA = "position";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_images);
        setupActionBarBack();
        ViewPager pager = (ViewPager) findViewById(R.id.view_images_viewpager);
        // getStringArrayListExtra gives null when the extra is missing, and that null goes
        // straight to the adapter.
        pager.setAdapter(new ImagePagerAdapter(getIntent().getStringArrayListExtra(IMAGE_URLS_EXTRA), this));
        // Falls back to page 0, the first image, when no position was passed.
        pager.setCurrentItem(getIntent().getIntExtra(POSITION_EXTRA, 0));
    }

    /**
     * position is the index of the tapped image within imageUrls.
     */
    public static Intent start(Context context, ArrayList<String> imageUrls, int position) {
        return new Intent(context, ViewImagesActivity.class)
                .putStringArrayListExtra(IMAGE_URLS_EXTRA, imageUrls)
                .putExtra(POSITION_EXTRA, position);
    }
}
