/*
 * Decides whether a point lies inside a polygon by even-odd ray casting on integer microdegree
 * coordinates: a ray runs west from the point, and each edge crossing it flips the result.
 */
package at.sydeto.android.estatesearch.model;

import at.sydeto.android.util.Log;

import com.google.android.maps.GeoPoint;

public class PointInsideAlgorithm {
	
	public static boolean isPointInside (GeoPoint[] polygon, GeoPoint p) {
		boolean intersection = false;
		int ip_lat = p.getLatitudeE6();
		int ip_lon = p.getLongitudeE6();
		
		// pi trails qi by one vertex and starts at the last vertex, so the first edge is the
		// closing edge; an empty polygon skips the loop and yields false.
		int pi = polygon.length - 1; 
		for (int qi = 0;qi <= polygon.length - 1; qi++) {
			int p_lat = polygon[pi].getLatitudeE6();
			int p_lon = polygon[pi].getLongitudeE6();
			int q_lat = polygon[qi].getLatitudeE6();
			int q_lon = polygon[qi].getLongitudeE6();			
			
			// An edge is tested only if one end is at or north of the point's latitude and the
			// other south of it, so a vertex exactly on that latitude counts for one of its edges,
			// not both.
			if (p_lat >= ip_lat && q_lat >= ip_lat) {
				// pq completly north
			}
			else if (p_lat < ip_lat && q_lat < ip_lat) {
				// pq completly south
			}
			else if (q_lat == p_lat) {
				// horizontal
			}
			else if (p_lon > ip_lon && q_lon > ip_lon) {
				// pq completly east
			}
			else if (p_lon < ip_lon && q_lon < ip_lon) {
				// Both ends west of the point means the edge surely crosses the westward ray, so
				// no crossing needs computing.
				if (!intersection)
					intersection = true;
				else
					intersection = false;
				Log.v("SYDETO", "intersection: completly west");
				Log.v("SYDETO", polygon[pi].toString() + ", " + polygon[qi].toString());
			}
			else {
				// not completly east, west, north or south
				// longitude where pq crosses the latitude of p
				double pq_lon_at_ip_lat = p_lon + (double)(ip_lat - p_lat) * (q_lon - p_lon)/(q_lat - p_lat);

				// The cast makes the product a double, so large microdegree spans can't overflow
				// int; e.g. edge (0,0)-(10,10) and point (5,8) cross at longitude 5 < 8, which
				// flips the result.
				if (pq_lon_at_ip_lat < ip_lon) {
					if (!intersection)
						intersection = true;
					else
						intersection = false;
					Log.v("SYDETO", "intersection: calculated");
					Log.v("SYDETO", polygon[pi].toString() + ", " + polygon[qi].toString());
				}
			}			
			
			pi = qi;
		}
		
		return intersection;
	}    
}
