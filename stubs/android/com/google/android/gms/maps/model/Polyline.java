// Stand-in for the Google Maps Android SDK's Polyline (the SDK needs Google Play services).
package com.google.android.gms.maps.model;

/**
 * A Polyline added to a GoogleMap; only its options and state are kept, nothing is drawn.
 */
public final class Polyline {
    private final PolylineOptions options;
    private boolean visible;
    private boolean removed;

    /**
     * Made by GoogleMap.addPolyline.
     */
    public Polyline(PolylineOptions options) {
        this.options = options;
        visible = options.visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        removed = true;
    }
}
