// Stand-in for the Google Maps Android SDK's BitmapDescriptorFactory (the SDK needs Google Play services).
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptorFactory {
    static volatile Context context;

    private BitmapDescriptorFactory() {
    }

    /**
     * Stand-in only: the context resources are decoded with, given by the map fragment when it
     * is attached (the real fragment initialises the SDK then).
     */
    public static void setContext(Context appContext) {
        context = appContext;
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(null, resourceId, 0);
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image, 0, 0);
    }

    /**
     * The image in the file at an absolute path; the default marker if it cannot be decoded.
     */
    public static BitmapDescriptor fromPath(String absolutePath) {
        return new BitmapDescriptor(BitmapFactory.decodeFile(absolutePath), 0, 0);
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(null, 0, hue);
    }
}
