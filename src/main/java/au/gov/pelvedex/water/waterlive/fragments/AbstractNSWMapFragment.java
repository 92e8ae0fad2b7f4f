/*
 * Shows a Google Map of sites grouped into clusters, and leaves marker styling, the info-window
 * tap action and the legend view to subclasses. Sites can arrive before the map is ready. In that
 * case addSitesToMap parks them in pendingSites and onMapReady replays the call once map is set.
 * The first call with a ready map positions the camera and builds the cluster manager, renderer
 * and listeners, and later calls only swap the cluster items. zoomToSite and zoomToPosition move
 * the camera directly, so onMapReady must have run first.
 */
package au.gov.pelvedex.water.waterlive.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import au.gov.pelvedex.water.waterlive.AbstractWaterLiveActivity;
import au.gov.pelvedex.water.waterlive.R;
import au.gov.pelvedex.water.waterlive.domain.Site;
import au.gov.pelvedex.water.waterlive.maps.FixedDefaultClusterRenderer;
import au.gov.pelvedex.water.waterlive.service.SitesService;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.algo.NonHierarchicalDistanceBasedAlgorithm;
import com.google.maps.android.clustering.algo.PreCachingAlgorithmDecorator;
import com.google.maps.android.ui.IconGenerator;
import com.google.maps.android.ui.SquareTextView;

import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Base for fragments that display a map with clusterable sites
 */
@EFragment(R.layout.fragment_water_sites_map)
public abstract class AbstractNSWMapFragment<T extends ClusterItem> extends Fragment implements OnMapReadyCallback {

    /**
     * Zoom level used whenever the camera centres on a single site or position.
     */
    protected static final int VIEW_SITE_ZOOM = 12;

    /**
     * This fragment's own map, set by onMapReady; zoomToSite and zoomToPosition need it set.
     */
    private GoogleMap map;

    /**
     * Sites handed to addSitesToMap before the map was ready; onMapReady adds them.
     */
    private List<T> pendingSites;
    /**
     * Saved together with pendingSites so the replayed call hides the progress view only if the
     * original caller asked for it.
     */
    private boolean pendingHideProgress;

    /**
     * Stays null until the first addSitesToMap call with a ready map, so null means the one-time
     * map setup has not run yet.
     */
    protected ClusterManager clusterManager;

    @Bean protected SitesService service;

    /**
     * Kept across configuration changes. When set, first-time setup centres on this site instead
     * of showing the default bounds.
     */
    @InstanceState protected Site siteToView;

    @ViewById(R.id.water_sites_map_progress) protected View progressView;

    /**
     * Runs on the UI thread. It returns early if the activity is gone or destroyed and defers if
     * the map is not ready; otherwise it replaces every cluster item with sites and reclusters.
     */
    @UiThread
    protected void addSitesToMap(List<T> sites, boolean hideProgress) {
        // The hosting activity must be an AbstractWaterLiveActivity, or this cast throws.
        if (getActivity() == null || ((AbstractWaterLiveActivity) getActivity()).isActivityDestroyed()) {
            return;
        }
        if (map == null) {
            // Only the latest list is kept, so a second call before the map is ready overwrites
            // the first.
            pendingSites = sites;
            pendingHideProgress = hideProgress;
            return;
        }
        if (clusterManager == null) {
            // Location permission must already be granted here, or the Maps API throws a
            // SecurityException.
            map.setMyLocationEnabled(true);
            map.getUiSettings().setZoomControlsEnabled(false);
            if (siteToView == null) {
                // Default view is the box from latitude -38 to -27 and longitude 140 to 154,
                // fitted with zero padding.
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(new LatLng(-38, 140), new LatLng(-27, 154)), 0));
            } else {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(siteToView.getPosition(), VIEW_SITE_ZOOM));
            }

            clusterManager = new ClusterManager<>(getActivity(), map);
            // The cluster manager listens to camera changes so it can recluster on zoom, and to
            // marker clicks so it can handle cluster taps.
            map.setOnCameraChangeListener(clusterManager);

            map.setOnMarkerClickListener(clusterManager);
            // We need a reference to this in the anonymous class...
            final IconGenerator generator = new IconGenerator(getActivity());
            // Each cluster icon is the map_cluster drawable with the square text view from
            // makeSquareTextView drawn on top.
            generator.setBackground(getActivity().getResources().getDrawable(R.drawable.map_cluster));
            generator.setContentView(makeSquareTextView());

            // Lets subclasses style single-site markers and draws each cluster as an icon showing
            // its size.
            final FixedDefaultClusterRenderer renderer = new FixedDefaultClusterRenderer<T>(getActivity(), map, clusterManager) {

                @Override
                protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
                    super.onBeforeClusterItemRendered(item, markerOptions);
                    setupMarker(item, markerOptions);
                }

                @Override
                protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
                    // Sizes above 99 are capped in the label: a cluster of 150 sites shows "99+",
                    // and one of 42 shows "42".
                    String clusterSizeDisplay = cluster.getSize() > 99 ? "99+" : Integer.toString(cluster.getSize());
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(generator.makeIcon(clusterSizeDisplay)));
                }
            };
            clusterManager.setRenderer(renderer);
            // The pre-caching decorator caches clusters per zoom level around the non-hierarchical
            // distance-based algorithm.
            clusterManager.setAlgorithm(new PreCachingAlgorithmDecorator<>(new NonHierarchicalDistanceBasedAlgorithm()));

            map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

                @Override
                public void onInfoWindowClick(Marker marker) {
                    // Maps the tapped info window's marker back to its item through the renderer,
                    // then hands that item to the subclass.
                    ClusterItem item = renderer.getClusterItem(marker);
                    markerClicked((T) item);
                }
            });
        } else {
            // Later calls drop the old items so that only the new list is shown.
            clusterManager.clearItems();
        }
        for (T site : sites) {
            clusterManager.addItem(site);
        }
        // Added items are not drawn until cluster() runs.
        clusterManager.cluster();
        if (hideProgress) {
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Receives the site whose marker info window was tapped.
     */
    abstract void markerClicked(T site);

    @Click(R.id.water_sites_map_fab_info)
    protected void info() {
        // Shows a legend dialog built by the subclass, with an OK button that only dismisses it.
        View content = buildInfoDialogView();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.legend).setView(content).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Just dismiss
            }
        });
        builder.show();
    }

    /**
     * Supplies the legend content shown by info().
     */
    protected abstract View buildInfoDialogView();

    @Override
    public void onMapReady(GoogleMap map) {
        this.map = map;
        // Replays a call made before the map was ready, then clears the list so the replay runs
        // only once.
        if (pendingSites != null) {
            addSitesToMap(pendingSites, pendingHideProgress);
            pendingSites = null;
        }
    }

    /**
     * Called for each single-site marker after the default renderer setup, so the subclass's
     * settings take precedence.
     */
    abstract protected void setupMarker(T site, MarkerOptions opts);

    protected SquareTextView makeSquareTextView() {
        SquareTextView squareTextView = new SquareTextView(getActivity());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        squareTextView.setLayoutParams(layoutParams);
        squareTextView.setId(R.id.text);

        float density = getActivity().getResources().getDisplayMetrics().density;
        // Converts 12 dp of padding to pixels; for example, density 2.0 gives 24 px.
        int padding = (int) (12 * density);
        squareTextView.setPadding(padding, padding, padding, padding);
        squareTextView.setTextColor(Color.WHITE);
        return squareTextView;
    }

    /**
     * Remembers the site so a later first-time setup still centres on it. The map must already be
     * set here.
     */
    public void zoomToSite(Site site) {
        siteToView = site;
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(siteToView.getPosition(), VIEW_SITE_ZOOM));
    }

    /**
     * Moves the camera without touching siteToView, and the map must already be set.
     */
    public void zoomToPosition(LatLng position) {
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, VIEW_SITE_ZOOM));
    }
}
