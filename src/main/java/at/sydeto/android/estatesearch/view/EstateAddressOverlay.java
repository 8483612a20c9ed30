/*
 * Draws a marker drawable centred on an address's geographic position, reprojecting it to screen
 * pixels on every draw.
 */
package at.sydeto.android.estatesearch.view;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import at.sydeto.android.model.AddressModel;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

/**
 * A map overlay which indicates the position of an Estate's address.
 */
public class EstateAddressOverlay extends Overlay {
	private final GeoPoint geopoint;
	private final Drawable marker;
	private final int height, width;
	private final Point point = new Point();

	public EstateAddressOverlay(AddressModel address, Drawable marker) {
		int lat = address.getLatE6();
		int lng = address.getLonE6();
		this.geopoint = new GeoPoint(lat, lng);
		this.marker = marker;
		// Half sizes, so the bounds set in draw centre the marker; e.g. a 32×48 drawable projected
		// to (100, 200) gets bounds (84, 176, 116, 224).
		this.height = marker.getIntrinsicHeight() / 2;
		this.width  = marker.getIntrinsicWidth()  / 2;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Projection projection = mapView.getProjection();
		// toPixels writes into the shared point field instead of allocating a new Point each
		// frame.
		projection.toPixels(geopoint, point);
		marker.setBounds(point.x - width, point.y - height, point.x + width, point.y + height);
		marker.draw(canvas);
	}
}
