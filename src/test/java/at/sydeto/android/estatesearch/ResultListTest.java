/*
 * Drives the result list end to end against the five-fold data set: one search, then the list's
 * rows, paging, refresh and the jump to the details. Each row view from the adapter is checked
 * against the SydetoEstateDataList singleton at the matching data position. Flags written to the
 * Database between downloads are expected in the rows after the list has been reloaded.
 */
package at.sydeto.android.estatesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import at.sydeto.android.R;
import at.sydeto.android.advertising.AdvertisementWidget;
import at.sydeto.android.estatesearch.model.SydetoEstateDataList;
import at.sydeto.android.estatesearch.view.SydetoEstateListItem;
import at.sydeto.android.mainscreen.SydetoAppDrawerActivity;
import at.sydeto.android.model.EstateDataModel;
import at.sydeto.android.sqlite.Database;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultListTest extends SearchScreens {

	@Test
	public void listShowsRowsAndTheAdLoadsMoreRefreshesAndOpensDetails() throws Exception {
		fiveTimesTheEstates();
		final SydetoAppDrawerActivity main = searchFlats();
		final View results = results(main);
		assertEquals("50 von 60 Ergebnissen werden angezeigt", text(results, R.id.sydeto__searchresult_header_resultcount));
		final ListView list = (ListView) main.findViewById(android.R.id.list);
		ListAdapter rows = list.getAdapter();
		// 52 rows hold 50 loaded estates: the ad row sits at index 3 and the row that loads the
		// next page at index 51. So the estate at data position p shows at row p while p < 3, and
		// at row p + 1 from then on.
		assertEquals(52, rows.getCount());
		assertTrue(rows.getView(3, null, list).toString(), ((android.view.ViewGroup) rows.getView(3, null, list)).getChildAt(0) instanceof AdvertisementWidget);

		String row4 = shownText(rows.getView(4, null, list));
		// Row 4 is the estate at data position 3, one place behind because of the ad row.
		EstateDataModel fourth = SydetoEstateDataList.instance().getItemByPosition(3);
		assertEquals(fourth.getName() + "\n" + fourth.getAdresse().getPLZ() + " " + fourth.getAdresse().getCity() + "\n1.249,15 \u20ac\n74 m\u00b2\n2,5 Zimmer\n", row4);
		assertIcons(rows.getView(4, null, list), View.VISIBLE, View.GONE);
		// Row 6 holds data position 5, an estate expected with neither badge.
		assertIcons(rows.getView(6, null, list), View.GONE, View.GONE);
		// called, as the details' call button records it; the next download reads it back
		Database.instance().setContactedPhone(fourth.getObjId(), true);

		// the last row loads the next page
		rows.getView(51, null, list).performClick();
		waitRunning("the next page", new Callable<Boolean>() {
			public Boolean call() {
				return text(results, R.id.sydeto__searchresult_header_resultcount).startsWith("60 von 60");
			}
		});
		// 60 estates plus the ad row; with all 60 loaded, no row for the next page remains.
		assertEquals(61, list.getAdapter().getCount());

		click(results, R.id.sydeto__searchresultmasterfragment__refresh_button);
		waitRunning("the first page again", new Callable<Boolean>() {
			public Boolean call() {
				return text(results, R.id.sydeto__searchresult_header_resultcount).startsWith("50 von 60");
			}
		});

		// The refresh reloads the first page in the same order, so position 3 is still the estate
		// whose call was recorded.
		assertEquals(fourth.getObjId(), SydetoEstateDataList.instance().getItemByPosition(3).getObjId());
		assertIcons(rows.getView(4, null, list), View.VISIBLE, View.VISIBLE);
		assertIcons(rows.getView(5, null, list), View.VISIBLE, View.GONE);
		View row = rows.getView(4, null, list);
		// Row 4 again maps to data position 3, which the intent carries as its position extra.
		list.performItemClick(row, 4, 4);
		Intent details = shadowOf(main).getNextStartedActivity();
		assertEquals(SydetoEstateDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(3, details.getIntExtra("estate_data__model_position", -1));
	}

	/** The map badge and the call icon of a row; a row that is not commission free hides that box. */
	private static void assertIcons(View row, int onMap, int called) {
		assertEquals(onMap, row.findViewById(R.id.sydeto__estate_listitem_mappresentable_image).getVisibility());
		assertEquals(called, row.findViewById(R.id.sydeto__estate_listitem_call_image).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.sydeto__estate_listitem_commisionfree_box).getVisibility());
	}
}
