/*
 * Builds, once at class load, every state's outline as GeoPoint polygons in microdegrees, plus a
 * bounding box. It answers two questions: which area owns a category id (valueForId) and whether a
 * map point lies inside an area (isPointInside). The box is a cheap reject before the polygon test
 * in PointInsideAlgorithm. All fields are final, but the arrays are public and shared, so a write
 * into them would be seen by every user.
 */
package at.sydeto.android.estatesearch.model;

import at.sydeto.android.model.PlaceCategoryPairImpl;
import at.sydeto.android.model.PlaceCategoryPairModel;

import com.google.android.maps.GeoPoint;

/**
 * The areas that can be picked on the map: the Austrian states, each with its own place/category
 * pair, the pairs of its sub-categories, its outline as one or more polygons and its bounding box.
 * <p>
 * Levels of detail: each polygon is held once per entry of {@link #EPSILONS}. EPSILONS[i] is the
 * tolerance (in degrees) that level i was simplified with, and {@link #ZOOMLEVELS}[i] is the highest
 * map zoom level that uses level i. An overlay picks the first index whose zoom level is at least
 * the map's, so the last entry must cover every zoom level. The outlines here are coarse already,
 * so there is one level.
 * <p>
 * Wien lies inside the outline of Niederösterreich; it comes later, so a tap inside it finds Wien.
 */
public enum AreaDataCollection {

	/**
	 * Each constant is built from the area pair (null first value, own id 1 to 9), then its
	 * sub-category pairs with ids area times 100 plus 1 onward, then flat lat,lng lists. Here 24
	 * numbers make one polygon of 12 corners.
	 */
	BURGENLAND(new PlaceCategoryPairImpl(null, "Burgenland", 1),
			new PlaceCategoryPairModel[] {
				new PlaceCategoryPairImpl(7000, "Eisenstadt", 101),
				new PlaceCategoryPairImpl(7100, "Neusiedl am See", 102),
				new PlaceCategoryPairImpl(7400, "Oberwart", 103) },
			new double[][] {
				{ 48.12, 17.05, 47.75, 17.10, 47.70, 16.70, 47.55, 16.70, 47.40, 16.50, 47.10, 16.50,
				  46.85, 16.10, 47.05, 16.05, 47.42, 16.00, 47.70, 16.35, 47.85, 16.45, 48.00, 16.70 } }),
	KAERNTEN(new PlaceCategoryPairImpl(null, "Kärnten", 2),
			new PlaceCategoryPairModel[] {
				new PlaceCategoryPairImpl(9020, "Klagenfurt", 201),
				new PlaceCategoryPairImpl(9500, "Villach", 202),
				new PlaceCategoryPairImpl(9400, "Wolfsberg", 203) },
			new double[][] {
				{ 47.07, 12.70, 47.02, 13.60, 47.10, 13.95, 47.05, 14.40, 46.95, 14.85, 46.65, 15.05,
				  46.47, 14.50, 46.52, 13.70, 46.58, 13.20, 46.68, 12.70, 46.85, 12.97 } }),
	NIEDEROESTERREICH(new PlaceCategoryPairImpl(null, "Niederösterreich", 3),
			new PlaceCategoryPairModel[] {
				new PlaceCategoryPairImpl(3100, "St. Pölten", 301),
				new PlaceCategoryPairImpl(2700, "Wiener Neustadt", 302),
				new PlaceCategoryPairImpl(3500, "Krems an der Donau", 303) },
			new double[][] {
				{ 48.75, 14.75, 49.00, 15.00, 48.85, 15.80, 48.75, 16.50, 48.62, 16.95, 48.15, 17.05,
				  48.00, 16.70, 47.85, 16.45, 47.70, 16.35, 47.42, 16.00, 47.63, 15.83, 47.77, 15.40,
				  47.80, 15.00, 47.75, 14.55, 48.20, 14.50, 48.45, 14.75 } }),
	OBEROESTERREICH(new PlaceCategoryPairImpl(null, "Oberösterreich", 4),
			new PlaceCategoryPairModel[] {
				new PlaceCategoryPairImpl(4020, "Linz", 401),
				new PlaceCategoryPairImpl(4600, "Wels", 402),
				new PlaceCategoryPairImpl(4400, "Steyr", 403) },
			new double[][] {
				{ 48.04, 13.00, 48.26, 13.03, 48.57, 13.45, 48.77, 13.85, 48.75, 14.75, 48.45, 14.75,
				  48.20, 14.50, 47.75, 14.55, 47.65, 14.20, 47.55, 13.55, 47.90, 13.35 } }),
	SALZBURG(new PlaceCategoryPairImpl(null, "Salzburg", 5),
			new PlaceCategoryPairModel[] {
				new PlaceCategoryPairImpl(5020, "Salzburg", 501),
				new PlaceCategoryPairImpl(5700, "Zell am See", 502),
				new PlaceCategoryPairImpl(5400, "Hallein", 503) },
			new double[][] {
				{ 48.04, 13.00, 47.90, 13.35, 47.55, 13.55, 47.25, 13.85, 47.10, 13.95, 47.02, 13.60,
				  47.07, 12.70, 47.08, 12.20, 47.25, 12.10, 47.45, 12.50, 47.62, 12.65, 47.80, 13.00 } }),
	STEIERMARK(new PlaceCategoryPairImpl(null, "Steiermark", 6),
			new PlaceCategoryPairModel[] {
				new PlaceCategoryPairImpl(8010, "Graz", 601),
				new PlaceCategoryPairImpl(8700, "Leoben", 602),
				new PlaceCategoryPairImpl(8605, "Kapfenberg", 603) },
			new double[][] {
				{ 47.55, 13.55, 47.65, 14.20, 47.75, 14.55, 47.80, 15.00, 47.77, 15.40, 47.63, 15.83,
				  47.42, 16.00, 47.05, 16.05, 46.85, 16.10, 46.68, 16.00, 46.65, 15.50, 46.65, 15.05,
				  46.95, 14.85, 47.05, 14.40, 47.10, 13.95, 47.25, 13.85 } }),
	/**
	 * Two polygons; a point in either one counts as inside. The bounding box spans both, so the
	 * second polygon lowers latMin to 46650000 and raises lngMax to 12970000.
	 */
	TIROL(new PlaceCategoryPairImpl(null, "Tirol", 7),
			new PlaceCategoryPairModel[] {
				new PlaceCategoryPairImpl(6020, "Innsbruck", 701),
				new PlaceCategoryPairImpl(6370, "Kitzbühel", 702),
				new PlaceCategoryPairImpl(9900, "Lienz", 703) },
			new double[][] {
				{ 47.45, 10.10, 47.55, 10.45, 47.45, 11.00, 47.60, 11.60, 47.58, 12.20, 47.68, 12.45,
				  47.62, 12.65, 47.45, 12.50, 47.25, 12.10, 47.08, 12.20, 46.95, 11.50, 46.77, 10.80,
				  46.87, 10.10, 47.13, 10.15 },
				{ 47.08, 12.20, 47.07, 12.70, 46.85, 12.97, 46.65, 12.70, 46.70, 12.30, 46.90, 12.10 } }),
	VORARLBERG(new PlaceCategoryPairImpl(null, "Vorarlberg", 8),
			new PlaceCategoryPairModel[] {
				new PlaceCategoryPairImpl(6900, "Bregenz", 801),
				new PlaceCategoryPairImpl(6800, "Feldkirch", 802),
				new PlaceCategoryPairImpl(6850, "Dornbirn", 803) },
			new double[][] {
				{ 47.58, 9.70, 47.54, 9.98, 47.45, 10.10, 47.13, 10.15, 46.87, 10.10, 46.87, 9.88,
				  47.05, 9.60, 47.27, 9.53, 47.50, 9.56 } }),
	/**
	 * Its bounding box comes out as latitude 48120000 to 48320000 and longitude 16180000 to
	 * 16580000.
	 */
	WIEN(new PlaceCategoryPairImpl(null, "Wien", 9),
			new PlaceCategoryPairModel[] {
				new PlaceCategoryPairImpl(1010, "Wien, Innere Stadt", 901),
				new PlaceCategoryPairImpl(1020, "Wien, Leopoldstadt", 902),
				new PlaceCategoryPairImpl(1030, "Wien, Landstraße", 903),
				new PlaceCategoryPairImpl(1100, "Wien, Favoriten", 904),
				new PlaceCategoryPairImpl(1220, "Wien, Donaustadt", 905) },
			new double[][] {
				{ 48.32, 16.33, 48.28, 16.55, 48.20, 16.58, 48.12, 16.52, 48.12, 16.30, 48.16, 16.18,
				  48.25, 16.20 } });

	/**
	 * Must keep the same length as ZOOMLEVELS and as the number of levels the constructor builds
	 * per polygon, which is fixed at 1. Adding a level means the constructor must fill it too.
	 */
	public static final double[] EPSILONS = { 0.0 };
	/**
	 * Integer.MAX_VALUE makes the single level cover every zoom level.
	 */
	public static final int[] ZOOMLEVELS = { Integer.MAX_VALUE };

	/** The pair of the area itself. */
	public final PlaceCategoryPairModel area;
	/** The pairs of the sub-categories, which a selection of the area adds to the search. */
	public final PlaceCategoryPairModel[] categories;
	/** Microdegrees: points[polygon][level of detail][point]. */
	public final GeoPoint[][][] points;
	/**
	 * Bounding box in microdegrees over all of the area's polygons, used by isPointInside to
	 * reject points quickly.
	 */
	public final int latMin, latMax, lngMin, lngMax;

	/**
	 * @param polygons per polygon the corners as latitude, longitude pairs in degrees
	 */
	private AreaDataCollection(PlaceCategoryPairModel area, PlaceCategoryPairModel[] categories,
			double[][] polygons) {
		this.area = area;
		this.categories = categories;
		// Starting at the opposite extremes lets the first point set both bounds. With no polygons
		// the box would stay inverted and every point would be rejected.
		int latmin = Integer.MAX_VALUE, latmax = Integer.MIN_VALUE;
		int lngmin = Integer.MAX_VALUE, lngmax = Integer.MIN_VALUE;
		// The 1 creates exactly one level slot per polygon, filled at index 0 below.
		points = new GeoPoint[polygons.length][1][];
		for (int i = 0; i < polygons.length; i++) {
			// Integer division drops a trailing odd number: 25 numbers give 12 points.
			GeoPoint[] polygon = new GeoPoint[polygons[i].length / 2];
			for (int j = 0; j < polygon.length; j++) {
				// Rounding instead of truncating keeps a product such as 47549999.9999 from ending
				// up one microdegree low. For example, 48.12 becomes 48120000.
				int lat = (int) Math.round(polygons[i][2 * j] * 1E6);
				int lng = (int) Math.round(polygons[i][2 * j + 1] * 1E6);
				polygon[j] = new GeoPoint(lat, lng);
				latmin = Math.min(latmin, lat);
				latmax = Math.max(latmax, lat);
				lngmin = Math.min(lngmin, lng);
				lngmax = Math.max(lngmax, lng);
			}
			points[i][0] = polygon;
		}
		latMin = latmin;
		latMax = latmax;
		lngMin = lngmin;
		lngMax = lngmax;
	}

	/**
	 * The area whose own category id or one of whose sub-category ids is the given one, or null.
	 */
	public static AreaDataCollection valueForId(int id) {
		// Searches in declaration order and returns the first match. valueForId(302) finds
		// NIEDEROESTERREICH through a sub-category, valueForId(3) finds it through its own pair,
		// and valueForId(0) returns null.
		for (AreaDataCollection area : values()) {
			if (area.area.getCategoryId() == id)
				return area;
			for (PlaceCategoryPairModel category : area.categories) {
				if (category.getCategoryId() == id)
					return area;
			}
		}
		return null;
	}

	/**
	 * True if p lies inside one of the area's polygons, tested at the finest level of detail.
	 */
	public boolean isPointInside(GeoPoint p) {
		// Example: a point at 48.50, 16.40 is rejected for WIEN here, since 48500000 is above
		// latMax 48320000, without running the polygon test.
		if (p.getLatitudeE6() < latMin || p.getLatitudeE6() > latMax
				|| p.getLongitudeE6() < lngMin || p.getLongitudeE6() > lngMax)
			return false;
		for (GeoPoint[][] polygon : points) {
			// With one level of detail this index is always 0.
			if (PointInsideAlgorithm.isPointInside(polygon[polygon.length - 1], p))
				return true;
		}
		return false;
	}
}
