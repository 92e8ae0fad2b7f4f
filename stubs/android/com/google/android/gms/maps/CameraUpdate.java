// Stand-in for the Google Maps Android SDK's CameraUpdate (the SDK needs Google Play services).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * A camera move: to a target and zoom, or to fit bounds (then target and zoom are worked out
 * for the viewport when it is applied).
 */
public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    CameraPosition apply(int width, int height) {
        if (bounds == null) {
            return new CameraPosition(target, clampZoom(zoom));
        }
        double west = Projection.worldX(bounds.southwest.longitude);
        double east = Projection.worldX(bounds.northeast.longitude);
        if (east < west) {
            east += 1;
        }
        double north = Projection.worldY(bounds.northeast.latitude);
        double south = Projection.worldY(bounds.southwest.latitude);
        double fit = Math.min((width - 2 * padding) / ((east - west) * Projection.TILE_SIZE),
                (height - 2 * padding) / ((south - north) * Projection.TILE_SIZE));
        float fitZoom = (float) (Math.log(fit) / Math.log(2));
        return new CameraPosition(Projection.toLatLng((west + east) / 2, (north + south) / 2), clampZoom(fitZoom));
    }

    private static float clampZoom(float zoom) {
        return Math.max(GoogleMap.MIN_ZOOM, Math.min(GoogleMap.MAX_ZOOM, zoom));
    }
}
