/*
 * Draws the shared estate search results on a Google map and offers buttons to load more results
 * or to search the visible region. When the shared SydetoEstateDataList reports a change, the
 * observer clears the map and starts a PrepareMarkerAsyncTask. That task builds one marker per
 * location item, plus a circle for items with a radius above 1, and computes their bounding box
 * off the UI thread. Its onPostExecute adds them to the map, records which marker belongs to which
 * location item and points the camera at the box. Camera moves and data changes refresh the
 * buttons. The callbacks share mMapMarkerToLocItem, mCurrentMarkerTask and mPendingMapRegion.
 */
package at.sydeto.android.estatesearch.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import at.sydeto.android.R;
import at.sydeto.android.estatesearch.SydetoEstateDetailsActivity;
import at.sydeto.android.estatesearch.SydetoEstateMapList;
import at.sydeto.android.estatesearch.drawable.SydetoMapMarker;
import at.sydeto.android.estatesearch.model.SydetoEstateDataList;
import at.sydeto.android.model.EstateDataModel;
import at.sydeto.android.model.SydetoLocalisationModel;
import at.sydeto.android.model.SydetoRemoteDataCollection;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pepper.android.app.SupportMapFragment;

public class SydetoSearchResultMapFragment extends SupportMapFragment {
    private SydetoEstateDataList mDataList;
    private Button vLoadMoreMapViewButton;
    private Button vLoadMapRegionButton;
    private GoogleMap mGoogleMap;
    /**
     * Links each marker on the map to the location item it was drawn for, so a click can find the
     * estates behind it; each marker pass clears it before new markers are added.
     */
    private HashMap<Marker, SydetoLocalisationModel> mMapMarkerToLocItem;
    /**
     * Bounds last sent to loadDataInLatLngBounds; while it is set the region button stays
     * disabled, and any camera move clears it.
     */
    private LatLngBounds mLastSearchedMapRegion;
    /**
     * Bounds the camera still has to move to; cleared once the animate call returns, or on the
     * next camera change, which retries the move with 32 padding.
     */
    private LatLngBounds mPendingMapRegion;
    private ProgressBar vLoadMoreBtnProgress;
    private ProgressBar vLoadMapRegionBtnProgress;
    private SydetoSearchResultMapFragmentListener mListener;
    /**
     * The marker pass under way; it is cancelled when the data changes again or the view goes
     * away, so markers for old data are not drawn.
     */
    private PrepareMarkerAsyncTask mCurrentMarkerTask;
    private SydetoRemoteDataCollection.SydetoRemoteDataCollectionObserver mDataListObserver = new SydetoRemoteDataCollection.SydetoRemoteDataCollectionObserver() {
        @Override
        public void onInvalidated() {
            // Invalidation removes everything drawn and does not start a new pass.
            if (mCurrentMarkerTask != null) {
                mCurrentMarkerTask.cancel(true);
            }
            if (mGoogleMap != null) {
                mGoogleMap.clear();
            }
        }

        @Override
        public void onChanged() {
            //underlying data has been changed... do something
            if (mCurrentMarkerTask != null) {
                mCurrentMarkerTask.cancel(true);
            }
            if (mGoogleMap != null) {
                mGoogleMap.clear();
                // The task keeps this list so that onPostExecute can match each marker to the item
                // at the same index.
                final List<SydetoLocalisationModel> locItems = mDataList.getLocationItems();
                if (locItems.size() > 0) {
                    // Background work comes from PrepareMarkerAsyncTask; this override does the
                    // map work on the main thread.
                    mCurrentMarkerTask = new PrepareMarkerAsyncTask() {
                        @Override
                        protected void onPostExecute(PrepareMarkerResult result) {
                            // A pass cancelled after its background work finished must not draw
                            // onto a map that was already cleared for newer data.
                            if (!isCancelled()) {
                                if (result.markerOptions.size() > 0) {

                                    for (MarkerOptions markerOption : result.markerOptions) {
                                        Marker m = mGoogleMap.addMarker(markerOption);
                                        // indexOf gives the marker's place in the options list,
                                        // which equals its item's index because doInBackground
                                        // adds one marker per location item, in order; the third
                                        // options object maps to locItems.get(2).
                                        mMapMarkerToLocItem.put(m, locItems.get(result.markerOptions.indexOf(markerOption)));
                                    }
                                }
                                if (result.circleOptions.size() > 0) {

                                    for (CircleOptions circleOption : result.circleOptions) {
                                        mGoogleMap.addCircle(circleOption);
                                    }
                                }

                                // During a region search the user has chosen the view, so the
                                // camera stays where it is.
                                if (!mDataList.isSearchInMapRegion()) {

                                    // point the camera directly at the clusters
                                    mPendingMapRegion = new LatLngBounds(new LatLng(result.south,
                                            result.west), new LatLng(result.north, result.east));
                                    try {
                                        // If this call throws, mPendingMapRegion stays set and the
                                        // camera change listener retries the move.
                                        mGoogleMap.animateCamera(
                                                CameraUpdateFactory.newLatLngBounds(mPendingMapRegion, 16));
                                        mPendingMapRegion = null;
                                    } catch (IllegalStateException e) {
                                        // isolated usecase: assume the user has closed
                                        // the map view, and we are trying to
                                        // animate the map... impossible...
                                        // so ignore
                                    }

                                } else {
                                    mPendingMapRegion = null;

                                }

                                // Runs after the markers are in, so the buttons match the current
                                // loading state and totals.
                                updateMapButtons();
                            }
                        }
                    };
                    mCurrentMarkerTask.execute(locItems);
                }
            }
        }

        @Override
        public void onConnectionProblem() {

        }
    };

    /**
     * Runs after each camera move. A pending region is retried here. The move also means the last
     * searched region no longer matches the view, so it is cleared and the region button can be
     * enabled again.
     */
    GoogleMap.OnCameraChangeListener mCameraChangeListener = new GoogleMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            if (mPendingMapRegion != null) {
                mGoogleMap.animateCamera(
                        CameraUpdateFactory.newLatLngBounds(mPendingMapRegion, 32));
                mPendingMapRegion = null;
            }
            mLastSearchedMapRegion = null;
            updateMapButtons();
        }
    };
    /**
     * A marker for a single estate opens its details through the listener, using the estate's
     * position in the data list; a marker with several estates opens SydetoEstateMapList with
     * their IDs.
     */
    GoogleMap.OnMarkerClickListener mMarkerClickListener = new GoogleMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker clickedMarker) {
            SydetoLocalisationModel locItem = mMapMarkerToLocItem.get(clickedMarker);

            if (1 == locItem.getObjectIds().size()) {
                // With exactly one ID in the set, its only element is the estate's ID.
                Long objectId = locItem.getObjectIds().toArray(new Long[0])[0];
                EstateDataModel item = SydetoEstateDataList.instance().getItemById(objectId);

                Intent intent = new Intent(SydetoSearchResultMapFragment.this.getActivity(), SydetoEstateDetailsActivity.class);
                //TODO: the state we are passing is useless now! get rid of state parameter in view
                intent.putExtra(SydetoEstateDetailsActivity.ESTATE_DATA__DATA_SOURCE, SydetoEstateDetailsActivity.ESTATE_DATA__DATA_SOURCE__SEARCH);
                if (mListener != null) {
                    mListener.showDetails(SydetoEstateDataList.instance().getPositionOfItem(item));
                }

            } else {

                // The IDs go into the intent extra as strings, in the set's iteration order.
                String[] objIdStrings = new String[locItem.getObjectIds().size()];
                int i = 0;
                Long[] objIdLongArray = locItem.getObjectIds().toArray(new Long[0]);
                for (Long o : objIdLongArray) {
                    objIdStrings[i] = o.toString();
                    i++;
                }

                Intent showListIntent = new Intent(getActivity(), SydetoEstateMapList.class);
                showListIntent.putExtra(SydetoEstateMapList.IntentKey.OBJECT_IDS.name(), objIdStrings);
                getActivity().startActivity(showListIntent);

            }

            // Returning false lets the map carry out its default marker click handling as well.
            return false;
        }
    };

    public SydetoSearchResultMapFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of SydetoSearchResultMapFragment.
     */
    public static SydetoSearchResultMapFragment newInstance() {
        SydetoSearchResultMapFragment fragment = new SydetoSearchResultMapFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }

        // Created in onCreate, so it exists before any observer callback or marker task can use
        // it.
        mMapMarkerToLocItem = new HashMap<Marker, SydetoLocalisationModel>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's FrameLayout holds the buttons and progress bars; the map view is placed
        // inside it.
        FrameLayout v = (FrameLayout) inflater.inflate(R.layout.sydeto__searchresult_mapfragment, container, false);
        View mapView = super.onCreateView(inflater, container, savedInstanceState);

        // Index 0 puts the map beneath the layout's own children.
        v.addView(mapView, 0);//make sure that the event-loading-message is always on top!

        // Listeners are attached as soon as the map view exists; if getMap gives no map,
        // onActivityResult tries again on request code 1000 with RESULT_OK.
        connectToMap();

        vLoadMapRegionButton = (Button) v.findViewById(R.id.sydeto__searchresult_mapfragment_load_mapregion_btn);
        vLoadMapRegionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    if (mGoogleMap != null) {
                        // Storing the visible bounds before the request disables the region button
                        // until the camera moves again.
                        mLastSearchedMapRegion = mGoogleMap.getProjection().getVisibleRegion().latLngBounds;
                        mListener.loadDataInLatLngBounds(mLastSearchedMapRegion);
                        updateMapButtons();
                    }
                }
            }
        });

        vLoadMoreMapViewButton = (Button) v.findViewById(R.id.sydeto__searchresult_mapfragment_load_more_btn);
        vLoadMoreMapViewButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.loadMoreData();
                    updateMapButtons();
                }
            }
        });

        vLoadMoreBtnProgress = (ProgressBar) v.findViewById(
                R.id.sydeto__searchresult_mapfragment_loadmorebtn_progress);
        vLoadMoreBtnProgress.setVisibility(View.INVISIBLE);
        vLoadMapRegionBtnProgress = (ProgressBar) v.findViewById(
                R.id.sydeto__searchresult_mapfragment_loadmapregionbtn_progress);
        vLoadMapRegionBtnProgress.setVisibility(View.INVISIBLE);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and unregistered in onDestroyView, matching the list fragment's observer
        // lifetime.
        mDataList = SydetoEstateDataList.instance();
        mDataList.registerDataSetObserver(mDataListObserver);

        // When data was loaded before this view existed, the markers are drawn at once instead of
        // waiting for the next change.
        if (!mDataList.isLoading() && mDataList.getLocationItems().size() > 0) {
            mDataListObserver.onChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering first stops any new marker pass from starting for a view that is going
        // away.
        mDataList.unregisterDataSetObserver(mDataListObserver);
        // A marker task still running would add its markers to the map of this view;
        // onActivityCreated draws the markers again for a new view.
        if (mCurrentMarkerTask != null) {
            mCurrentMarkerTask.cancel(true);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener on detach keeps button and marker callbacks from reaching the old
        // host.
        mListener = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1000:

                if (resultCode == Activity.RESULT_OK) {
                    connectToMap();
                }

                break;
        }

    }

    /**
     * When getMap returns null, no listeners are attached and mGoogleMap stays null, a case the
     * observer and the region button check for.
     */
    private void connectToMap() {
        this.mGoogleMap = super.getMap();
        if (mGoogleMap != null) {
            mGoogleMap.setOnCameraChangeListener(mCameraChangeListener);
            mGoogleMap.setOnMarkerClickListener(mMarkerClickListener);
        }

    }

    /**
     * Load more is enabled only when idle and fewer estates are loaded than exist, for example 20
     * of 57. The region button is enabled only when idle and no searched region is still in view.
     * Both spinners show while loading.
     */
    private void updateMapButtons() {
        // update state of buttons
        if (!mDataList.isLoading() && mDataList.getLoadedCount() < mDataList.getTotalCount()) {
            vLoadMoreMapViewButton.setEnabled(true);
        } else {
            vLoadMoreMapViewButton.setEnabled(false);
        }

        if (!mDataList.isLoading()
                && mLastSearchedMapRegion == null) {
            vLoadMapRegionButton.setEnabled(true);
        } else {
            vLoadMapRegionButton.setEnabled(false);
        }

        if (mDataList.isLoading()) {
            vLoadMapRegionBtnProgress.setVisibility(View.VISIBLE);
            vLoadMoreBtnProgress.setVisibility(View.VISIBLE);
        } else {
            vLoadMapRegionBtnProgress.setVisibility(View.INVISIBLE);
            vLoadMoreBtnProgress.setVisibility(View.INVISIBLE);
        }
    }

    public void setWNSearchResultMapFragmentListener(
            SydetoSearchResultMapFragmentListener listener) {
        mListener = listener;
    }

    /**
     * Result of a marker pass: options in location item order and the cluster bounding box in
     * degrees.
     */
    private static class PrepareMarkerResult {
        public List<MarkerOptions> markerOptions;
        public List<CircleOptions> circleOptions;
        public double north;
        public double east;
        public double south;
        public double west;
    }

    /**
     * Implemented by the host: the two load methods start fetches, and showDetails receives a data
     * list position.
     */
    public interface SydetoSearchResultMapFragmentListener {
        public void loadMoreData();

        public void showDetails(int position);

        public void loadDataInLatLngBounds(LatLngBounds latLngBounds);
    }

    /**
     * Builds marker and circle options off the main thread; the map itself is changed only in
     * onPostExecute.
     */
    private class PrepareMarkerAsyncTask
            extends AsyncTask<List<SydetoLocalisationModel>, Void, PrepareMarkerResult> {
        // Taken on the main thread while the fragment is attached, as a pass under way goes on
        // after a cancel and may run after the fragment is detached.
        private final Activity mActivity = getActivity();

        @Override
        protected PrepareMarkerResult doInBackground(List<SydetoLocalisationModel>... locItems) {
            // bounds of all clusters, in microdegrees
            int north = -90000000;
            int east = -180000000;
            int south = 90000000;
            int west = 180000000;

            List<CircleOptions> circleOptions = new ArrayList<CircleOptions>();
            List<MarkerOptions> markerOptions = new ArrayList<MarkerOptions>();

            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the null
            // returned at these checks is not read there; the checks just stop the pass early.
            if (isCancelled()) {
                return null;
            }

            // onChanged already cleared the map before starting this pass, so the old marker
            // entries are stale.
            mMapMarkerToLocItem.clear();

            for (SydetoLocalisationModel locItem : locItems[0]) {
                if (isCancelled()) {
                    return null; // cancelled..
                }

                // E6 values are in microdegrees: 48.2 degrees is 48200000.
                north = Math.max(locItem.getCenter().getLatitudeE6(), north);
                south = Math.min(locItem.getCenter().getLatitudeE6(), south);
                east = Math.max(locItem.getCenter().getLongitudeE6(), east);
                west = Math.min(locItem.getCenter().getLongitudeE6(), west);

                EstateDataModel singleEstate = null;
                // A marker stands for one estate only when its location holds exactly one ID; only
                // then does the drawable get that estate.
                if (locItem.getObjectIds().size() == 1) {
                    Long objectId = locItem.getObjectIds().iterator().next();
                    singleEstate = mDataList.getItemById(objectId);
                }

                Drawable d;
                d = new SydetoMapMarker(mActivity, locItem, singleEstate,
                        mDataList.getCurrentObjectType());
                // An empty state set gives the drawable its default look before it is turned into
                // a bitmap.
                d.setState(new int[]{});
                Bitmap b = SydetoMapMarker.drawableToBitmap(d);

                // Items with a radius above 1 also get a circle, so their icon is anchored at its
                // centre on the circle's centre; other markers keep the default anchor.
                if (locItem.getRadius() > 1) {
                    MarkerOptions marker
                            = new MarkerOptions().position(new LatLng(locItem.getLat(), locItem.getLon()));
                    markerOptions.add(marker.icon(BitmapDescriptorFactory.fromBitmap(b)).anchor
                            (0.5f, 0.5f));
                } else {
                    markerOptions.add(
                            new MarkerOptions()
                                    .position(new LatLng(locItem.getLat(), locItem.getLon()))
                                    .icon(BitmapDescriptorFactory.fromBitmap(b)));
                }

                // add neighbourhood, if adequate
                if (locItem.getRadius() > 1) {
                    // CircleOptions takes its radius in metres, so a radius of 500 draws a circle
                    // 500 metres across the centre in each direction.
                    circleOptions.add(new CircleOptions()
                            .center(new LatLng(locItem.getLat(), locItem.getLon()))
                            .radius(locItem.getRadius())
                            .fillColor(mActivity.getResources().getColor(
                                    R.color.sydeto__color_neighbourhood_fill))
                            .strokeColor(mActivity.getResources().getColor(
                                    R.color.sydeto__color_neighbourhood_stroke))
                            .strokeWidth(3));
                }
            }

            PrepareMarkerResult result = new PrepareMarkerResult();
            result.markerOptions = markerOptions;
            result.circleOptions = circleOptions;
            // Dividing by 1E06 turns microdegrees back into degrees: 48200000 becomes 48.2.
            result.north = north / 1E06;
            result.south = south / 1E06;
            result.west = west / 1E06;
            result.east = east / 1E06;

            if (isCancelled()) {
                return null;
            }

            return result;

        }
    }

}
