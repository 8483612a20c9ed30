/*
 * Converts Gson location entries into map localisations, each holding a coordinate, a radius and a
 * set of object ids. localisationListFromGsonResult converts the entries one by one and keeps
 * their list order. getCenter derives a GeoPoint lazily from the float coordinates and caches it.
 * isSameMapItem compares two entries by coordinate and radius.
 */
package at.sydeto.android.model;

import at.sydeto.android.model.gson.Location;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implementation of {@link SydetoLocalisationModel}. <br>
 */
public class SydetoLocalisationImpl extends ResultImpl implements SydetoLocalisationModel {

    public static List<SydetoLocalisationImpl> localisationListFromGsonResult(
            List<Location> gsonLocations) {
        List<SydetoLocalisationImpl> locations = new ArrayList<SydetoLocalisationImpl>();

        // A null input list throws NullPointerException here; an empty list gives an empty result.
        for (Location gsonLoc : gsonLocations) {
            locations.add(fromApiGsonLocation(gsonLoc));
        }

        return locations;
    }

    private static SydetoLocalisationImpl fromApiGsonLocation(Location gsonLoc) {
        SydetoLocalisationImpl model = new SydetoLocalisationImpl();

        model.setLat(Float.valueOf(gsonLoc.getLat()));
        model.setLon(Float.valueOf(gsonLoc.getLong())); // Hint: 'long' is a reserved word
        model.setRadius(gsonLoc.getRadius());
        // Copies the ids into a new set, so duplicate ids collapse and later changes to the Gson
        // list do not reach the model.
        model.setObjectIds(new HashSet<Long>(gsonLoc.getObjids()));

        return model;
    }

    // INSTANCE

    private GeoPoint mCenter;
    private float mLat;
    private float mLon;
    private int mRadius;

    /**
     * Starts empty so addObjectId works before any setter; setObjectIds replaces it with the
     * caller's own set, which later adds then change.
     */
    private Set<Long> mObjectIds = new HashSet<Long>();

    public GeoPoint getCenter() {
        if (mCenter == null) {
            // Scales degrees to integer microdegrees, truncating toward zero, so a latitude of
            // 48.2 gives about 48200000. Because the result is cached, later setLat or setLon
            // calls do not change a center that was already computed.
            mCenter = new GeoPoint((int) (mLat * 1E6), (int) (mLon * 1E6));
        }
        return mCenter;
    }

    public int getRadius() {
        return mRadius;
    }

    public Set<Long> getObjectIds() {
        return mObjectIds;
    }

    public void setCenter(GeoPoint center) {
        mCenter = center;
    }

    public void setRadius(int radius) {
        mRadius = radius;
    }

    public void setObjectIds(Set<Long> objectIds) {
        mObjectIds = objectIds;
    }

    public void addObjectId(Long objectId) {
        mObjectIds.add(objectId);
    }

    @Override
    public float getLat() {
        return mLat;
    }

    public void setLat(float lat) {
        mLat = lat;
    }

    @Override
    public float getLon() {
        return mLon;
    }

    public void setLon(float lon) {
        mLon = lon;
    }

    @Override
    public String toString() {
        return "SydetoLocalisationImpl [mCenter=" + mCenter + ", mLat=" + mLat + ", mLon=" + mLon
                + ", mRadius=" + mRadius + ", mObjectIds=" + mObjectIds + "]";
    }

    /**
     * Uses exact float equality, so coordinates that differ only by rounding count as different
     * items.
     */
    @Override
    public boolean isSameMapItem(SydetoLocalisationModel other) {
        // TODO better check by comparing whole set of mObjectIds in order to
        // bring chance to detect larger merges
        return mLat == other.getLat() && mLon == other.getLon() && mRadius == other.getRadius();
    }

    @Override
    public void addObjectIds(Collection<Long> moreIds) {
        mObjectIds.addAll(moreIds);
    }
}
