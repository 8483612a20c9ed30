// Stand-in for Play Services maps' MarkerOptions (a small working replacement; the real SDK is not available).
package com.google.android.gms.maps.model;

/**
 * Stand-in for Play Services maps' MarkerOptions: position, image and anchor of a marker to add.
 * The anchor is the point of the image (fractions of its width and height) that sits on the
 * position; by default the middle of its bottom edge.
 */
public final class MarkerOptions {

    private LatLng mPosition;
    private BitmapDescriptor mIcon;
    private float mAnchorU = 0.5f;
    private float mAnchorV = 1.0f;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        mAnchorU = u;
        mAnchorV = v;
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    /** The image, or null for the stand-in's plain default marker. */
    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public float getAnchorU() {
        return mAnchorU;
    }

    public float getAnchorV() {
        return mAnchorV;
    }
}
