// Stand-in for Play Services maps' GoogleMapOptions (a small working replacement; the real SDK is not available).
package com.google.android.gms.maps;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for Play Services maps' GoogleMapOptions: the options a map fragment is made with,
 * handed on as a Parcelable argument. The stand-in's map has no options to set, so it carries
 * nothing.
 */
public final class GoogleMapOptions implements Parcelable {

    public static final Parcelable.Creator<GoogleMapOptions> CREATOR = new Parcelable.Creator<GoogleMapOptions>() {
        @Override
        public GoogleMapOptions createFromParcel(Parcel source) {
            return new GoogleMapOptions();
        }

        @Override
        public GoogleMapOptions[] newArray(int size) {
            return new GoogleMapOptions[size];
        }
    };

    public GoogleMapOptions() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nothing is written or read, unlike Play Services' options, which carry settings such as the
     * map type and the starting camera.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
