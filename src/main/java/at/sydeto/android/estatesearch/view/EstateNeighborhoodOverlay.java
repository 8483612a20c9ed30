package at.sydeto.android.estatesearch.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;

import at.sydeto.android.model.AddressModel;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

/**
 * A map overlay which indicates the position of an Estate's address
 * along with a circle of the given radius around it.
 */
public class EstateNeighborhoodOverlay extends Overlay {
	private final GeoPoint geopoint;
	private final int radius;
	private final Paint edgePaint = new Paint();
	private final Paint fillPaint = new Paint();
	private final Point point = new Point();

	public EstateNeighborhoodOverlay(AddressModel address) {
		int lat = address.getLatE6();
		int lng = address.getLonE6();
		this.geopoint = new GeoPoint(lat, lng);
		// Fractions are dropped, and the value is passed to metersToEquatorPixels as meters.
		this.radius = (int) address.getRadius().longValue();

		edgePaint.setColor(Color.RED);
		edgePaint.setStrokeWidth(2);
		edgePaint.setStyle(Style.STROKE);

		fillPaint.setColor(Color.RED);
		fillPaint.setAlpha(92);
		fillPaint.setStyle(Style.FILL);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Projection projection = mapView.getProjection();
		projection.toPixels(geopoint, point);
		// The radius is supposed to be relative to the equator, so we multiply with the
		// reciprocal of the cosine of our latitude, since we are nearer to the poles.
		float drawradius = (float) (projection.metersToEquatorPixels(radius) * (1f / Math.cos(Math.toRadians(geopoint.getLatitudeE6()/1E6f))));
		// At latitude 48 degrees the cosine is about 0.669, so the circle is about 1.49 times the
		// equator-based pixel radius. The outline is drawn first, then the translucent fill goes
		// over it.
		canvas.drawCircle(point.x, point.y, drawradius, edgePaint);
		canvas.drawCircle(point.x, point.y, drawradius, fillPaint);
	}

}
