// Stand-in for the Google Maps Android SDK's OnMapReadyCallback (the SDK needs Google Play services).
package com.google.android.gms.maps;

/**
 * Told once a map fragment's GoogleMap can be used.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
