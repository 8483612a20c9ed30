// Stand-in for Play Services maps' BitmapDescriptor (a small working replacement; the real SDK is not available).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for Play Services maps' BitmapDescriptor: the image of a marker. Made by
 * BitmapDescriptorFactory.
 */
public final class BitmapDescriptor {

    private final Bitmap mBitmap;

    BitmapDescriptor(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    /** The image; used by the stand-in's GoogleMap to draw the marker. */
    public Bitmap getBitmap() {
        return mBitmap;
    }
}
