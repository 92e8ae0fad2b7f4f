// Stand-in for the Google Maps Android SDK's GroundOverlay (the SDK needs Google Play services).
package com.google.android.gms.maps.model;

/**
 * A GroundOverlay added to a GoogleMap; only its options and state are kept, nothing is drawn.
 */
public final class GroundOverlay {
    private final GroundOverlayOptions options;
    private boolean visible;
    private boolean removed;

    /**
     * Made by GoogleMap.addGroundOverlay.
     */
    public GroundOverlay(GroundOverlayOptions options) {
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
