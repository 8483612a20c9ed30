/*
 * Read access to a map localisation (center, coordinates, radius, object ids), plus comparing with
 * another entry and merging its ids.
 */
package at.sydeto.android.model;

import com.google.android.maps.GeoPoint;

import java.util.Collection;
import java.util.Set;

/**
 * Model of the SydetoLocalisation object. <br>
 */
public interface SydetoLocalisationModel extends ResultModel {

    GeoPoint getCenter();

    float getLat();

    float getLon();

    int getRadius();

    Set<Long> getObjectIds();

    boolean isSameMapItem(SydetoLocalisationModel other);

    void addObjectIds(Collection<Long> moreIds);
}
