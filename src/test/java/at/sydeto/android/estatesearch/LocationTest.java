package at.sydeto.android.estatesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import at.sydeto.android.R;
import at.sydeto.android.estatesearch.model.AreaDataCollection;
import at.sydeto.android.estatesearch.view.SydetoAutoCompleteTextView;
import at.sydeto.android.mainscreen.SydetoAppDrawerActivity;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LocationTest extends SearchScreens {

	@Test
	public void placesFromTheTextSearchAndTheMapBecomeTheSearchesLocation() throws Exception {
		SydetoAppDrawerActivity main = startApp();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Fragment settings = main.getSupportFragmentManager().findFragmentByTag("search_settings_fragment");
		click(settings.getView(), R.id.sydeto__searchsettings__locationlayout);
		SydetoEstateSearchSettingsLocationActivity location = follow(main, SydetoEstateSearchSettingsLocationActivity.class);
		System.out.println(shownText(location.getWindow().getDecorView()));

		click(location.getWindow().getDecorView(), R.id.sydeto__estatesearchsettings_location__newcity_text);
		final SydetoEstateSearchSettingsLocationTextSearchActivity search = follow(location, SydetoEstateSearchSettingsLocationTextSearchActivity.class);
		final SydetoAutoCompleteTextView field = (SydetoAutoCompleteTextView) search.findViewById(R.id.sydeto__estatesearchsettings_location_textsearch__newcity_text);
		field.requestFocus();
		field.setText("Gra");
		waitFor("suggestions", new Callable<Boolean>() {
			public Boolean call() {
				return !field.isUpdating() && field.getAdapter().getItem(0) != null;
			}
		});
		ListView rows = new ListView(search);
		rows.setAdapter(field.getAdapter());
		System.out.println("ROW " + field.getAdapter().getView(0, null, rows).findViewById(R.id.abstract__estatesearchsettings_location__suggestion_item_text));
		field.getOnItemClickListener().onItemClick(rows, null, 0, 0);
		assertTrue(search.isFinishing());
		shadowOf(location).receiveResult(shadowOf(location).getNextStartedActivityForResult().intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		View locationView = location.getWindow().getDecorView();
		assertEquals("8010 Graz", shownText(locationView.findViewById(R.id.sydeto__estatesearchsettings_location__city_list)).trim());

		clickText(locationView, "Gebiete auf der Karte wählen");
		AreaPickerMapActivity picker = follow(location, AreaPickerMapActivity.class);
		MapView map = (MapView) picker.findViewById(R.id.abstract__areapickermapactivity__map);
		System.out.println("MAP " + map.getWidth() + "x" + map.getHeight() + " zoom " + map.getZoomLevel());
		tap(map, new GeoPoint(48200000, 16380000));
		tap(map, new GeoPoint(47200000, 15200000));
		clickText(picker.getWindow().getDecorView(), "Übernehmen");
		shadowOf(location).receiveResult(shadowOf(location).getNextStartedActivityForResult().intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		ViewGroup list = (ViewGroup) locationView.findViewById(R.id.sydeto__estatesearchsettings_location__city_list);
		assertEquals(5, list.getChildCount());
		((ViewGroup) list.getChildAt(1)).getChildAt(1).performClick();
		assertEquals("1010 Wien, Innere Stadt\n1030 Wien, Landstraße\n1100 Wien, Favoriten\n1220 Wien, Donaustadt\n", shownText(list));

		clickText(locationView, "Übernehmen");
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, shadowOf(location).getResultCode(), shadowOf(location).getResultIntent());
		System.out.println(shownText(settings.getView()));
	}
	static void tap(MapView map, GeoPoint p) {
		android.graphics.Point px = map.getProjection().toPixels(p, null);
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px.x, px.y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, px.x, px.y, 0));
	}

	static void clickText(View root, String text) {
		if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
			root.performClick();
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				clickText(((ViewGroup) root).getChildAt(i), text);
			}
		}
	}
}
