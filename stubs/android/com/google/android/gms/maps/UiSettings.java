// Stand-in for the Google Maps Android SDK's UiSettings (the SDK needs Google Play services).
package com.google.android.gms.maps;

/**
 * The map's on-screen controls; only remembered.
 */
public final class UiSettings {
    private boolean zoomControlsEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }
}
