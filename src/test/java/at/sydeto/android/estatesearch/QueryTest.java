/*
 * Tests Query without a backend: buildQueryString turns the set filters into clauses joined by
 * AND, always starting with the buy or rent clause, and a query persisted to shared preferences
 * loads back equal and builds the same string.
 */
package at.sydeto.android.estatesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import at.sydeto.android.model.EstateDataModel;
import at.sydeto.android.model.Query;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The filter language that searches and counts send as q, and the query's stored form. */
@RunWith(RobolectricTestRunner.class)
public class QueryTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void clausesOfTheSetFiltersAreJoinedByAnd() {
		Query q = new Query();
		// A query with no filters still sends the rent clause, because rent is the default.
		assertEquals("miete:1", q.buildQueryString(context));
		q.setCategoryFilter(new String[] { "1010#Wien#901", "8010#Graz#601" });
		q.setObjectTypeFilter(EstateDataModel.ObjectType.APPARTMENT);
		q.setPriceRentUpperBound(800);
		q.setPriceBuyLowerBound(100000); // renting: the buy range is not sent
		q.setRoomsFromFilter(2f);
		q.setMustBeCommissionFreeFilter();
		q.setMustHaveGardenFilter();
		q.setOnlyWithImagesFilter(true);
		// The clauses follow buildQueryString's own order, not the order of the setters. Each
		// category's last #-separated part becomes a KAT value, and the rent price bound is
		// written as miete-gesamt.
		assertEquals("miete:1 AND (KAT:901 OR KAT:601) AND " + EstateDataModel.ObjectType.APPARTMENT.getQParam()
				+ " AND miete-gesamt:[* TO 800] AND anzahl-zimmer:[2.0 TO *] AND provisionsfrei:1"
				+ " AND gartenflaeche:[1 TO *] AND bild-1:*", q.buildQueryString(context));

		q.clear();
		q.setIsBuyNotRent(true);
		q.setPriceBuyLowerBound(100000);
		q.setSpaceGroundToFilter(900);
		q.setLocationFilter(new Query.LocationFilter(47.5, 48.5, 16.0, 17.0));
		// In buy mode the location bounds come right after kauf:1, and bild-1:* still appears
		// although only-with-images was not set again after clear().
		assertEquals("kauf:1 AND att_geo_lat_f:[47.5 TO 48.5] AND att_geo_long_f:[16.0 TO 17.0]"
				+ " AND kaufpreis:[100000 TO *] AND grundflaeche:[* TO 900] AND bild-1:*", q.buildQueryString(context));
	}

	@Test
	public void eachSpaceBoundHasItsOwnFieldAndTheDateIsUtc() {
		TimeZone zone = TimeZone.getDefault();
		// With Vienna as the default zone, a date formatted in local time would show a shifted
		// hour, so the expected string proves that UTC is used.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Vienna"));
		try {
			Query q = new Query();
			q.setSpaceLivingFromFilter(50);
			q.setSpaceGeneralToFilter(200);
			// Zero milliseconds gives the epoch start as the open lower bound.
			q.setDateFilter(0L);
			assertEquals("miete:1 AND wohnflaeche:[50 TO *] AND gesamtflaeche:[* TO 200]"
					+ " AND objmodified:[1970-01-01T00:00:00Z TO *]", q.buildQueryString(context));
		} finally {
			// Restored in finally, so a failed assertion does not leave Vienna as the default zone
			// for later tests.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void aStoredQueryLoadsBackEqual() {
		SharedPreferences prefs = context.getSharedPreferences("query", Context.MODE_PRIVATE);
		// A preferences file with nothing stored loads as null.
		assertNull(Query.loadFromPreferences(prefs));
		Query q = new Query();
		q.setIsBuyNotRent(true);
		q.setCategoryFilter(new int[] { 401, 601 });
		q.setObjectTypeFilter(EstateDataModel.ObjectType.HOUSE);
		q.setPriceBuyUpperBound(500000);
		q.setRoomsToFilter(4.5f);
		q.setDateFilter(1234567L);
		q.setInstantMoveInFilter();
		q.setOnlyWithImagesFilter(true);
		q.setLocationFilter(new Query.MockLocationFilter());
		q.persistToPreferences(prefs);
		Query loaded = Query.loadFromPreferences(prefs);
		assertEquals(q, loaded);
		// The built strings are compared as well, so a field that equals ignores but the query
		// string uses still has to load back.
		assertEquals(q.buildQueryString(context), loaded.buildQueryString(context));
	}
}
