/*
 * Tests the search settings screen. Each row's dialog sets a value and its summary text, and the
 * header shows the backend's hit count for the current settings. Submitting replaces the settings
 * with the result list. count() reads that hit count once the header shows it, so comparing counts
 * before and after a change proves the change reached the backend's query. The other tests cover a
 * recreated activity, which drops an open dialog, and a stopped backend, where the header keeps
 * its title.
 */
package at.sydeto.android.estatesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Spinner;

import at.sydeto.android.R;
import at.sydeto.android.mainscreen.SydetoAppDrawerActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchSettingsTest extends SearchScreens {

	@Test
	public void rowsSetTheirValuesTheHeaderCountsAndSearchShowsTheResults() throws Exception {
		final SydetoAppDrawerActivity main = startApp();
		final Fragment settings = main.getSupportFragmentManager().findFragmentByTag("search_settings_fragment");
		final View v = settings.getView();
		// The count for the first-start settings, flats to rent, kept to compare with later
		// counts.
		int rentFlats = count(v);

		click(v, R.id.sydeto__searchsettings__objecttypelayout);
		// Item 1 of the object type list is houses, as the summary below shows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("Häuser", text(v, R.id.sydeto__estatesearchsettings__objecttype_current));
		// For houses the living-space row is hidden.
		assertEquals(View.GONE, v.findViewById(R.id.sydeto__estatesearchsettings__space_living).getVisibility());
		click(v, R.id.sydeto__estatesearchsettings__buyrentchoice_radio_buy);
		// With buy chosen, the rent price row is hidden and the buy price row is used.
		assertEquals(View.GONE, v.findViewById(R.id.sydeto__estatesearchsettings__price_rent).getVisibility());
		choose(settings, R.id.sydeto__estatesearchsettings__price_buy, "price_buy_dialog", 6, 8);
		assertEquals("€ 300000 bis € 500000", text(v, R.id.sydeto__estatesearchsettings__price_buy_text));
		// A second position of 0 sets no upper limit, so the summary gives only the lower one.
		choose(settings, R.id.sydeto__estatesearchsettings__space_use, "space_dialog", 7, 0);
		assertEquals("ab 100m²", text(v, R.id.sydeto__estatesearchsettings__space_use__text));
		// A first position of 0 sets no lower limit, so only the upper one is shown.
		choose(settings, R.id.sydeto__estatesearchsettings__space_ground, "space_dialog", 0, 12);
		assertEquals("bis 1000m²", text(v, R.id.sydeto__estatesearchsettings__space_ground__text));
		choose(settings, R.id.sydeto__estatesearchsettings__rooms, "rooms_dialog", 7, 0);
		assertEquals("ab 4", text(v, R.id.sydeto__estatesearchsettings__rooms__text));
		int houses = count(v);
		// Houses to buy with these limits must still have hits, and a count different from the
		// flats'.
		assertTrue(houses > 0 && houses != rentFlats);

		for (int toggle : new int[] { R.id.sydeto__estatesearchsettings__must_have_parking__toggle,
				R.id.sydeto__estatesearchsettings__filter_onlywithimages_current }) {
			click(v, toggle);
			assertEquals("Ja", text(v, toggle));
		}
		int narrowed = count(v);
		// Both filters narrow the search without emptying it.
		assertTrue(narrowed > 0 && narrowed < houses);
		click(v, R.id.sydeto__estatesearchsettings__notification__radiobutton_ongoing);
		click(v, R.id.sydeto__estatesearchsettings__notification__toggle);
		// After ongoing notifications are chosen and the toggle is flipped, the daily option is
		// disabled.
		assertFalse(v.findViewById(R.id.sydeto__estatesearchsettings__notification__radiobutton_daily).isEnabled());

		click(v, R.id.sydeto__searchsettings__submitsearchbutton);
		final View results = main.getSupportFragmentManager().findFragmentByTag("searchresult_master_fragment").getView();
		waitRunning("results", new Callable<Boolean>() {
			public Boolean call() {
				// The settings fragment must be gone and the count must not start with 0, so an
				// early zero is not taken for the answer.
				return main.getSupportFragmentManager().findFragmentByTag("search_settings_fragment") == null
						&& !text(results, R.id.sydeto__searchresult_header_resultcount).startsWith("0 ");
			}
		});
		// Everything found is shown, and the wording follows the number: narrowed == 1 gives the
		// singular form, 7 gives "7 von 7 Ergebnissen werden angezeigt".
		assertEquals(narrowed + " von " + narrowed + " Ergebniss" + (narrowed == 1 ? " wird" : "en werden") + " angezeigt",
				text(results, R.id.sydeto__searchresult_header_resultcount));

		// the settings open again with the values of that search; cancel returns to the results
		click(results, R.id.sydeto__searchresult_header_search_btn);
		View again = main.getSupportFragmentManager().findFragmentByTag("search_settings_fragment").getView();
		assertEquals("€ 300000 bis € 500000", text(again, R.id.sydeto__estatesearchsettings__price_buy_text));
		// The same hit count shows that the reopened settings hold the values of the last search.
		assertEquals(narrowed, count(again));
		click(again, R.id.sydeto__searchsettings__cancelbutton);
		// Cancel removes the settings fragment without searching.
		assertEquals(null, main.getSupportFragmentManager().findFragmentByTag("search_settings_fragment"));
		assertTrue(results.isShown());
	}

	/** A dialog shown when the screen is recreated (a rotation) goes; its row opens it anew. */
	@Test
	public void aShownDialogGoesWithTheRecreatedScreen() throws Exception {
		ActivityController<SydetoAppDrawerActivity> c = startMain();
		Fragment settings = c.get().getSupportFragmentManager().findFragmentByTag("search_settings_fragment");
		click(settings.getView(), R.id.sydeto__searchsettings__objecttypelayout);
		// The dialog is a child fragment of the settings fragment.
		assertTrue(settings.getChildFragmentManager().findFragmentByTag("object_id_dialog") != null);
		// recreate runs the full destroy and create cycle, as a rotation does.
		c.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		settings = c.get().getSupportFragmentManager().findFragmentByTag("search_settings_fragment");
		// The new settings fragment has no object type dialog restored.
		assertEquals(null, settings.getChildFragmentManager().findFragmentByTag("object_id_dialog"));
		click(settings.getView(), R.id.sydeto__searchsettings__objecttypelayout);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("Häuser", text(settings.getView(), R.id.sydeto__estatesearchsettings__objecttype_current));
	}

	/** Without an answer there is no count: the header shows its title instead of a number. */
	@Test
	public void withoutTheBackendTheHeaderShowsItsTitle() throws Exception {
		// Stopped before the app starts, so the very first count request fails.
		backend.stop();
		final View v = startApp().getSupportFragmentManager().findFragmentByTag("search_settings_fragment").getView();
		waitFor("the count's answer", new Callable<Boolean>() {
			public Boolean call() {
				return v.findViewById(R.id.sydeto__estatesearchsettings__header_title).getVisibility() == View.VISIBLE;
			}
		});
		// The title falls back to its string resource instead of a count.
		assertEquals(v.getContext().getString(R.string.abstract__estatesearchsettings_header__title),
				text(v, R.id.sydeto__estatesearchsettings__header_title));
	}

	/** The hit count the header shows once the backend has answered. */
	static int count(final View v) throws Exception {
		waitFor("the hit count", new Callable<Boolean>() {
			public Boolean call() {
				return v.findViewById(R.id.sydeto__estatesearchsettings__header_title).getVisibility() == View.VISIBLE;
			}
		});
		String title = text(v, R.id.sydeto__estatesearchsettings__header_title);
		// A title without the trailing word is not a count; the failure message shows the title
		// that came instead.
		assertTrue(title, title.endsWith(" Ergebnisse"));
		// The number is the text before the first space, so "23 Ergebnisse" gives 23. A title
		// without a leading number throws NumberFormatException.
		return Integer.parseInt(title.substring(0, title.indexOf(' ')));
	}

	/** Opens a row's two-choices dialog, picks both positions and accepts. */
	private static void choose(Fragment settings, int row, String tag, int first, int second) {
		click(settings.getView(), row);
		// Each row's dialog is a DialogFragment with a known tag in the settings fragment's child
		// manager.
		Dialog d = ((DialogFragment) settings.getChildFragmentManager().findFragmentByTag(tag)).getDialog();
		((Spinner) d.findViewById(R.id.abstract__two_choices_dialog__first_spinner)).setSelection(first);
		((Spinner) d.findViewById(R.id.abstract__two_choices_dialog__second_spinner)).setSelection(second);
		((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the positive button's handler so the row's summary is updated before it is read.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
