/*
 * One spinner switches the screen between a map of sites filtered by type and three site lists
 * that share a search box. showView turns the spinner position into either a map filter from
 * MAP_TYPES or a list fragment placed in the list container, and hides the other container and the
 * search box to match. Every edit of the search box reaches all three lists, whether they are on
 * screen or not. When the screen is started with a site, the map zooms to it once the first layout
 * pass has run.
 */
package au.gov.pelvedex.water.waterlive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import au.gov.pelvedex.water.waterlive.domain.Site;
import au.gov.pelvedex.water.waterlive.fragments.AbstractSiteListFragment;
import au.gov.pelvedex.water.waterlive.fragments.AllSiteListFragment_;
import au.gov.pelvedex.water.waterlive.fragments.DamSiteListFragment_;
import au.gov.pelvedex.water.waterlive.fragments.GroundWaterSiteListFragment_;
import au.gov.pelvedex.water.waterlive.fragments.WaterSitesMapFragment;

/**
 * Water sites on the map by type, or in a searchable list. The spinner's first four entries are
 * map views (all, rivers, dams, groundwater), the last three lists (all, dams, groundwater).
 */
public class WaterSitesActivity extends AbstractWaterLiveActivity {

    private static final String SITE_EXTRA = "site";
    /**
     * The spinner position indexes this array for map entries, and null means no type filter; a
     * position at or past its length of 4 picks a list instead.
     */
    private static final Site.SiteType[] MAP_TYPES = {null, Site.SiteType.River, Site.SiteType.Dam, Site.SiteType.Ground_Water};

    private WaterSitesMapFragment mapFragment;
    /**
     * Built once in onCreate and reused, so choosing an entry again puts the same fragment
     * instance back.
     */
    private AbstractSiteListFragment[] lists;
    private EditText search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_water_sites);
        setupActionBarBack();
        mapFragment = (WaterSitesMapFragment) getSupportFragmentManager().findFragmentById(R.id.water_sites_map);
        lists = new AbstractSiteListFragment[]{AllSiteListFragment_.builder().build(),
                DamSiteListFragment_.builder().build(), GroundWaterSiteListFragment_.builder().build()};
        search = (EditText) findViewById(R.id.water_sites_search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every list gets the text, including lists not on screen; this is also how the
                // box cleared in showView resets all three.
                for (AbstractSiteListFragment list : lists) {
                    list.setSearch(s.toString());
                }
            }
        });
        ((Spinner) findViewById(R.id.water_sites_view_type)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showView(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Read under the same key that start(Context, Site) writes; null when the screen was
        // opened with the plain start.
        final Site site = (Site) getIntent().getSerializableExtra(SITE_EXTRA);
        if (site != null) {
            // Posted so that the map fragment has its map before the camera moves.
            search.post(new Runnable() {
                @Override
                public void run() {
                    mapFragment.zoomToSite(site);
                }
            });
        }
    }

    private void showView(int position) {
        // Example: position 2 is below 4, so the map shows dams only; position 5 is not, and picks
        // lists[5 - 4], the dam list.
        boolean map = position < MAP_TYPES.length;
        findViewById(R.id.water_sites_map_container).setVisibility(map ? View.VISIBLE : View.GONE);
        findViewById(R.id.water_sites_list_container).setVisibility(map ? View.GONE : View.VISIBLE);
        search.setVisibility(map ? View.GONE : View.VISIBLE);
        if (map) {
            if (MAP_TYPES[position] == null) {
                mapFragment.setSiteTypeAll();
            } else {
                mapFragment.setSiteType(MAP_TYPES[position]);
            }
        } else {
            AbstractSiteListFragment list = lists[position - MAP_TYPES.length];
            // commitNow applies the replace at once, so the list is attached before the search box
            // is cleared below.
            getSupportFragmentManager().beginTransaction().replace(R.id.water_sites_list_container, list).commitNow();
            // The list fills itself from an empty search once shown, so the box starts empty too.
            search.setText("");
        }
    }

    public static Intent start(Context context) {
        return new Intent(context, WaterSitesActivity.class);
    }

    public static Intent start(Context context, Site site) {
        // The site goes in as a Serializable extra, which onCreate reads back with
        // getSerializableExtra.
        return start(context).putExtra(SITE_EXTRA, site);
    }
}
