// Stand-in for the Google Maps Android SDK's Tile (the SDK needs Google Play services).
package com.google.android.gms.maps.model;

/**
 * One tile overlay image: its size in pixels and its encoded bytes.
 */
public final class Tile {
    public final int width;
    public final int height;
    public final byte[] data;

    public Tile(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }
}
