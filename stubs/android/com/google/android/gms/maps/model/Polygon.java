// Stand-in for the Google Maps Android SDK's Polygon (the SDK needs Google Play services).
package com.google.android.gms.maps.model;

/**
 * A Polygon added to a GoogleMap; only its options and state are kept, nothing is drawn.
 */
public final class Polygon {
    private final PolygonOptions options;
    private boolean visible;
    private boolean removed;

    /**
     * Made by GoogleMap.addPolygon.
     */
    public Polygon(PolygonOptions options) {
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
