// Stand-in for Play Services' GeofencingRequest (a small working replacement; the real SDK is not available).
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Play Services' GeofencingRequest: the geofences to add in one call. Made with
 * GeofencingRequest.Builder.
 */
public final class GeofencingRequest {

    private final List<Geofence> mGeofences;

    private GeofencingRequest(List<Geofence> geofences) {
        mGeofences = Collections.unmodifiableList(new ArrayList<Geofence>(geofences));
    }

    public List<Geofence> getGeofences() {
        return mGeofences;
    }

    public static final class Builder {
        private final List<Geofence> mGeofences = new ArrayList<Geofence>();

        public Builder addGeofence(Geofence geofence) {
            // A null geofence is accepted here. Play Services' builder rejects it with an
            // exception.
            mGeofences.add(geofence);
            return this;
        }

        public Builder addGeofences(List<Geofence> geofences) {
            mGeofences.addAll(geofences);
            return this;
        }

        public GeofencingRequest build() {
            if (mGeofences.isEmpty()) {
                throw new IllegalArgumentException("No geofence has been added to this request.");
            }
            return new GeofencingRequest(mGeofences);
        }
    }
}
