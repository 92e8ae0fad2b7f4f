// Stand-in for the Google Maps Android SDK's TileProvider (the SDK needs Google Play services).
package com.google.android.gms.maps.model;

public interface TileProvider {
    /** Returned when there is no tile at the place asked for. */
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
