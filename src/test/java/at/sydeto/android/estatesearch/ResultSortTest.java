/*
 * Checks the sort dialog of the result list. It covers the order the dialog produces in the loaded
 * data, whether the choice survives new starts, the criteria offered for buying, and a sort chosen
 * during a page load. prices() is both the wait and the measurement: it blocks until
 * SydetoEstateDataList is loaded and idle, then reads every loaded price in list order. Comparing
 * that list with a sorted copy proves the order.
 */
package at.sydeto.android.estatesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;

import at.sydeto.android.R;
import at.sydeto.android.estatesearch.model.SydetoEstateDataList;
import at.sydeto.android.mainscreen.SydetoAppDrawerActivity;
import at.sydeto.android.model.EstateDataModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ResultSortTest extends SearchScreens {

	/** Sorting by price keeps that order across starts, also after a start from an alert (newest first). */
	@Test
	public void theChosenSortIsKeptAcrossStarts() throws Exception {
		SydetoAppDrawerActivity main = searchFlats();
		sortByPriceAscending(main);
		List<Double> byPrice = prices();
		List<Double> sorted = new ArrayList<Double>(byPrice);
		// If the sorted copy equals the original, the loaded order was already ascending.
		Collections.sort(sorted);
		assertEquals(sorted, byPrice);

		Intent alert = new Intent(main, SydetoAppDrawerActivity.class).putExtra(SydetoAppDrawerActivity.IntentKeys.NOTIFICATION_INTENT.name(), true);
		Robolectric.buildActivity(SydetoAppDrawerActivity.class, alert).setup();
		// Not ascending here, so this start does not apply the stored price sort.
		assertNotEquals(sorted, prices());

		startApp();
		// A plain start applies the price sort chosen earlier, so the alert's start did not
		// overwrite it.
		assertEquals(sorted, prices());
	}

	/** Buying offers price per m² too; price sorts by the purchase price then. */
	@Test
	public void buyingSortsByPurchasePrice() throws Exception {
		SydetoAppDrawerActivity main = startApp();
		// Switches the settings to buying before the search, so the list holds purchase prices.
		click(main.getSupportFragmentManager().findFragmentByTag("search_settings_fragment").getView(), R.id.sydeto__estatesearchsettings__buyrentchoice_radio_buy);
		click(main.getSupportFragmentManager().findFragmentByTag("search_settings_fragment").getView(), R.id.sydeto__searchsettings__submitsearchbutton);
		// Called only for its wait, so the sort button is clicked on a loaded list.
		prices();
		click(results(main), R.id.sydeto__searchresultmasterfragment__sort_button);
		Dialog sort = ShadowDialog.getLatestDialog();
		Spinner criteria = (Spinner) sort.findViewById(R.id.sydeto__sort_dialog_criteria_spinner);
		// Five criteria for buying; position 1 is the price, as in sortByPriceAscending.
		assertEquals(5, criteria.getAdapter().getCount());
		criteria.setSelection(1);
		// Lets the criteria's selection be handled before the order is picked.
		shadowOf(Looper.getMainLooper()).idle();
		((Spinner) sort.findViewById(R.id.sydeto__sort_dialog_order_spinner)).setSelection(1);
		click(sort.getWindow().getDecorView(), R.id.sydeto__sort_dialog_ok_btn);
		List<Double> byPrice = prices();
		List<Double> sorted = new ArrayList<Double>(byPrice);
		// Order position 1 sorts descending, hence the reversed comparison.
		Collections.sort(sorted, Collections.reverseOrder());
		assertEquals(sorted, byPrice);
	}

	/** A sort chosen while the next page still loads shows the new order alone, not the old page's rows too. */
	@Test
	public void aSortWhileTheNextPageLoadsShowsOnlyTheNewOrder() throws Exception {
		fiveTimesTheEstates();
		SydetoAppDrawerActivity main = searchFlats();
		// the searches wait until the sort is chosen
		CountDownLatch hold = holdSerialTasks();
		ListView list = (ListView) main.findViewById(android.R.id.list);
		// Row 51 of 52 is the row that loads the next page.
		list.getAdapter().getView(51, null, list).performClick();
		sortByPriceAscending(main);
		hold.countDown();
		List<Double> byPrice = prices();
		List<Double> sorted = new ArrayList<Double>(byPrice);
		Collections.sort(sorted);
		assertEquals(sorted, byPrice);
		// The header still reads 50 of 60, so the pending next page was not appended to the sorted
		// first page.
		assertEquals("50 von 60 Ergebnissen werden angezeigt", text(results(main), R.id.sydeto__searchresult_header_resultcount));
	}

	/** Chooses price, ascending, in the sort dialog. */
	private static void sortByPriceAscending(SydetoAppDrawerActivity main) {
		click(results(main), R.id.sydeto__searchresultmasterfragment__sort_button);
		Dialog sort = ShadowDialog.getLatestDialog();
		((Spinner) sort.findViewById(R.id.sydeto__sort_dialog_criteria_spinner)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		((Spinner) sort.findViewById(R.id.sydeto__sort_dialog_order_spinner)).setSelection(0);
		click(sort.getWindow().getDecorView(), R.id.sydeto__sort_dialog_ok_btn);
	}

	private static List<Double> prices() throws Exception {
		final SydetoEstateDataList data = SydetoEstateDataList.instance();
		waitRunning("the list", new Callable<Boolean>() {
			public Boolean call() {
				return !data.isLoading() && data.getLoadedCount() > 0;
			}
		});
		List<Double> prices = new ArrayList<Double>();
		for (int i = 0; i < data.getLoadedCount(); i++) {
			EstateDataModel estate = data.getItemByPosition(i);
			// Uses getKaufpreis for a buy search and getMietegesamt otherwise. Both are turned
			// into doubles so they compare as numbers.
			prices.add((data.isSearchBuyNotRent() ? estate.getKaufpreis() : estate.getMietegesamt()).doubleValue());
		}
		return prices;
	}
}
