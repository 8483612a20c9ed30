/*
 * Map screen for choosing areas. Categories passed in the intent are mapped to areas and
 * preselected on an AreasSelectionOverlay, which tracks what the user toggles. Submit turns the
 * changes into two category lists: newly selected and deselected. These are returned as the
 * activity result, while any other exit leaves a cancelled result. The map center and zoom are
 * saved to the activity preferences on pause and restored on resume, so the view persists between
 * visits.
 */
package at.sydeto.android.estatesearch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import at.sydeto.android.R;
import at.sydeto.android.estatesearch.model.AreaDataCollection;
import at.sydeto.android.estatesearch.view.AreasSelectionOverlay;
import at.sydeto.android.model.PlaceCategoryPairModel;
import at.sydeto.android.util.Log;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pepper.android.content.SharedPreferences;

public class AreaPickerMapActivity extends MapActivity {

	public enum IntentExtrasKey {
		SELECTED_CATEGORIES
	}

	public enum ResultKey {
		SELECTED_CATEGORIES,
		DESELECTED_CATEGORIES
	}

	private enum PreferenceKey {
		CENTER_LATITUDE,
		CENTER_LONGITUDE,
		ZOOM_LEVEL
	}

	private MapView vMapView;
	private AreasSelectionOverlay vAreasOverlay;

	private SharedPreferences mPreferences;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.abstract__areapickermapactivity);
		mPreferences = SharedPreferences.getActivityPreferences(this, Activity.MODE_PRIVATE);
		findViews();
		initViews();
		// Set up front so that leaving by the back button, without Submit or Cancel, still reports
		// RESULT_CANCELED.
		setResultCancelled();
	}

	private void findViews() {
		vMapView = (MapView) findViewById(R.id.abstract__areapickermapactivity__map);
		vAreasOverlay = new AreasSelectionOverlay();
	}

	@SuppressWarnings("unchecked")
	private void initViews() {
		vMapView.setBuiltInZoomControls(true);
		vMapView.getOverlays().add(vAreasOverlay);

		Intent intent = getIntent();
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				Object categories = extras.get(IntentExtrasKey.SELECTED_CATEGORIES.name());
				// Any extra that is not Iterable is ignored, and the map then starts with nothing
				// selected.
				if (categories != null && categories instanceof Iterable<?>) {
					final Iterable<PlaceCategoryPairModel> iter = (Iterable<PlaceCategoryPairModel>) categories;
					Set<AreaDataCollection> areas = new HashSet<AreaDataCollection>();
					AreaDataCollection area;
					for (PlaceCategoryPairModel pcm : iter) {
						// Categories whose id matches no area are skipped; several categories of
						// one area collapse into a single entry in the set.
						area = AreaDataCollection.valueForId(pcm.getCategoryId());
						Log.v(this, "initially selected category " + pcm + " causes selected area " + area);
						if (area != null) {
							areas.add(area);
						}
					}
					vAreasOverlay.setSelectedAreas(areas);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Coordinates are stored as integer microdegrees, as GeoPoint expects; these defaults and
		// zoom 8 apply only until onPause has saved a first position.
		final int lat = mPreferences.getInt(PreferenceKey.CENTER_LATITUDE.name(), 47480088);
		final int lng = mPreferences.getInt(PreferenceKey.CENTER_LONGITUDE.name(), 13864746);
		final int zoom = mPreferences.getInt(PreferenceKey.ZOOM_LEVEL.name(), 8);

		Log.v(this, "setting center: [" + lat + ", " + lng + "]");
		Log.v(this, "setting zoom: " + zoom);

		final GeoPoint center = new GeoPoint(lat, lng);
		vMapView.getController().setCenter(center);
		vMapView.getController().setZoom(zoom);
	}

	@Override
	public void onAttachedToWindow() {
		vMapView.getZoomButtonsController().setAutoDismissed(true);
		vMapView.displayZoomControls(true);
	}

	@Override
	protected void onPause() {
		super.onPause();

		final GeoPoint center = vMapView.getMapCenter();
		final int lat = center.getLatitudeE6();
		final int lng = center.getLongitudeE6();
		final int zoom = vMapView.getZoomLevel();

		Log.v(this, "saving center: [" + lat + ", " + lng + "]");
		Log.v(this, "saving  zoom: " + zoom);

		// Saving here, rather than only on submit, keeps the last viewed position even when the
		// screen is cancelled.
		mPreferences.edit()
				.putInt(PreferenceKey.CENTER_LATITUDE.name(), lat)
				.putInt(PreferenceKey.CENTER_LONGITUDE.name(), lng)
				.putInt(PreferenceKey.ZOOM_LEVEL.name(), zoom)
				.commit();
	}
	
	/**
	 * Only changes are reported: selected areas that did not change are left out, and changed
	 * areas that are no longer selected count as deselected. Example: changed {A, B} and selected
	 * {A, C} give deselected {B}, selected categories = A's categories (C is unchanged), and
	 * deselected categories = B.area followed by B's categories.
	 */
	private void setResultOK() {
		final Collection<AreaDataCollection> selectedAreas = vAreasOverlay.getSelectedAreas();
		final Collection<AreaDataCollection> changedAreas = vAreasOverlay.getChangedAreas();
		final Collection<AreaDataCollection> deselectedAreas = new HashSet<AreaDataCollection>();
		final List<PlaceCategoryPairModel> selectedCategories = new ArrayList<PlaceCategoryPairModel>();
		final List<PlaceCategoryPairModel> deselectedCategories = new ArrayList<PlaceCategoryPairModel>();
		
		//  calculate deselected areas
		deselectedAreas.addAll(changedAreas);
		for (AreaDataCollection area : selectedAreas) {
			deselectedAreas.remove(area);
			
			if(changedAreas.contains(area)) {
				// area was changed from non-selected to selected
				for (PlaceCategoryPairModel pcm : area.categories) {
					selectedCategories.add(pcm);
				}
			}
		}
		for (AreaDataCollection area : deselectedAreas) {
			// A deselected area also reports its own area entry, which is never added to the
			// selected list.
			deselectedCategories.add(area.area);
			for (PlaceCategoryPairModel pcm : area.categories) {
				deselectedCategories.add(pcm);
			}
		}

		// the lists are passed as Serializable extras
		final Intent intent = new Intent();
		intent.putExtra(ResultKey.SELECTED_CATEGORIES.name(), (Serializable) selectedCategories);
		intent.putExtra(ResultKey.DESELECTED_CATEGORIES.name(), (Serializable) deselectedCategories);
		setResult(Activity.RESULT_OK, intent);
	}

	/**
	 * The null intent means no extras come back, so callers must not read the result keys on
	 * cancel.
	 */
	private void setResultCancelled() {
		setResult(Activity.RESULT_CANCELED, null);
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	// SUBMIT CLICKED
	public void handleSubmitClicked(View view) {
		setResultOK();
		finish();
	}

	// CANCEL CLICKED
	public void handleCancelClicked(View view) {
		setResultCancelled();
		finish();
	}
}
