/*
 * Shows one estate address on a map, read from the ESTATE_ADDRESS intent extra as an AddressModel.
 * The activity finishes at once if the address is missing or invalid. The address radius picks the
 * display. With radius 0, an area outline is fitted to the area's bounds. With radius 1, an exact
 * marker is shown at zoom 16. Any larger radius gets a neighbourhood overlay, with a zoom derived
 * from the radius and latitude.
 */
package at.sydeto.android.estatesearch;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import at.sydeto.android.R;
import at.sydeto.android.estatesearch.model.AreaDataCollection;
import at.sydeto.android.estatesearch.view.AreaOverlay;
import at.sydeto.android.estatesearch.view.EstateAddressOverlay;
import at.sydeto.android.estatesearch.view.EstateNeighborhoodOverlay;
import at.sydeto.android.model.AddressModel;
import at.sydeto.android.util.Log;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.io.Serializable;
import java.util.List;

/**
 * Displays a map where one address is centered.
 */
public class EstateAddressMapActivity extends MapActivity {

    public enum IntentKey {
        ESTATE_ADDRESS
    };

    private AddressModel mEstateAddress = null;

    private MapView vMapView;


    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sydeto__estateaddressmapactivity);

        Intent intent = getIntent();
        Serializable serializable;
        // The instanceof test also rejects a null extra, leaving mEstateAddress null so validation
        // fails.
        if (intent != null && (serializable = intent.getSerializableExtra(IntentKey.ESTATE_ADDRESS.name())) instanceof AddressModel) {
            mEstateAddress = (AddressModel) serializable;
        }

        // Returns before findViewById, so nothing below runs on an invalid address.
        if (!estateAddressIsValid()) {
            finish();
            return;
        }

        vMapView = (MapView) findViewById(R.id.map);
        vMapView.setClickable(true);
        vMapView.setBuiltInZoomControls(true);

        final List<Overlay> overlays = vMapView.getOverlays();
        final MapController controls = vMapView.getController();

        // The double cast unboxes the Long, then narrows it to int; validation already ensured the
        // id is at most Integer.MAX_VALUE and maps to a known area.
        final AreaDataCollection area = AreaDataCollection.valueForId((int) (long) mEstateAddress.getAreaId());
        GeoPoint center = new GeoPoint(mEstateAddress.getLatE6(), mEstateAddress.getLonE6());
        controls.setCenter(center);

        final long radius = mEstateAddress.getRadius();
        if (radius == 0) {
            AreaOverlay lay = new AreaOverlay(area);
            overlays.add(lay);
            if (area != null) {
                final int latSpan = area.latMax - area.latMin;
                final int lonSpan = area.lngMax - area.lngMin;
                // Midpoint of the area's bounds, e.g. latMin 47000000 and latMax 48000000 give
                // span 1000000 and center latitude 47500000.
                center = new GeoPoint(area.latMax - latSpan / 2, area.lngMax - lonSpan / 2);
                controls.setCenter(center);
                controls.zoomToSpan(latSpan, lonSpan);
            }
        } else if (radius == 1) {
            Drawable marker = getResources().getDrawable(R.drawable.sydeto__exact_map_marker_std);
            EstateAddressOverlay lay = new EstateAddressOverlay(mEstateAddress, marker);
            overlays.add(lay);
            int zoom = 16;
            controls.setZoom(zoom);
        } else {
            EstateNeighborhoodOverlay lay = new EstateNeighborhoodOverlay(mEstateAddress);
            overlays.add(lay);
            // Converts microdegrees to degrees, then uses the cosine of the latitude to scale the
            // radius before picking a zoom.
            final double latfactor = Math.cos(Math.toRadians(center.getLatitudeE6() / 1E6f));
            // Each doubling of the radius lowers the zoom by one level, and the cast truncates.
            // Example: radius 1000 at 48 degrees gives a factor of about 0.669, so log2(1000 /
            // 0.669) is about 10.55, and 26.197 - 10.55 = 15.65 becomes zoom 15.
            final int zoom = (int) (26.1973055 - Math.log(radius / latfactor) / Math.log(2));
            controls.setZoom(zoom);
            Log.d(this, "setting zoom level to " + zoom + " for radius " + radius);
        }

    }

    /**
     * Valid means a non-null, non-negative radius and a non-null area id that fits in an int and
     * names a known area; a negative id passes the size check but still needs a matching area.
     */
    private boolean estateAddressIsValid() {
        boolean valid = false;
        if (mEstateAddress != null) {
            Long radius = mEstateAddress.getRadius();
            if (radius != null && radius >= 0) {
                Long areaid = mEstateAddress.getAreaId();
                if (areaid != null && areaid <= Integer.MAX_VALUE && AreaDataCollection.valueForId((int) (long) areaid) != null) {
                    valid = true;
                }
            }
        }
        return valid;
    }

    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }

    @Override
    protected boolean isLocationDisplayed() {
        return false;
    }

    
    
}
