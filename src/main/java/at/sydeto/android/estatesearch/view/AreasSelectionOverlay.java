/*
 * Draws every predefined area whose bounding box overlaps the visible map as a red outline, and
 * fills the areas the user has selected. A tap inside an area toggles its selection in a map from
 * area to Boolean. setSelectedAreas replaces that map, and getSelectedAreas reads it back.
 * mChangedAreas records each area toggled by a tap since the last setSelectedAreas. onTouchEvent
 * watches for two-finger moves so that the tap reported after a pinch toggles nothing.
 */
package at.sydeto.android.estatesearch.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.view.MotionEvent;

import at.sydeto.android.estatesearch.model.AreaDataCollection;
import at.sydeto.android.util.Log;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class AreasSelectionOverlay extends Overlay {
	private Paint mStrokePaint, mFillPaint;
	/**
	 * Set by a two-finger move and cleared on the next finger down, so onTap can ignore the tap
	 * the map reports at the end of a pinch-zoom.
	 */
	private boolean mWasPinch = false;
	/**
	 * Only ever holds the Boolean.TRUE or Boolean.FALSE constants, which is why the identity
	 * comparisons with Boolean.TRUE elsewhere work; an area with no entry counts as unselected.
	 */
	private Map<AreaDataCollection, Boolean> mSelectedAreas;
	private Set<AreaDataCollection> mChangedAreas;

	public AreasSelectionOverlay() {
		mSelectedAreas = new HashMap<AreaDataCollection, Boolean>();
		mChangedAreas = new HashSet<AreaDataCollection>();
		
		mStrokePaint = new Paint();
		mStrokePaint.setColor(Color.RED);
		mStrokePaint.setStrokeWidth(4);
		mStrokePaint.setStyle(Style.STROKE);
		mStrokePaint.setStrokeCap(Cap.ROUND);
		mStrokePaint.setAntiAlias(true);
		mFillPaint = new Paint(mStrokePaint);
		mFillPaint.setStyle(Style.FILL);
		mFillPaint.setAlpha(92);
		mFillPaint.setAntiAlias(false);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow)
			return;

		Projection projection = mapView.getProjection();
		
		int latspan = mapView.getLatitudeSpan();
		int lngspan = mapView.getLongitudeSpan();
		GeoPoint center = mapView.getMapCenter();
		// Visible bounds in microdegrees, from the centre plus or minus half the span; e.g. centre
		// latitude 48,200,000 with span 400,000 gives 48,000,000 to 48,400,000.
		int latmax = center.getLatitudeE6() + latspan/2;
		int latmin = center.getLatitudeE6() - latspan/2;
		int lngmax = center.getLongitudeE6() + lngspan/2;
		int lngmin = center.getLongitudeE6() - lngspan/2;
		
		int zoom = mapView.getZoomLevel();
		
		/**
		 * Find the epsilon index corresponding to the current zoom level.
		 * See top of {@link AreaDataCollection}.
		 */
		int epsilon_idx;
		for (epsilon_idx = 0; epsilon_idx < AreaDataCollection.EPSILONS.length; epsilon_idx++) {
			if (AreaDataCollection.ZOOMLEVELS[epsilon_idx] >= zoom)
				break;
		}

		Log.v(this, "zoom="+zoom+", epsilon index="+epsilon_idx);

		Point point = new Point();
		// Iterate over all areas
		for (AreaDataCollection area : AreaDataCollection.values()) {
			// Bounding-box test only: an area is skipped when it lies wholly beyond any one side
			// of the view.
			if (area.latMin > latmax || area.latMax < latmin
			|| area.lngMin > lngmax || area.lngMax < lngmin)
				// This area is entirely outside the visible part of the map.
				continue;
			
			// Iterate over all polygons of the area
			for (GeoPoint[][] geopolygon : area.points) {
				Path area_path = new Path();

				boolean first = true;
				Point first_point = null;
				// using the appropriate "level of detail", depending on the zoom level
				GeoPoint[] geopoints = geopolygon[epsilon_idx];

				// project to pixels and add to drawing path
				for (GeoPoint geopoint : geopoints) {
					projection.toPixels(geopoint, point);
					if (first)
						area_path.moveTo(point.x, point.y);
					else
						area_path.lineTo(point.x, point.y);
					// point is reused by every toPixels call, so the first vertex is copied before
					// later calls overwrite it.
					if (first_point == null)
						first_point = new Point(point);
					first = false;
				}
				// Closes the outline with a line back to the first vertex; first_point stays null
				// only for an empty polygon, which then draws nothing.
				if (first_point != null)
					area_path.lineTo(first_point.x, first_point.y);

				// draw the path
				canvas.drawPath(area_path, mStrokePaint);
				if (mSelectedAreas.get(area) == Boolean.TRUE)
					canvas.drawPath(area_path, mFillPaint);
			}
		}
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		boolean tapped = false;
		if (!mWasPinch) {
			AreaDataCollection enclosingArea = null;
			for (AreaDataCollection area : AreaDataCollection.values()) {
				// No break: if areas overlap, the last one in values() order that contains the
				// point wins.
				if (area.isPointInside(p))
					enclosingArea = area;
			}
			if (enclosingArea == null) {
				Log.d(this, "Tap at ("+p+") not inside any area.");
			} else {
				Boolean selected = mSelectedAreas.get(enclosingArea);
				// A missing entry (null) counts as unselected, so the first tap selects the area.
				selected = (selected == Boolean.TRUE) ? Boolean.FALSE : Boolean.TRUE;
				mSelectedAreas.put(enclosingArea, selected);
				// The area stays in the changed set even if a second tap restores its original
				// state.
				mChangedAreas.add(enclosingArea);
				Log.d(this, "Tap at ("+p+"), zoom level " + mapView.getZoomLevel()
						+ ", inside area " + enclosingArea.name() + " with categories "
						+ Arrays.toString(enclosingArea.categories)
						+ "; selected == " + selected);
				tapped = true;
			}
		}
		// Returns true only when an area was toggled, leaving taps outside every area to other
		// handlers.
		return tapped;
	}

	/**
	 * Determines which areas are marked as "selected".
	 * @param selected Areas to be marked selected
	 */
	public void setSelectedAreas(Iterable<AreaDataCollection> selected) {
		// Also clears the changed set, making the given areas the new baseline for
		// getChangedAreas.
		mSelectedAreas.clear();
		mChangedAreas.clear();
		for (AreaDataCollection area : selected)
			mSelectedAreas.put(area, Boolean.TRUE);
	}
	/**
	 * Returns the currently marked-selected areas.
	 * @return Selected areas
	 */
	public Collection<AreaDataCollection> getSelectedAreas() {
		List<AreaDataCollection> result = new ArrayList<AreaDataCollection>();
		for (Entry<AreaDataCollection, Boolean> area : mSelectedAreas.entrySet()) {
			if (area.getValue() == Boolean.TRUE)
				result.add(area.getKey());
		}
		return result;
	}
	/**
	 * Returns those areas which have been changed since the last call to {@link #setSelectedAreas(Iterable)}.
	 * @return Changed areas
	 */
	public Collection<AreaDataCollection> getChangedAreas() {
		// The live set is returned, so later taps and setSelectedAreas calls show through in it.
		return mChangedAreas;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		int fingers = event.getPointerCount();
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			mWasPinch = false;
		if (event.getAction() == MotionEvent.ACTION_MOVE && fingers == 2)
			mWasPinch = true;
		return super.onTouchEvent(event, mapView);
	}

}
