/*
 * Robolectric tests of the location choice in the search settings. Places picked through text
 * search, through areas on a map or through the device's position become the search's location,
 * and the count on the settings screen changes with them. Each choice screen hands its result back
 * through an activity result: returnResult reads the finished child's code and intent and delivers
 * them to the parent that started it, then idles the main looper so the parent applies them.
 * clickText, tap and suggest drive text matches, map touches and the wait for suggestions. The
 * other helpers come from the base class.
 */
package at.sydeto.android.estatesearch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import at.sydeto.android.R;
import at.sydeto.android.estatesearch.view.SydetoAutoCompleteTextView;
import at.sydeto.android.mainscreen.SydetoAppDrawerActivity;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LocationTest extends SearchScreens {

	@Test
	public void placesFromTheTextSearchAndTheMapBecomeTheSearchesLocation() throws Exception {
		// The controller is kept so the main screen's lifecycle can go through a real stop and
		// restart around the location choice.
		ActivityController<SydetoAppDrawerActivity> controller = startMain();
		SydetoAppDrawerActivity main = controller.get();
		// The count with no location set is the baseline that the Vienna-only count must fall
		// below.
		int all = SearchSettingsTest.count(settings(main).getView());
		// no location here: the first start offers the location settings; declining keeps the list
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		SydetoEstateSearchSettingsLocationActivity location = openLocation(main);
		controller.pause().stop(); // covered by the location choice until it returns
		View locationView = location.getWindow().getDecorView();
		ViewGroup list = (ViewGroup) location.findViewById(R.id.sydeto__estatesearchsettings_location__city_list);

		click(locationView, R.id.sydeto__estatesearchsettings_location__newcity_text);
		SydetoEstateSearchSettingsLocationTextSearchActivity search = follow(location, SydetoEstateSearchSettingsLocationTextSearchActivity.class);
		SydetoAutoCompleteTextView field = suggest(search, "Gra");
		// the suggestions' drop-down list hands the tapped row on
		ListView rows = new ListView(search);
		// A throwaway ListView holding the field's adapter stands in for the drop-down, and row 0
		// is the first suggestion for the typed text.
		rows.setAdapter(field.getAdapter());
		field.getOnItemClickListener().onItemClick(rows, null, 0, 0);
		returnResult(location, search);
		// One place was added: the first suggestion for what was typed.
		assertEquals("8010 Graz\n", shownText(list));

		clickText(locationView, "Gebiete auf der Karte wählen");
		AreaPickerMapActivity picker = follow(location, AreaPickerMapActivity.class);
		MapView map = (MapView) picker.findViewById(R.id.abstract__areapickermapactivity__map);
		tap(map, new GeoPoint(48200000, 16380000)); // Wien: selected
		tap(map, new GeoPoint(47200000, 15200000)); // Steiermark, selected through Graz: deselected
		clickText(picker.getWindow().getDecorView(), "Übernehmen");
		returnResult(location, picker);
		// Tapping Wien added its districts, and the second tap took the Graz entry off again, so
		// only the five Vienna rows remain.
		assertEquals("1010 Wien, Innere Stadt\n1020 Wien, Leopoldstadt\n1030 Wien, Landstraße\n1100 Wien, Favoriten\n1220 Wien, Donaustadt\n",
				shownText(list));

		((ViewGroup) list.getChildAt(1)).getChildAt(1).performClick();
		// The second child of the second row removes that row: the five Vienna rows become four.
		// The settings text below shows that Leopoldstadt was the one removed.
		assertEquals(4, list.getChildCount());
		clickText(locationView, "Übernehmen");
		// The main screen is restarted before it receives the result and resumed after it, the
		// order in which the framework delivers results.
		controller.restart();
		returnResult(main, location);
		controller.resume();
		View settings = settings(main).getView();
		// The settings line lists the chosen places separated by a comma and a space.
		assertEquals("1010 Wien, Innere Stadt, 1030 Wien, Landstraße, 1100 Wien, Favoriten, 1220 Wien, Donaustadt",
				text(settings, R.id.sydeto__estatesearchsettings__location_current));
		int inVienna = SearchSettingsTest.count(settings);
		// The Vienna-only count must be above zero and below the count with no location set.
		assertTrue(inVienna > 0 && inVienna < all);
	}

	/** Near needs a usable location; with one, the count is of the flats around the device's fix. */
	@Test
	public void nearAsksForTheLocationAndCountsAroundIt() throws Exception {
		SydetoAppDrawerActivity main = startApp();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		SydetoEstateSearchSettingsLocationActivity location = openLocation(main);
		// Without permission and an enabled provider, near shows a dialog and the list view stays
		// visible.
		click(location.getWindow().getDecorView(), R.id.sydeto__estatesearchsettings_location__switcher_near);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(View.VISIBLE, location.findViewById(R.id.sydeto__estatesearchsettings_location__container_list).getVisibility());
		location.finish();

		// Granting fine location and enabling the network provider makes near usable, so the same
		// tap now shows the near container.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		location = openLocation(main);
		click(location.getWindow().getDecorView(), R.id.sydeto__estatesearchsettings_location__switcher_near);
		assertEquals(View.VISIBLE, location.findViewById(R.id.sydeto__estatesearchsettings_location__container_near).getVisibility());
		clickText(location.getWindow().getDecorView(), "Übernehmen");
		returnResult(main, location);
		View settings = settings(main).getView();
		assertEquals("In meiner Nähe", text(settings, R.id.sydeto__estatesearchsettings__location_current));
		// A network fix at Innsbruck's coordinates, given only after near has been confirmed.
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(47.269);
		fix.setLongitude(11.404);
		shadowOf(lm).simulateLocation(fix);
		assertEquals(1, SearchSettingsTest.count(settings)); // the flat in Innsbruck

		// near again, then the list before the fix comes: the late fix leaves the list's count
		location = openLocation(main);
		clickText(location.getWindow().getDecorView(), "Übernehmen");
		returnResult(main, location);
		location = openLocation(main);
		click(location.getWindow().getDecorView(), R.id.sydeto__estatesearchsettings_location__switcher_list);
		clickText(location.getWindow().getDecorView(), "Übernehmen");
		returnResult(main, location);
		// The count is taken after the list has been restored and before the fix arrives. The late
		// fix must not switch the search back to near.
		int all = SearchSettingsTest.count(settings);
		shadowOf(lm).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		// Idling the looper and finishing background work lets any late location update take
		// effect before the counts are compared.
		finishBackgroundTasks();
		assertEquals(all, SearchSettingsTest.count(settings));
	}

	/** The IME action takes the first suggestion; without the backend the only row says so and is not taken. */
	@Test
	public void textSearchImeActionAndNoConnection() throws Exception {
		// Started on its own with listIntent instead of from the settings, so its results go to
		// this activity alone.
		Activity location = Robolectric.buildActivity(SydetoEstateSearchSettingsLocationActivity.class, listIntent()).setup().get();
		click(location.getWindow().getDecorView(), R.id.sydeto__estatesearchsettings_location__newcity_text);
		SydetoEstateSearchSettingsLocationTextSearchActivity search = follow(location, SydetoEstateSearchSettingsLocationTextSearchActivity.class);
		SydetoAutoCompleteTextView field = suggest(search, "Lin");
		// An editor action with IME_ACTION_NONE takes the first suggestion and finishes the
		// search.
		field.onEditorAction(EditorInfo.IME_ACTION_NONE);
		returnResult(location, search);
		assertEquals("4020 Linz\n", shownText(location.findViewById(R.id.sydeto__estatesearchsettings_location__city_list)));

		// With the backend stopped, the adapter's only row becomes the no-connection entry.
		backend.stop();
		click(location.getWindow().getDecorView(), R.id.sydeto__estatesearchsettings_location__newcity_text);
		search = follow(location, SydetoEstateSearchSettingsLocationTextSearchActivity.class);
		field = suggest(search, "Wel");
		assertEquals("keine Verbindung", ((at.sydeto.android.model.SydetoSuggestedPlace) field.getAdapter().getItem(0)).toHumanString());
		field.onEditorAction(EditorInfo.IME_ACTION_NONE);
		// Neither the editor action nor a tap on that row takes it: the search stays open, and the
		// tap empties the field.
		assertFalse(search.isFinishing());
		ListView rows = new ListView(search);
		rows.setAdapter(field.getAdapter());
		field.getOnItemClickListener().onItemClick(rows, null, 0, 0);
		assertFalse(search.isFinishing());
		assertEquals("", field.getText().toString());
	}

	@Test
	public void theMenuEmptiesTheList() throws Exception {
		// Each place is three parts separated by #. The first two make the shown row, so
		// "4020#Linz#401" shows as "4020 Linz".
		Intent intent = listIntent().putExtra("location_list", new String[] { "4020#Linz#401", "8010#Graz#601" });
		Activity location = Robolectric.buildActivity(SydetoEstateSearchSettingsLocationActivity.class, intent).setup().get();
		assertEquals("4020 Linz\n8010 Graz\n", shownText(location.findViewById(R.id.sydeto__estatesearchsettings_location__city_list)));
		shadowOf(location).clickMenuItem(R.id.sydeto__estate_menu_empty_locations);
		assertEquals(View.VISIBLE, location.findViewById(R.id.sydeto__estatesearchsettings_location__city_list_empty).getVisibility());
		clickText(location.getWindow().getDecorView(), "Übernehmen");
		// Confirming the emptied list returns an empty array, not a missing extra.
		assertArrayEquals(new String[0], shadowOf(location).getResultIntent().getStringArrayExtra("location_list"));
	}

	/** The intent the search settings start the location choice with, in list mode with no places. */
	private static Intent listIntent() {
		// list_or_near true selects list mode, and an empty location_list starts it with no
		// places.
		return new Intent(RuntimeEnvironment.getApplication(), SydetoEstateSearchSettingsLocationActivity.class)
				.putExtra("list_or_near", true).putExtra("location_list", new String[0]);
	}

	private static Fragment settings(SydetoAppDrawerActivity main) {
		// The search settings fragment is found by its tag.
		return main.getSupportFragmentManager().findFragmentByTag("search_settings_fragment");
	}

	private static SydetoEstateSearchSettingsLocationActivity openLocation(SydetoAppDrawerActivity main) {
		// Tapping the location row in the settings starts the location choice for a result.
		click(settings(main).getView(), R.id.sydeto__searchsettings__locationlayout);
		return follow(main, SydetoEstateSearchSettingsLocationActivity.class);
	}

	/** Types into the text search and waits for the suggestions. */
	private static SydetoAutoCompleteTextView suggest(Activity search, String text) throws Exception {
		final SydetoAutoCompleteTextView field = (SydetoAutoCompleteTextView) search.findViewById(R.id.sydeto__estatesearchsettings_location_textsearch__newcity_text);
		field.requestFocus();
		field.setText(text);
		waitFor("suggestions", new Callable<Boolean>() {
			public Boolean call() {
				// Ready when the field has stopped updating and has a first row. The no-connection
				// row also counts, which the last test relies on.
				return !field.isUpdating() && field.getAdapter().getItem(0) != null;
			}
		});
		return field;
	}

	/** Hands the finished activity's result to the one that started it for a result. */
	private static void returnResult(Activity to, Activity finished) {
		// The child must already have called finish, so its result code and intent are final.
		assertTrue(finished.isFinishing());
		// getNextStartedActivityForResult removes the parent's pending start, and its intent goes
		// back together with the child's result.
		shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent, shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tap(MapView map, GeoPoint p) {
		// Projects the point to screen pixels, so the touch lands where the map draws that point.
		android.graphics.Point px = map.getProjection().toPixels(p, null);
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px.x, px.y, 0));
		// A down and an up 50 ms later on the same pixel make a short tap, not a drag.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, px.x, px.y, 0));
	}

	private static void clickText(View root, String text) {
		// Unlike click in DetailsTest, this clicks every matching TextView itself, not a clickable
		// ancestor. It keeps searching after a match and does nothing if no view matches.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			root.performClick();
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				clickText(((ViewGroup) root).getChildAt(i), text);
			}
		}
	}
}
