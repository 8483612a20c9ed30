package at.sydeto.android.estatesearch.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;

import at.sydeto.android.estatesearch.model.AreaDataCollection;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

/**
 * Draws every polygon of one area as a red outline with a translucent red fill, choosing the level
 * of detail from the map's zoom level.
 */
public class AreaOverlay extends Overlay {
	private final AreaDataCollection area;
	/**
	 * Reused for every projected point so that drawing allocates no new Point objects.
	 */
	private final Point point = new Point();
	private final Paint edgePaint = new Paint();
	private final Paint fillPaint = new Paint();

	public AreaOverlay(AreaDataCollection area) {
		this.area = area;

		edgePaint.setColor(Color.RED);
		edgePaint.setStrokeWidth(2);
		edgePaint.setStyle(Style.STROKE);

		fillPaint.setColor(Color.RED);
		// Alpha 92 of 255 makes the fill about 36% opaque, so the map stays visible beneath it.
		fillPaint.setAlpha(92);
		fillPaint.setStyle(Style.FILL);
	}

	/** {@inheritDoc} -- from class Overlay */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		/*
		 * We don't want shadows.  If shadow == true, there are shadows to draw, otherwise, there
		 * are normal actual overlay images to draw.
		 */
		if (shadow)
			return;

		Projection projection = mapView.getProjection();
		int zoomlevel = mapView.getZoomLevel();

		/**
		 * Find the epsilon index corresponding to the current zoom level.
		 * See top of {@link AreaDataCollection}.
		 */
		int epsilon_idx;
		// Picks the first index whose zoom level is at least the current one. The bound stops the
		// search at the last index, so a zoom beyond every entry uses the last level of detail.
		for (epsilon_idx = 0; epsilon_idx < AreaDataCollection.EPSILONS.length - 1; epsilon_idx++) {
			if (AreaDataCollection.ZOOMLEVELS[epsilon_idx] >= zoomlevel)
				break;
		}

		// Iterate over all polygons of the area
		for (GeoPoint[][] geopolygon : area.points) {
			// using the appropriate "level of detail", depending on the zoom level
			GeoPoint[] geopoints = geopolygon[epsilon_idx];
			
			// project to pixels and add to drawing path
			Path path = new Path();
			int len = geopoints.length;
			// Each level of detail must hold at least one point, because the first one is read
			// before the loop.
			projection.toPixels(geopoints[0], point);
			path.moveTo(point.x, point.y);
			for (int i = 1; i < len; i++) {
				projection.toPixels(geopoints[i], point);
				path.lineTo(point.x, point.y);
			}
			path.close();

			// draw the path
			canvas.drawPath(path, edgePaint);
			canvas.drawPath(path, fillPaint);
		}
	}

}
