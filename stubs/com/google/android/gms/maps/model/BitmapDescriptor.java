// Stand-in for the Google Maps API's BitmapDescriptor (Google Play services, which provides the
// maps, is a host program on the phone that cannot run here): a marker's icon.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * The image a marker is drawn with. Made by {@link BitmapDescriptorFactory}.
 */
public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The icon's image. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
