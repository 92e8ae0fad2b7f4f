/*
 * Shows water monitoring sites on a map, either filtered to one site type or all of them. Each
 * filter method clears the cluster manager's items, raises the progress view and starts a database
 * read on the "sites" serial. That read passes its list to addSitesToMap with hideLoading true.
 * Markers get a pin colored by site type, and a tap opens the site's overview screen.
 */
package au.gov.pelvedex.water.waterlive.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import au.gov.pelvedex.water.waterlive.R;
import au.gov.pelvedex.water.waterlive.SiteOverviewActivity;
import au.gov.pelvedex.water.waterlive.domain.Site;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_water_sites_map)
public class WaterSitesMapFragment extends AbstractNSWMapFragment<Site> {
    /**
     * Only River, Dam and Ground_Water get entries, in setupMarkerImages. Any other type maps to
     * null.
     */
    private Map<Site.SiteType, BitmapDescriptor> siteTypeMarkers = new HashMap<>();


    /**
     * Clearing first removes the previous filter's markers. The null check covers calls made
     * before the cluster manager exists.
     */
    public void setSiteType(Site.SiteType siteType) {
        progressView.setVisibility(View.VISIBLE);

        if (clusterManager != null) {
            clusterManager.clearItems();
            clusterManager.cluster();
        }

        loadSitesFromDb(siteType);
    }

    public void setSiteTypeAll() {
        progressView.setVisibility(View.VISIBLE);

        if (clusterManager != null) {
            clusterManager.clearItems();
            clusterManager.cluster();
        }

        // A null site type tells loadSitesFromDb to read every site.
        loadSitesFromDb(null);
    }


    /**
     * Reads the database off the main thread. For example, setSiteType(Dam) reaches getSites(Dam),
     * while setSiteTypeAll reaches getAllSites.
     */
    @Background(serial = "sites")
    protected void loadSitesFromDb(Site.SiteType siteType) {
        List<Site> allSites;
        if (siteType == null) {
            allSites = service.getAllSites();
        } else {
            allSites = service.getSites(siteType);
        }

        addSitesToMap(allSites, true);
    }

    @AfterViews
    protected void setupMarkerImages() {
        siteTypeMarkers.put(Site.SiteType.River, BitmapDescriptorFactory.fromResource(R.drawable.map_pin_blue));
        siteTypeMarkers.put(Site.SiteType.Dam, BitmapDescriptorFactory.fromResource(R.drawable.map_pin_orange));
        siteTypeMarkers.put(Site.SiteType.Ground_Water, BitmapDescriptorFactory.fromResource(R.drawable.map_pin_green));
    }

    @Override
    protected View buildInfoDialogView() {
        return getActivity().getLayoutInflater().inflate(R.layout.view_map_info, null);
    }

    @Override
    void markerClicked(Site site) {
        getActivity().startActivity(SiteOverviewActivity.start(getActivity(), site));
    }

    @Override
    protected void setupMarker(Site site, MarkerOptions markerOptions) {
        // The icon comes from siteTypeMarkers, so it depends on setupMarkerImages having run
        // first.
        markerOptions.title(site.getShortName()).icon(siteTypeMarkers.get(site.getSiteType()));
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflates the layout without attaching it and requests the map from the child map
        // fragment. In this fragment that is the only place the request is made.
        View view = inflater.inflate(R.layout.fragment_water_sites_map, container, false);

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.water_sites_map_map);
        mapFragment.getMapAsync(this);

        return view;
    }
}
