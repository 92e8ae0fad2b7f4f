// Stand-in for the Google Maps Android SDK's BitmapDescriptor (the SDK needs Google Play services).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * A marker or overlay image: a bitmap, a drawable resource (decoded when first asked for, once the
 * map fragment has given the factory a context) or the default marker in a hue.
 */
public final class BitmapDescriptor {
    private Bitmap bitmap;
    private final int resourceId;
    private final float hue;

    BitmapDescriptor(Bitmap bitmap, int resourceId, float hue) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
        this.hue = hue;
    }

    /**
     * The image, or null for the default marker or while a resource cannot be decoded.
     */
    public Bitmap getBitmap() {
        if (bitmap == null && resourceId != 0 && BitmapDescriptorFactory.context != null) {
            bitmap = BitmapFactory.decodeResource(BitmapDescriptorFactory.context.getResources(), resourceId);
        }
        return bitmap;
    }

    @Override
    public String toString() {
        if (resourceId != 0) {
            return BitmapDescriptorFactory.context != null
                    ? BitmapDescriptorFactory.context.getResources().getResourceEntryName(resourceId)
                    : "resource 0x" + Integer.toHexString(resourceId);
        }
        if (bitmap != null) {
            return "bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight();
        }
        return "default marker, hue " + hue;
    }
}
