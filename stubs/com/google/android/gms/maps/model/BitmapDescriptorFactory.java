// Stand-in for Play Services maps' BitmapDescriptorFactory (a small working replacement; the real SDK is not available).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for Play Services maps' BitmapDescriptorFactory: wraps marker images.
 */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /**
     * Needs no maps initialization here, unlike Play Services, which throws until the maps are
     * initialized.
     */
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
