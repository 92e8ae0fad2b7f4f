/*
 * Shows one map of water-level markers that switches between dam storage levels and river flood
 * levels. Each show method clears the cluster manager's items, raises the progress view, records
 * the mode and starts a load on the background "levels" serial. A load passes stored levels to
 * addSitesToMap and downloads fresh ones when the service says they are stale. If the download
 * throws, it falls back to stored values and an error dialog. setupMarker picks a colored arrow
 * from icon fields that setupMarkerImages fills, the info dialog's legend follows the current
 * mode, and a marker tap opens the site's overview screen.
 */
package au.gov.pelvedex.water.waterlive.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import au.gov.pelvedex.water.waterlive.AbstractWaterLiveActivity;
import au.gov.pelvedex.water.waterlive.LogTags;
import au.gov.pelvedex.water.waterlive.R;
import au.gov.pelvedex.water.waterlive.SiteOverviewActivity;
import au.gov.pelvedex.water.waterlive.domain.DamStorageLevel;
import au.gov.pelvedex.water.waterlive.domain.RiverFloodLevel;
import au.gov.pelvedex.water.waterlive.domain.Site;
import au.gov.pelvedex.water.waterlive.domain.StateOverviewLevel;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;

@EFragment(R.layout.fragment_water_sites_map)
public class StateOverviewMapFragment extends AbstractNSWMapFragment<StateOverviewLevel> {
    /**
     * Read by buildInfoDialogView. It stays false until showStorageLevels runs, so the flood-level
     * legend is the default.
     */
    private boolean showStorageLevels;
    /**
     * Up-arrow icons for the dam fill bands, with the down-arrow river icons below. All of them
     * are null until setupMarkerImages runs.
     */
    private BitmapDescriptor over80PercentFull, sixtyTo80PercentFull, twentyTo60PercentFull, lessThan20PercentFull, noDataDam;
    private BitmapDescriptor major, moderateToMajor, minorToModerate, belowMinor, noDataRiver;

    /**
     * Clearing and re-clustering first removes the previous mode's markers before the new load
     * adds any. The null check covers calls made before the cluster manager exists. The view must
     * still be alive, because progressView is used directly.
     */
    public void showRiverFloodLevels() {
        progressView.setVisibility(View.VISIBLE);
        showStorageLevels = false;

        if (clusterManager != null) {
            clusterManager.clearItems();
            clusterManager.cluster();
        }

        loadRiverFloodLevels();
    }

    /**
     * Storage-mode twin of showRiverFloodLevels, with the same clearing order and the same need
     * for a live view.
     */
    public void showStorageLevels() {
        progressView.setVisibility(View.VISIBLE);
        showStorageLevels = true;

        if (clusterManager != null) {
            clusterManager.clearItems();
            clusterManager.cluster();
        }

        loadStorageLevels();
    }

    @Override
    protected View buildInfoDialogView() {
        View dialogLayout;
        // The legend follows the mode chosen last: after showStorageLevels the storage key is
        // shown, otherwise the flood key.
        if (showStorageLevels) {
            dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.view_map_storage_level_info, null);
        } else {
            dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.view_map_flood_level_info, null);
        }
        return dialogLayout;
    }

    /**
     * Builds all ten icons once the views exist, then requests the map from the child map
     * fragment. The layout must hold that fragment under water_sites_map_map, because
     * findFragmentById returns null otherwise.
     */
    @AfterViews
    protected void setupMarkerImages() {
        over80PercentFull = BitmapDescriptorFactory.fromResource(R.drawable.arrow_up_blue);
        sixtyTo80PercentFull = BitmapDescriptorFactory.fromResource(R.drawable.arrow_up_green);
        twentyTo60PercentFull = BitmapDescriptorFactory.fromResource(R.drawable.arrow_up_orange);
        lessThan20PercentFull = BitmapDescriptorFactory.fromResource(R.drawable.arrow_up_red);
        noDataDam = BitmapDescriptorFactory.fromResource(R.drawable.arrow_up_grey);

        major = BitmapDescriptorFactory.fromResource(R.drawable.arrow_down_red);
        moderateToMajor = BitmapDescriptorFactory.fromResource(R.drawable.arrow_down_orange);
        minorToModerate = BitmapDescriptorFactory.fromResource(R.drawable.arrow_down_green);
        belowMinor = BitmapDescriptorFactory.fromResource(R.drawable.arrow_down_blue);
        noDataRiver = BitmapDescriptorFactory.fromResource(R.drawable.arrow_down_grey);

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.water_sites_map_map);
        mapFragment.getMapAsync(this);
    }

    @Override
    void markerClicked(StateOverviewLevel overview) {
        // Looks up the full Site by the overview's site id, then opens its overview screen.
        Site site = service.getSite(overview.getSiteId());
        getActivity().startActivity(SiteOverviewActivity.start(getActivity(), site));
    }

    @Override
    protected void setupMarker(StateOverviewLevel overview, MarkerOptions markerOptions) {
        markerOptions.title(overview.getShortName());

        // Dams get up arrows colored by fill band. For example, a dam at SixtyTo80Percent gets
        // arrow_up_green. Any storage level not matched above gets the red icon.
        if (overview instanceof DamStorageLevel) {
            DamStorageLevel damStorageLevel = (DamStorageLevel) overview;

            if (damStorageLevel.getLevel() == DamStorageLevel.Level.NoData) {
                markerOptions.icon(noDataDam);
            } else if (damStorageLevel.getLevel() == DamStorageLevel.Level.Over80Percent) {
                markerOptions.icon(over80PercentFull);
            } else if (damStorageLevel.getLevel() == DamStorageLevel.Level.SixtyTo80Percent) {
                markerOptions.icon(sixtyTo80PercentFull);
            } else if (damStorageLevel.getLevel() == DamStorageLevel.Level.TwentyTo60Percent) {
                markerOptions.icon(twentyTo60PercentFull);
            } else {
                markerOptions.icon(lessThan20PercentFull);
            }
        } else {
            // Every overview that is not a DamStorageLevel is treated as a RiverFloodLevel, and
            // any other subtype would throw ClassCastException here. A flood level not matched
            // below gets the grey icon.
            RiverFloodLevel riverFloodLevel = (RiverFloodLevel) overview;
            if (riverFloodLevel.getLevel() == RiverFloodLevel.Level.Major) {
                markerOptions.icon(major);
            } else if (riverFloodLevel.getLevel() == RiverFloodLevel.Level.ModerateToMajor) {
                markerOptions.icon(moderateToMajor);
            } else if (riverFloodLevel.getLevel() == RiverFloodLevel.Level.MinorToModerate) {
                markerOptions.icon(minorToModerate);
            } else if (riverFloodLevel.getLevel() == RiverFloodLevel.Level.BelowMinor) {
                markerOptions.icon(belowMinor);
            } else {
                markerOptions.icon(noDataRiver);
            }
        }
    }


    @UiThread
    protected void showErrorDialog() {
        // The screen may be gone by the time a failed load gets here.
        if (getActivity() == null || ((AbstractWaterLiveActivity) getActivity()).isActivityDestroyed()) {
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.unable_to_update)
                .setMessage("Failed to update site levels.")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Runs off the main thread. With stale data it first passes the stored values with hideLoading
     * false, then the downloaded list with true. On any exception it passes the stored values
     * again with true and queues the error dialog. Fresh data skips the download and passes the
     * stored values once, with true. Each list is copied into a new ArrayList typed for
     * addSitesToMap.
     */
    @Background(serial = "levels")
    protected void loadStorageLevels() {
        if (service.storageLevelsNeedUpdating()) {
            try {
                // show DB values right away
                addSitesToMap(new ArrayList<>(service.getStorageLevels()), false);

                // update levels
                addSitesToMap(new ArrayList<>(service.downloadAndUpdateStorageLevels()), true);
            } catch (Exception e) {
                Log.e(LogTags.UI, "Error downloading dam storage values", e);
                // use cached values
                addSitesToMap(new ArrayList<>(service.getStorageLevels()), true);

                showErrorDialog();
            }
        } else {
            // use DB values
            addSitesToMap(new ArrayList<>(service.getStorageLevels()), true);
        }
    }

    /**
     * Flood-level twin of loadStorageLevels, with the same stale check, two-step update and
     * fallback.
     */
    @Background(serial = "levels")
    protected void loadRiverFloodLevels() {
        if (service.floodLevelsNeedUpdating()) {
            try {
                // show DB value right away
                addSitesToMap(new ArrayList<>(service.getFloodLevels()), false);

                // update levels
                addSitesToMap(new ArrayList<>(service.downloadAndUpdateFloodLevels()), true);
            } catch (Exception e) {
                Log.e(LogTags.UI, "Error downloading river flood level values", e);
                // use cached values
                addSitesToMap(new ArrayList<>(service.getFloodLevels()), true);

                showErrorDialog();
            }
        } else {
            // use DB values
            addSitesToMap(new ArrayList<>(service.getFloodLevels()), true);
        }
    }

    
    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflates the layout without attaching it and requests the map from the child map
        // fragment, which hands it to this fragment's map callback.
        View view = inflater.inflate(R.layout.fragment_water_sites_map, container, false);

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.water_sites_map_map);
        mapFragment.getMapAsync(this);

        return view;
    }
}
