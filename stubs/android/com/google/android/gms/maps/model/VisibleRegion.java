// Stand-in for the Google Maps Android SDK's VisibleRegion (the SDK needs Google Play services).
package com.google.android.gms.maps.model;

/**
 * The part of the world the viewport shows.
 */
public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
