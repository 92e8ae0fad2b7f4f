package au.gov.pelvedex.water.waterlive.maps;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

/**
 * The cluster renderer the map fragments subclass to style their markers; getClusterItem maps a
 * tapped marker back to its item.
 */
public class FixedDefaultClusterRenderer<T extends ClusterItem> extends DefaultClusterRenderer<T> {

    public FixedDefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        super(context, map, clusterManager);
    }
}
