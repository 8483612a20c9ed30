/*
 * Shows the results of an estate search in one content area, switching between a list child
 * fragment and a map child fragment, or a loading, empty or connection-problem view instead. The
 * list of results is the process-wide SydetoEstateDataList singleton: onActivityCreated fetches
 * it, applies the sort order, registers an observer and starts a first load, and every observer
 * callback redraws the header, the footer and the content. A sort dialog stores the chosen labels
 * in preferences and passes the matching constants to the list. A map request opens a
 * search-settings fragment over the root layout, which is removed again when its observer reports
 * a change or a cancel.
 */
package at.sydeto.android.estatesearch.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import at.sydeto.android.R;
import at.sydeto.android.estatesearch.SydetoEstateDetailsActivity;
import at.sydeto.android.estatesearch.model.SydetoEstateDataList;
import at.sydeto.android.mainscreen.SydetoAppDrawerInterface;
import at.sydeto.android.model.SydetoRemoteDataCollection;
import at.sydeto.android.model.task.SucheAsyncTask;
import at.sydeto.android.util.Log;
import at.sydeto.android.util.fragments.SydetoDialogFragment;

import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import pepper.android.app.Fragment;
import pepper.android.content.SharedPreferences;
import pepper.android.content.res.ResourcesWrapper;
import pepper.android.os.BundleWrapper;
import pepper.java.util.LinkedHashMap;

/**
 * Diese Klasse dient als Container für mehrere Fragmente, die für die Anzeige der Suchergebnisse
 * zuständig sind. Die Klasse <code>SydetoSearchResultMasterFragment</code> entscheidet, welches
 * Fragment gerade angezeigt wird.
 */
public class SydetoSearchResultMasterFragment extends Fragment
	implements SydetoSearchResultMapFragment.SydetoSearchResultMapFragmentListener, SydetoSearchSettingsFragment.SydetoSearchSettingsFragmentObserver, SydetoSearchResultListFragment.SydetoSearchResultListFragmentObserver {
	
	/**
	 * The ordinal of this enum is written to the saved state and read back as an index into
	 * values(), so reordering or removing constants changes which mode is restored.
	 */
	public enum ViewMode { LIST, MAP };
	
	// Tags fuer Erstellen/Wiederanfuegen von Fragmenten
	private static final String MAP_FRAGMENT_TAG                           = "MAP_FRAGMENT_TAG";
	/**
	 * Both tags let onActivityCreated find child fragments that the child fragment manager has
	 * already restored, so that it adds a new child only when none carries the tag.
	 */
	private static final String LIST_FRAGMENT_TAG                          = "LIST_FRAGMENT_TAG";
	
	// Keys fuer Savebundle und Preferences
	private static final String SAVE_STATE__VIEW_MODE__INT           = "SAVE_STATE__VIEW_MODE__INT";
	/**
	 * Becomes true only when the OK button of the map info dialog is pressed; until then every
	 * switch to the map view shows the dialog again.
	 */
	private static final String PREFERENCE_KEY__USER_HAS_SEEN_MAP_RESULT_BEFORE__BOOLEAN = "PREFERENCE_KEY__USER_HAS_SEEN_MAP_RESULT_BEFORE__BOOLEAN";
	/**
	 * The sort dialog stores the visible spinner labels under this key and the next one, while the
	 * fallbacks read with them are enum constant names; onActivityCreated accepts both forms.
	 */
	private static final String SORT_CRITERIA_PREF_KEY              = "sort_criteria_pref_key";
	private static final String SORT_ORDER_PREF_KEY                 = "sort_order_pref_key";
	
	// Die Zuordnung der Views zu den Attributen erfolgt in der <code>onCreatView(..)</code> Methode.
	private LinearLayout vDrawerContainer;
	private Button vSearchSettingsButton;
	private ImageButton vSortButton;
	private ImageButton vRefreshButton;
	private RadioGroup vModeSwitch;
	private RadioButton vModeSwitchListItem;
	private RadioButton vModeSwitchMapItem;
	private TextView vResultCountTxt;
	private View vListViewLoading;
	private View vListViewEmpty;
	private View vConnectionProblem;
	
	// Referenzen auf die beiden Fragmente
	private SydetoSearchResultListFragment fListFragment;
	private SydetoSearchResultMapFragment fMapFragment;

	// Attribute
	private SydetoEstateDataList mData;
	private SydetoSearchResultMasterFragmentObserver mSearchResultMasterFragmentObserver;
	/**
	 * Kept across configuration changes by the retained instance and also restored from the saved
	 * bundle; it is the mode shown whenever results exist.
	 */
	private ViewMode mViewMode  = ViewMode.LIST;
	/**
	 * While true, updateContentView shows only the connection-problem view, whatever the view mode
	 * or the number of loaded results.
	 */
	private boolean mConnectionProblem = false;
	
	// Default Values
	private static final SucheAsyncTask.SortCriteria DEFAULT_SORT_CRITERIA = SucheAsyncTask.SortCriteria.ACTUALITY;
	private static final SucheAsyncTask.SortDirection DEFAULT_SORT_DIRECTION = SucheAsyncTask.SortDirection.DESC;
	
	/**
	 * Read only in onActivityCreated when there is no saved state, and never set back to false.
	 */
	private boolean mWasStartedFromNotification = false;
	/**
	 * Assigned in onActivityCreated, so the click and selection handlers that read it must not run
	 * before then.
	 */
	private SharedPreferences mPreferences;

	
	public static SydetoSearchResultMasterFragment newInstance(){
		SydetoSearchResultMasterFragment fragment = new SydetoSearchResultMasterFragment();
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The retained instance keeps fields such as mViewMode and mWasStartedFromNotification
		// when the activity is recreated, while onCreateView builds new views each time.
		setRetainInstance(true);
		
		if(getArguments() != null){
			/* Hier koennen Argumente ausgelesen werden */
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The root is inflated without attaching it, because the fragment framework adds the
		// returned view to the container itself.
		View rootView = inflater.inflate(R.layout.sydeto__searchresult_master_fragment, container, false);
		
		vDrawerContainer = (LinearLayout) rootView.findViewById(R.id.sydeto__searchresultmasterfragment__drawer_icon_container);
		vDrawerContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a registered observer the click does nothing.
				if(mSearchResultMasterFragmentObserver != null)
					mSearchResultMasterFragmentObserver.openDrawer();
			}
		});
		
		vSearchSettingsButton = (Button) rootView.findViewById(R.id.sydeto__searchresult_header_search_btn);
		vSearchSettingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSearchButtonClicked();
			}
		});
		
		vSortButton = (ImageButton) rootView.findViewById(R.id.sydeto__searchresultmasterfragment__sort_button);
		vSortButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSortButtonClicked(v);
			}
		});
		
		vRefreshButton = (ImageButton) rootView.findViewById(R.id.sydeto__searchresultmasterfragment__refresh_button);
		vRefreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRefreshButtonClicked(v);
			}
		});
		
		vModeSwitch = (RadioGroup) rootView.findViewById(R.id.sydeto__searchresult_mode_switch);
		vModeSwitch.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The info dialog only informs; the mode switches to MAP whether or not the user
				// confirms it.
				if(checkedId == R.id.sydeto__searchresult_map_switch){
					if(!mPreferences.getBoolean(PREFERENCE_KEY__USER_HAS_SEEN_MAP_RESULT_BEFORE__BOOLEAN, false)){
						showMapResultsInfoDialog();
					}
					mViewMode = ViewMode.MAP;
				}else if(checkedId == R.id.sydeto__searchresult_list_switch){
					mViewMode = ViewMode.LIST;
				}
				// Also runs when updateFooter checks a different radio button, so restoring the
				// mode redraws the content through this listener too.
				updateContentView();
			}
		});
		
		
		vListViewEmpty = rootView.findViewById(R.id.sydeto__estate_listview_empty);
		vListViewLoading = rootView.findViewById(R.id.sydeto__estate_listview_loading);
		vConnectionProblem = rootView.findViewById(R.id.sydeto__estate_listview_connection_problem);
		
		vResultCountTxt = (TextView) rootView.findViewById(R.id.sydeto__searchresult_header_resultcount);
		
		vModeSwitchListItem = (RadioButton) rootView.findViewById(R.id.sydeto__searchresult_list_switch);
		vModeSwitchMapItem = (RadioButton) rootView.findViewById(R.id.sydeto__searchresult_map_switch);
		
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The same list object is shared with every other user of instance(), so loads and sort
		// changes made here are seen there as well.
		mData = SydetoEstateDataList.instance();
		mPreferences = SharedPreferences.getApplicationPreferences(getActivity());
		
		
		//SydetoSearchResultMapFragment
		fMapFragment = (SydetoSearchResultMapFragment) getChildFragmentManager().findFragmentByTag(MAP_FRAGMENT_TAG);
		// The listener is set only on a newly created map fragment.
		if(fMapFragment == null){
			fMapFragment = SydetoSearchResultMapFragment.newInstance();
			fMapFragment.setRetainInstance(true);
			fMapFragment.setWNSearchResultMapFragmentListener(this);
			
			// Both children go into the same container; which one is visible is decided afterwards
			// by the hide and show transactions in updateContentView.
			getChildFragmentManager()
				.beginTransaction()
				.add(R.id.sydeto__searchresult_content_layout, fMapFragment, MAP_FRAGMENT_TAG)
				.commit();
		}
		
		// ResultListFragment
		fListFragment = (SydetoSearchResultListFragment) getChildFragmentManager().findFragmentByTag(LIST_FRAGMENT_TAG);
		if(fListFragment == null){
			fListFragment = SydetoSearchResultListFragment.newInstance();
			fListFragment.setRetainInstance(true);
			fListFragment.setSydetoSearchResultListFragmentObserver(this);
			
			getChildFragmentManager()
				.beginTransaction()
				.add(R.id.sydeto__searchresult_content_layout, fListFragment, LIST_FRAGMENT_TAG)
				.commit();
			
			// INFO:
			// Benutzer werden, wenn die Activity gestartet wird, automatisch in der Listenansicht
			// gestartet. Die Map-Ansicht kann optional ausgewählt werden.
			// Der Listenfragment-Typ ist daher der Default-Fragment für die Suchergbnisanzeige
		}

		// A fresh start resolves the sort order, while a recreation only restores the view mode
		// from the bundle and leaves the list's sort parameters alone.
		if(savedInstanceState == null){
			try {
			      // Get saved sort criteria and order, or use default
			      String criteriaName;
			      String orderName;

			      // A start from a notification overrides the saved preference, so the newest
			      // results come first.
			      if (mWasStartedFromNotification) {
				      // If app was started from alert notification, use ACTUALITY / newest first
				      criteriaName = SucheAsyncTask.SortCriteria.ACTUALITY.name();
				      orderName = SucheAsyncTask.SortDirection.DESC.name();

			      } else {
				      // Use saved sorting criteria / order
				      criteriaName = mPreferences.getString(SORT_CRITERIA_PREF_KEY,
						      DEFAULT_SORT_CRITERIA.name());
				      orderName = mPreferences.getString(SORT_ORDER_PREF_KEY, DEFAULT_SORT_DIRECTION.name());
			      }

			      // The sort dialog stores the labels it shows; they are turned back into the
			      // constant names here. valueOf throws for any other string that is not an exact
			      // constant name. The catch below then leaves the list's sort parameters as they were.
			      ResourcesWrapper resWrap = new ResourcesWrapper(getResources());
			      // The three label maps are merged into one lookup; when the same label appears
			      // in more than one array, the later putAll wins, so an up-to-dateness order
			      // label overrides a default order label.
			      LinkedHashMap<String, String> names = resWrap.getStringMap(R.array.sydeto__sort_criteria_array);
			      names.putAll(resWrap.getStringMap(R.array.sydeto__sort_order_default_array));
			      names.putAll(resWrap.getStringMap(R.array.sydeto__sort_order_up_to_dateness_array));
			      // A stored value that is not a label, such as the constant name used as the
			      // fallback, is left unchanged and passed straight to valueOf.
			      if (names.containsKey(criteriaName)) criteriaName = names.get(criteriaName);
			      if (names.containsKey(orderName)) orderName = names.get(orderName);
			      SucheAsyncTask.SortCriteria criteria = SucheAsyncTask.SortCriteria.valueOf(criteriaName);
			      SucheAsyncTask.SortDirection order = SucheAsyncTask.SortDirection.valueOf(orderName);
			      Log.v(this, "updating sort parameters");
			      mData.updateSortingParameters(criteria, order);
		      } catch (Exception e) {
			      /* NOOP */
		      }

		}else if(savedInstanceState.containsKey(SAVE_STATE__VIEW_MODE__INT)){
			BundleWrapper saveBundle = new BundleWrapper(savedInstanceState);
			// The stored int is used as an index into values(), so an int outside 0..1 would throw
			// here.
			mViewMode = ViewMode.values()[saveBundle.getInt(SAVE_STATE__VIEW_MODE__INT, ViewMode.LIST.ordinal())];
		}
		
		// Registration is paired with the removal in onDestroyView, because the callbacks write to
		// views that exist only between onCreateView and onDestroyView.
		mData.registerDataSetObserver(mDataSetObserver);
		
		// A load starts only if nothing is loaded and no load is running. A recreated view
		// therefore reuses the list that SydetoEstateDataList.instance() already holds.
		if(!mData.isLoading() && mData.getLoadedCount() <= 0){
			updateData();
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// All three updates are repeated here because updateContentView does nothing while the
		// fragment is not resumed, so changes made before resuming are drawn now.
		updateHeader();
		updateFooter();
		updateContentView();
		
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops data callbacks from reaching views that have just been destroyed.
		mData.unregisterDataSetObserver(mDataSetObserver);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Read back as an index in onActivityCreated.
		outState.putInt(SAVE_STATE__VIEW_MODE__INT, mViewMode.ordinal());
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Passes every activity result on to all child fragments; the list from the manager may be
		// null or hold null entries, and both are skipped.
		List<android.support.v4.app.Fragment> childFragments = getChildFragmentManager().getFragments();
		
		if(childFragments != null){
			for(android.support.v4.app.Fragment f : childFragments){
				if(f != null)
					f.onActivityResult(requestCode, resultCode, data);
			}
		}
		
	}
	
	public void setSearchResultMasterFragmentObserver(
			SydetoSearchResultMasterFragmentObserver searchResultMasterFragmentObserver) {
		// May be set to null; every use of the observer checks for null first.
		mSearchResultMasterFragmentObserver = searchResultMasterFragmentObserver;
	}
	
	
	/**
	 * Observer für Dataset-Änderungen
	 */
	private SydetoRemoteDataCollection.SydetoRemoteDataCollectionObserver mDataSetObserver = new SydetoRemoteDataCollection.SydetoRemoteDataCollectionObserver() {
		
		@Override
		public void onInvalidated() {
			// Redraws without touching mConnectionProblem, so an earlier connection problem stays
			// visible.
			updateContentView();
			updateHeader();
			updateFooter();
		}
		
		@Override
		public void onConnectionProblem() {
			// The flag is set before the redraw so that updateContentView chooses the
			// connection-problem view.
			mConnectionProblem = true;
			
			updateContentView();
			updateHeader();
			updateFooter();
		}
		
		@Override
		public void onChanged() {
			// Any successful change clears the problem flag, so the next redraw shows data again.
			mConnectionProblem = false;

			// Each data change writes false under this key, using apply so the write happens in
			// the background.
			mPreferences.edit().putBoolean("was_never_started", false).apply();

			updateContentView();
			updateHeader();
			updateFooter();
		}
	};
	
	/**
	 * Can run before or after onActivityCreated; before it mData is still null and only the flag
	 * is set, which onActivityCreated then honours, and after it the sort parameters are applied
	 * to the list at once.
	 */
	public void handleStartFromNotification() {
		
		// The activity was started by pressing on an alert notification.
		// -> Set flag, so that onActivityCreated uses ACTUALITY / newest first as sort order
		mWasStartedFromNotification = true;
		
		if (mData != null) {

			// Update sorting criteria and order of the search result data list
			String criteriaName;
			String orderName;

			// App was started from alert notification, use ACTUALITY / newest first
			criteriaName = SucheAsyncTask.SortCriteria.ACTUALITY.name();
			orderName = SucheAsyncTask.SortDirection.DESC.name();

			// valueOf of name() returns the same constants, so this always yields ACTUALITY and
			// DESC without throwing.
			SucheAsyncTask.SortCriteria criteria = SucheAsyncTask.SortCriteria.valueOf(criteriaName);
			SucheAsyncTask.SortDirection order = SucheAsyncTask.SortDirection.valueOf(orderName);
			Log.v(this, "updating sort parameters");
			mData.updateSortingParameters(criteria, order);
		}

	}
	
	private void updateData(){
		// Skips the refresh while a load is running, so no second load is started over it.
		if(!mData.isLoading()){
			mData.refresh();
		}
	}
	
	private void updateContentView(){
		
		// Each hide and show is its own committed transaction; both children are hidden first so
		// that at most one is shown afterwards.
		if(isResumed()){
			getChildFragmentManager()
				.beginTransaction()
				.hide(fMapFragment)
				.commit();
			
			getChildFragmentManager()
				.beginTransaction()
				.hide(fListFragment)
				.commit();
			
			vListViewEmpty.setVisibility(View.GONE);
			vListViewLoading.setVisibility(View.GONE);
			vConnectionProblem.setVisibility(View.GONE);
			
			// Priority: a connection problem first, then nothing loaded while loading shows the
			// loading view, nothing loaded and not loading shows the empty view, and only with
			// results is a child shown. For example, 0 loaded while loading gives the loading
			// view, and 5 loaded while more are loading shows the list or the map.
			if(mConnectionProblem){
				vConnectionProblem.setVisibility(View.VISIBLE);
			}else if(mData.getLoadedCount() == 0 && mData.isLoading()){
				vListViewLoading.setVisibility(View.VISIBLE);
			}else if(mData.getLoadedCount() == 0){
				vListViewEmpty.setVisibility(View.VISIBLE);
			}else{
				switch (mViewMode) {
				case MAP:
					getChildFragmentManager()
						.beginTransaction()
						.show(fMapFragment)
						.commit();
					
					break;
					
				case LIST:
					getChildFragmentManager()
						.beginTransaction()
						.show(fListFragment)
						.commit();
				break;
				}
			}
		}
	}
	
	/**
	 * Passt den Header an. Der Header zeigt die Anzahl der bereits geladenen Suchergebnisse an.
	 */
	private void updateHeader() {
		// The noun follows the total and the verb follows the loaded count: total 25 and 10 loaded
		// gives "10 von 25 Ergebnissen werden angezeigt", total 1 and 1 loaded gives "1 von 1
		// Ergebnis wird angezeigt".
		int total = mData.getTotalCount();
		int current = mData.getLoadedCount();
		
		StringBuffer countText = new StringBuffer();
		countText.append(current);
		countText.append(" von ");
		countText.append(total);
		if(total != 1){
			countText.append(" Ergebnissen");
		}else{
			countText.append(" Ergebnis");
		}
		if(current != 1){
			countText.append(" werden ");
		}else{
			countText.append(" wird ");
		}
		countText.append("angezeigt");
		
		vResultCountTxt.setText(countText);
	}

	/**
	 * Passte den Footer an. Der Footer zeigt 2 Icons an, mit denen zwischen Listen- und Map-Ansicht
	 * gewechselt werden kann.
	 */
	private void updateFooter() {
		
		// Checking a radio button fires the group's change listener when the checked button
		// actually changes, which sets the same mode again and redraws the content.
		switch (mViewMode) {
		case MAP:
			vModeSwitchMapItem.setChecked(true);
			break;
		case LIST:
			vModeSwitchListItem.setChecked(true);
			break;
		}
	}
	
	private void onSearchButtonClicked(){
		showSearchSettings();
	}
	
	/**
	 * Diese Methode wird aufgerufen, wenn benutzer den "Suchen"-Button drückt, um die einstellungen
	 * ihrer aktuellen Suche zu ändern. 
	 */
	private void showSearchSettings() {
		if (mSearchResultMasterFragmentObserver != null)
			mSearchResultMasterFragmentObserver.showSearchSettings();
	}

	/**
	 * The dialog is wrapped in a dialog fragment shown through the child manager; only the OK
	 * button stores the flag, so closing it any other way shows it again on the next switch to the
	 * map.
	 */
	private void showMapResultsInfoDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Hinweis");
		builder.setMessage(R.string.sydeto__searchresult__user_has_seen_mapresult_before_infotext);
		builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mPreferences.edit().putBoolean(PREFERENCE_KEY__USER_HAS_SEEN_MAP_RESULT_BEFORE__BOOLEAN, true).apply();
			}
		});
		Dialog d = builder.create();
		SydetoDialogFragment dialogFragment = SydetoDialogFragment.newInstance();
		dialogFragment.setDialog(d);
		dialogFragment.show(getChildFragmentManager(), "map_result_info_idalog");
	}
	
	/**
	 * The redraw after the refresh lets updateContentView show the loading view when nothing is
	 * loaded yet and the load is running.
	 */
	public void onRefreshButtonClicked(View v) {
		updateData();
		updateContentView();
	}
	
	/**
	 * This Method will be called, when the sort button is pressed.
	 * It opens a dialog where the user can enter sorting information. After the User changed the settings,
	 * the data will be sorted accordingly 
	 * @param view
	 */
	public void onSortButtonClicked(View view) {
		
		float displayWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		
		
		// A plain Dialog with its own layout, whose buttons close it by calling dismiss.
		final Dialog d = new Dialog(getActivity(), R.style.sydeto__theme_dialog);

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.sydeto__resultactivity_sort_dialog, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		d.setContentView(v, params);

		// Setting dialogtitle
		d.setTitle(R.string.sydeto__sort_dialog_title);
		
		final Spinner orderSpinner =  (Spinner)d.findViewById(R.id.sydeto__sort_dialog_order_spinner);
		final Spinner criteriaSpinner = (Spinner) d.findViewById(R.id.sydeto__sort_dialog_criteria_spinner);
		
		ResourcesWrapper resWrap = new ResourcesWrapper(getResources());
		
		final LinkedHashMap<String, String> sortCriteriaMap = resWrap.getStringMap(R.array.sydeto__sort_criteria_array);
		final LinkedHashMap<String, String> defaultSortOrderMap = resWrap.getStringMap(R.array.sydeto__sort_order_default_array);
		final LinkedHashMap<String, String> actualitySortOrderMap = resWrap.getStringMap(R.array.sydeto__sort_order_up_to_dateness_array);
		
		// If not searching for buy, remove last entry from spinner
		if (!mData.isSearchBuyNotRent()) {
			
			// Get last entry key from sort criteria list map
			String lastEntry = sortCriteriaMap.findKeyByIndex(sortCriteriaMap.size() - 1);
			sortCriteriaMap.remove(lastEntry);
		}
		
		// fill criteriaSpinner
		Set<String> keySet = sortCriteriaMap.keySet();
		// The array is sized from the map after the removal, so it holds exactly the labels that
		// are offered.
		String[] criteriaArray = new String[keySet.size()];
		Iterator<String> it = keySet.iterator();
		int i = 0;
		
		// just for init
		int initSelectionIndex = -1;
		
		// The stored values are labels after a save through this dialog, and constant names before
		// the first save.
		final String prefCriteria = mPreferences.getString(SORT_CRITERIA_PREF_KEY, DEFAULT_SORT_CRITERIA.name());
		final String prefOrder = mPreferences.getString(SORT_ORDER_PREF_KEY, DEFAULT_SORT_DIRECTION.name());
		
		while(it.hasNext()){
			String currentEntry = it.next();
			criteriaArray[i++] = currentEntry;
			// When the saved value matches no label, such as a constant name, the index stays -1
			// and the spinner keeps its first entry.
			if(currentEntry.equals(prefCriteria)){
				initSelectionIndex = i - 1;
			}
		}
		ArrayAdapter<String> criteriaAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, criteriaArray);
		criteriaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		criteriaSpinner.setAdapter(criteriaAdapter);
		if(initSelectionIndex != -1)
			criteriaSpinner.setSelection(initSelectionIndex);
		
		
		// Builds a new order adapter on every criteria change: position 0 uses the up-to-dateness
		// order labels and every other position uses the default order labels, so the first
		// criteria label has to map to ACTUALITY to stay in step with the OK handler.
		AdapterView.OnItemSelectedListener criteriaItemSelectedListener = new AdapterView.OnItemSelectedListener() {
			
			// Flag to determine if the spinner selection just got initialized
			// or has been changed by user
			private boolean firstChange = true;
			
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,
					long id) {
				
				// just for init
				int initSelectionIndex = -1;
				
				ArrayAdapter<String> orderAdapter;
				
				if(pos == 0){
					Log.v(this, "pos == 0");
					// The order arrays are fixed at two entries, so each order label map must hold
					// exactly two keys; with more the copy loop runs past the array.
					String[] orderArray = new String[2];
					Set<String> keySet = actualitySortOrderMap.keySet();
					Iterator<String> it = keySet.iterator();
					int i = 0;
					while(it.hasNext()){
						String currentEntry = it.next();
						orderArray[i++] = currentEntry;
						if(currentEntry.equals(prefOrder)){
							initSelectionIndex = i - 1;
						}
					}
					// init orderspinner
					orderAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, orderArray);
				}else{
					Log.v(this, "pos == " + pos);
					String[] defaultOrderArray = new String[2];
					Set<String> keySet = defaultSortOrderMap.keySet();
					Iterator<String> it = keySet.iterator();
					int i = 0;
					while(it.hasNext()){
						String currentEntry = it.next();
						defaultOrderArray[i++] = currentEntry;
						if(currentEntry.equals(prefOrder)){
							initSelectionIndex = i - 1;
						}
					}
					// init orderspinner
					orderAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, defaultOrderArray);
				}
				
				orderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				orderSpinner.setAdapter(orderAdapter);
				
				
				// Only the first selection, caused by setting up the criteria spinner, restores
				// the saved order; later criteria changes leave the new adapter on its first
				// entry.
				if(firstChange){
					orderSpinner.setSelection(initSelectionIndex);
					firstChange = false;
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		};
		
		criteriaSpinner.setOnItemSelectedListener(criteriaItemSelectedListener);
		
		// Ok-Button listener
		Button okBtn = (Button) d.findViewById(R.id.sydeto__sort_dialog_ok_btn);
		okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Save chosen sort order
				mPreferences.edit()
					.putString(SORT_CRITERIA_PREF_KEY, (String) criteriaSpinner.getSelectedItem())
					.putString(SORT_ORDER_PREF_KEY, (String) orderSpinner.getSelectedItem())
					.commit();

				// The selected label is turned into a constant name through the criteria map and
				// then into the enum constant; a label missing from the map would reach valueOf as
				// null and throw.
				SucheAsyncTask.SortCriteria criteria = SucheAsyncTask.SortCriteria.valueOf(sortCriteriaMap.get(criteriaSpinner.getSelectedItem()));
				SucheAsyncTask.SortDirection order;
				
				// The order map is chosen by the same rule as the order spinner's content, so the
				// selected label is a key of the map consulted here.
				if(criteria == SucheAsyncTask.SortCriteria.ACTUALITY){
					// aktualitaetsmap laden
					order = SucheAsyncTask.SortDirection.valueOf(actualitySortOrderMap.get(orderSpinner.getSelectedItem()));
				}else{
					// default map laden
					order = SucheAsyncTask.SortDirection.valueOf(defaultSortOrderMap.get(orderSpinner.getSelectedItem()));
				}
				
				// Update sort order of search result data list
				mData.updateSortingParameters(criteria, order);
				
				// Redraws so that the shown state matches the list after its sort parameters
				// change.
				updateContentView();
				
				d.dismiss();
			}
		});
		
		// Cancel-Button listener
		Button cancelBtn = (Button) d.findViewById(R.id.sydeto__sort_dialog_cancel_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});
		
		// Show dialog
		d.show();
	}

	// Methods for SydetoSearchResultListFragment
	@Override
	public void loadMoreData() {
		// Called by the list fragment to have the shared list load its next page.
		mData.loadMoreData();
	}
	
	@Override
	public void showDetails(int position) {
		// The position indexes into the shared singleton list, which the details activity reads
		// with the data source marked as the search.
		startDetailActivtiy(position);
	}
	
	private void startDetailActivtiy(int position) {
		Intent i = new Intent(getActivity(), SydetoEstateDetailsActivity.class);
		i.putExtra(SydetoEstateDetailsActivity.ESTATE_DATA__MODEL_POSITION, position);
		i.putExtra(SydetoEstateDetailsActivity.ESTATE_DATA__DATA_SOURCE, SydetoEstateDetailsActivity.ESTATE_DATA__DATA_SOURCE__SEARCH);
		startActivity(i);
	}
	// Ende Methods for SydetoSearchResultListFragment
	

	// Methods for SydetoSearchResultMapFragment
	@Override
	public void loadDataInLatLngBounds(LatLngBounds bounds) {
		// Coordinates are converted from degrees to integer millionths of a degree by truncation,
		// e.g. a centre latitude of 48.25 becomes 48250000.
		int centerLat = (int) (bounds.getCenter().latitude * 1E6);     // Breitengrad des Kartenzentrums
		int centerLon = (int) (bounds.getCenter().longitude * 1E6);    // Laengengrad des Kartenzentrums
		// The span is the northeast value minus the southwest value, e.g. latitudes 48.5 and 48.0
		// give 500000.
		int nsSpan = (int)((bounds.northeast.latitude - bounds.southwest.latitude) * 1E6); // Nord-Sued-Ausdehnung des sichtbaren Kartenausschnitts
		int ewSpan = (int)((bounds.northeast.longitude - bounds.southwest.longitude) * 1E6);
		// The settings fragment is added over the whole root layout under the tag that
		// removeSearchSettingsFragment looks up again.
		SydetoSearchSettingsFragment fragment = SydetoSearchSettingsFragment.newInstance(true, centerLat, centerLon, nsSpan, ewSpan, true);
		fragment.setSearchSettingsObserver(this);
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.add(R.id.sydeto__searchresultmasterfragment__rootlayout, fragment, "search_settings_fragment");
		ft.commit();
	}
	// Ende Methods for SydetoSearchResultMapFragment
	

	// Methos for SydetoSearchSettingsFragment
	@Override
	public void onSearchSettingsChanged() {
		removeSearchSettingsFragment();
	}

	@Override
	public void onSearchSettingsCancelled() {
		removeSearchSettingsFragment();
	}
	
	private void removeSearchSettingsFragment(){
		// Must only run while the overlay is attached, since the lookup result is used without a
		// null check; the observer is cleared before removal so the removed fragment cannot call
		// back into this one.
		SydetoSearchSettingsFragment searchSettingsFragment = (SydetoSearchSettingsFragment) getChildFragmentManager().findFragmentByTag("search_settings_fragment");
		searchSettingsFragment.setSearchSettingsObserver(null);
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.remove(searchSettingsFragment);
		ft.commit();
	}
	// Ende Methods for SydetoSearchSettingsFragment
	
	
	public static interface SydetoSearchResultMasterFragmentObserver extends SydetoAppDrawerInterface {
		
		/**
		 * Adds to the drawer interface the call used by the header search button; openDrawer comes
		 * from the extended interface.
		 */
		public void showSearchSettings();
		
	}
	
}
