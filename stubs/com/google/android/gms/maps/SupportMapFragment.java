// Stand-in for Play Services maps' SupportMapFragment (a small working replacement; the real SDK is not available).
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for Play Services maps' SupportMapFragment: a support Fragment whose view is the
 * stand-in GoogleMap's plain map view. The GoogleMap is made with the first view and kept with the
 * fragment (markers, circles, camera and listeners survive a new view); getMap() is null until
 * then.
 */
public class SupportMapFragment extends Fragment {

    private GoogleMap mMap;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mMap == null) {
            mMap = new GoogleMap();
        }
        return mMap.createView(inflater.getContext());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mMap != null) {
            mMap.releaseView();
        }
    }

    public final GoogleMap getMap() {
        return mMap;
    }
}
