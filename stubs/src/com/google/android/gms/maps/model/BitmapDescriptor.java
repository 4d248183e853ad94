// Stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptor (a marker image).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * The image the map draws for the marker.
     */
    public Bitmap getBitmap() {
        // The library's BitmapDescriptor exposes no bitmap, so this getter exists only in the
        // stub.
        return bitmap;
    }
}
