/*
 * Hosts an autocomplete text field whose suggestion list comes from a custom filter and adapter
 * pair. Typing runs SearchSuggestionsFilter.performFiltering, which runs
 * FetchSuggestedPlacesSyncTask with the text and, when present, the last selected place id.
 * publishResults then hands the list and the constraint to SearchSuggestionsAdapter.setAllItems,
 * which notifies the registered observers. The adapter shows a single loading row until its first
 * setAllItems, and it puts a popular-results header row ahead of the items when the constraint is
 * empty. Picking a row or pressing the editor action finishes the activity with a place, while the
 * no-connection and no-results placeholder rows are caught by identity and keep it open.
 */
package at.sydeto.android.estatesearch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import at.sydeto.android.R;
import at.sydeto.android.estatesearch.view.SydetoAutoCompleteTextView;
import at.sydeto.android.model.PlaceCategoryPairModel;
import at.sydeto.android.model.SydetoSuggestedPlace;
import at.sydeto.android.model.task.FetchSuggestedPlacesSyncTask;
import at.sydeto.android.util.Log;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lets the user type a place and pick one suggestion. Finishes with RESULT_OK and the chosen
 * SydetoSuggestedPlace under "activity_result__place_category_string", or with RESULT_CANCELED
 * from the cancel button.
 */
public class SydetoEstateSearchSettingsLocationTextSearchActivity extends Activity {

	/**
	 * Id of the last selected place; it is sent along with the search text
	 * when fetching suggestions.
	 */
	public static final String INTENT_KEY__LAST_SELECTED_ID__STRING = "INTENT_KEY__LAST_SELECTED_ID__STRING";
	/**
	 * Created once in initViews; the same instance backs the text field and is the target of every
	 * filter it hands out.
	 */
	private SearchSuggestionsAdapter vListAdapter;
	private ProgressBar vWaitForSuggestions;
	private SydetoAutoCompleteTextView vNewCityText;
	/**
	 * Stays null when the start intent lacks the extra; the filter then sends only the typed text.
	 */
	private String mLastSelectedPlaceId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abstract__estatesearchsettings_location_text_search);
		Intent startIntent = getIntent();
		if (startIntent.hasExtra(INTENT_KEY__LAST_SELECTED_ID__STRING)) {
			mLastSelectedPlaceId = startIntent.getStringExtra(INTENT_KEY__LAST_SELECTED_ID__STRING);
		}
		// findView must run first, because initViews dereferences both views it looks up.
		findView();
		initViews();
	}

	private void findView() {
		vWaitForSuggestions = (ProgressBar) findViewById(R.id.sydeto__estatesearchsettings_location_textsearch_waitfordata_progress);
		vNewCityText = (SydetoAutoCompleteTextView) findViewById(R.id.sydeto__estatesearchsettings_location_textsearch__newcity_text);
	}
	
	private void initViews() {
		vListAdapter = new SearchSuggestionsAdapter(this, mLastSelectedPlaceId);
		vNewCityText.setAdapter(vListAdapter);
		vNewCityText.setProgressBar(vWaitForSuggestions);
		vNewCityText.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SydetoSuggestedPlace selection = (SydetoSuggestedPlace) (parent).getAdapter().getItem(position);
				// Placeholders are compared by reference, so they must be the same static
				// instances that the filter inserts into the list.
				if (selection == SydetoSuggestedPlace.sNoConnectionSuggestedPlace || selection == SydetoSuggestedPlace.sNoResultsSuggestedPlace) {
					vWaitForSuggestions.setVisibility(View.GONE);
					// The progress bar is hidden and the text cleared, so the user retypes instead
					// of leaving with a placeholder.
					vNewCityText.setText(null);
					return;
				}
				Intent resultData = new Intent();
				resultData.putExtra(SydetoEstateSearchSettingsLocationActivity.ACTIVITY_RESULT__PLACE_CATEGORY_STRING, (SydetoSuggestedPlace) (parent).getAdapter().getItem(position));
				setResult(RESULT_OK, resultData);
				finish();
			}

		});
		// The action key gets a custom label while the action id stays IME_ACTION_NONE; the
		// listener below never inspects actionId, so any editor action goes through it.
		vNewCityText.setImeActionLabel("Abbrechen", EditorInfo.IME_ACTION_NONE);
		vNewCityText.setImeOptions(EditorInfo.IME_ACTION_NONE);
		vNewCityText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// While isUpdating() is true the event is left unconsumed and the activity stays
				// open.
				if (SydetoEstateSearchSettingsLocationTextSearchActivity.this.vNewCityText.isUpdating())
					return false;
				// The editor action takes the first row. If row 0 is the loading placeholder or
				// the popular header, getItem(0) is null and the result carries no place extra.
				// When the count is 0 or row 0 is the no-connection or no-results placeholder, the
				// action is consumed and nothing happens.
				if (SydetoEstateSearchSettingsLocationTextSearchActivity.this.vNewCityText.getAdapter().getCount() > 0) {
					Intent resultData = new Intent();
					SydetoSuggestedPlace place = (SydetoSuggestedPlace) (SydetoEstateSearchSettingsLocationTextSearchActivity.this.vNewCityText.getAdapter().getItem(0));
					if (place == SydetoSuggestedPlace.sNoConnectionSuggestedPlace || place == SydetoSuggestedPlace.sNoResultsSuggestedPlace)
						return true;
					if (place != null)
						resultData.putExtra(SydetoEstateSearchSettingsLocationActivity.ACTIVITY_RESULT__PLACE_CATEGORY_STRING, place);
					setResult(RESULT_OK, resultData);
					finish();
				}
				return true;
			}
		});
	}

	/**
	 * Finishes with RESULT_CANCELED and no data intent.
	 */
	public void onCancelBtnClicked(View v) {
		SydetoEstateSearchSettingsLocationTextSearchActivity.this.setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Implements ListAdapter directly, so it keeps its own observer set and fires onChanged
	 * itself. Row 0 may be virtual: a null list means one loading row, and an empty constraint
	 * means a header row that shifts the items down by one.
	 */
	private static class SearchSuggestionsAdapter implements Filterable, ListAdapter {

		private final LayoutInflater mInflater;
		private final Context mContext;
		/**
		 * Null until the first setAllItems; this null state is what produces the single loading
		 * row.
		 */
		private List<SydetoSuggestedPlace> mItems = null;
		/**
		 * A HashSet, so an observer registered twice is notified once.
		 */
		private Set<DataSetObserver> mObservers = new HashSet<DataSetObserver>();
		/**
		 * Text of the last published constraint; empty marks a popular-results list, and null,
		 * before any publish, does not.
		 */
		private String mContstraint;
		private final String mLastSelectedPlaceId;

		/**
		 * Creates an adapter with placeholders. Then {@link #setAllItems(List, CharSequence)} is called, which is
		 * triggered by finished {@link SearchSuggestionsFilter filtering}.
		 */
		public SearchSuggestionsAdapter(Context context, String lastSelectedPlaceId) {
			this.mContext = context;
			mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mLastSelectedPlaceId = lastSelectedPlaceId;
		}

		@Override
		public Filter getFilter() {
			// Each call returns a fresh filter bound to this adapter; filters do not share fetched
			// lists.
			return new SearchSuggestionsFilter(mContext, this, mLastSelectedPlaceId);
		}

		public void setAllItems(List<SydetoSuggestedPlace> suggestions, CharSequence contraint) {
			this.mItems = suggestions;
			// constraint.toString() needs a non-null constraint from the publishing filter.
			this.mContstraint = contraint.toString();
			notifyObserversChanged();
		}

		@Override
		public int getCount() {
			// Example: before data, 1 (loading row); after an empty-constraint publish with 5
			// items, 6; after a typed search with 5 items, 5.
			if (this.mItems == null)
				return 1;
			if (isMostPopularResult())
				return this.mItems.size() + 1;
			return this.mItems.size();
		}

		@Override
		public SydetoSuggestedPlace getItem(int position) {
			// In a popular list position 0 is the header, so position k reads index k-1; e.g.
			// position 3 reads mItems.get(2).
			if (this.mItems == null || (isMostPopularResult() && position == 0))
				return null;
			if (isMostPopularResult())
				return this.mItems.get(position - 1);
			return this.mItems.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// The loading row is inflated fresh each time; the other two types reuse convertView,
			// relying on getItemViewType so a recycled header never reaches an item row.
			if (this.mItems == null)
				v = this.mInflater.inflate(R.layout.abstract__estatesearchsettings_location__suggestions_loading, parent, false);
			else {
				if (isMostPopularResult() && (position == 0)) {
					if (v == null)
						v = this.mInflater.inflate(R.layout.abstract__estatesearchsettings_loctaion__popular_suggestions_header, parent, false);
				} else {
					if (v == null)
						v = this.mInflater.inflate(R.layout.abstract__estatesearchsettings_location__suggestion_item, parent, false);
					TextView tv = (TextView) v.findViewById(R.id.abstract__estatesearchsettings_location__suggestion_item_text);
					// For a placeholder the row text is whatever the shared placeholder instance
					// returns from toHumanString.
					tv.setText(getItem(position).toHumanString());
				}
			}
			return v;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public long getItemId(int position) {
			if (this.mItems == null)
				return -1L;
			if (isMostPopularResult() && (position == 0))
				return 0; // To separate the "most popular header"
			// Ids come from the place's hashCode; hasStableIds returns false, so the list does not
			// treat them as stable across changes.
			return getItem(position).hashCode();
		}

		@Override
		public int getViewTypeCount() {
			// Types are 0 loading, 1 popular header and 2 suggestion; getItemViewType must stay
			// within 0..2.
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			if (this.mItems == null)
				return 0;
			else if (isMostPopularResult() && (position == 0))
				return 1;
			else
				return 2;
		}

		@Override
		public boolean isEmpty() {
			// while loading, the placeholder item is shown
			return this.mItems != null && this.mItems.isEmpty();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public boolean isEnabled(int position) {
			// Every row counts as clickable, so clicks on the loading row or the header reach
			// onItemClick with a null item.
			return true;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			this.mObservers.add(observer);

		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			this.mObservers.remove(observer);
		}

		private void notifyObserversChanged() {
			for (DataSetObserver o : this.mObservers) {
				o.onChanged();
			}
		}

		private boolean isMostPopularResult() {
			if (this.mContstraint == null)
				return false;
			// Only an empty, non-null constraint counts; e.g. "" gives true and "a" false.
			return this.mContstraint.length() == 0;
		}
	}

	/**
	 * Each filter keeps its own mSuggestions, which the fetch task's onPostExecute fills and
	 * performFiltering reports as the filter result.
	 */
	private static class SearchSuggestionsFilter extends Filter {

		private final SearchSuggestionsAdapter mFilteredAdapter;
		/**
		 * Written by onPostExecute and read right after execute returns, so it holds whatever that
		 * callback last stored.
		 */
		private List<SydetoSuggestedPlace> mSuggestions;
		private final String mLastSelectedPlaceId;

		public SearchSuggestionsFilter(Context context, SearchSuggestionsAdapter adapter, String lastSelectedPlaceID) {
			this.mFilteredAdapter = adapter;
			this.mLastSelectedPlaceId = lastSelectedPlaceID;
		}

		@Override
		protected FilterResults performFiltering(final CharSequence constraint) {
			FilterResults result;
			// A null constraint skips the fetch and returns FilterResults with no values.
			if (constraint == null)
				result = new FilterResults();
			else {
				String[] constraints;
				// The last selected id is sent as a second argument; e.g. typing "abc" with id
				// "42" executes the task with {"abc", "42"}.
				if (this.mLastSelectedPlaceId != null)
					constraints = new String[] { constraint.toString(), this.mLastSelectedPlaceId };
				else
					constraints = new String[] { constraint.toString() };

				new FetchSuggestedPlacesSyncTask() {
					@Override
					protected void onPostExecute(at.sydeto.android.model.task.FetchSuggestedPlacesSyncTask.SydetoSuggestedPlacesApiResult result) {
						// Only HTTP 200 keeps the server list; any other code replaces it with a
						// single no-connection placeholder.
						if (result.returnCode == HttpURLConnection.HTTP_OK) {
							SearchSuggestionsFilter.this.mSuggestions = result.result;
							// An empty list for non-empty text gets the no-results placeholder
							// appended to the same list object held in mSuggestions; an empty
							// constraint keeps the list empty.
							if (result.result.size() == 0 && constraint.length() > 0)
								result.result.add(SydetoSuggestedPlace.sNoResultsSuggestedPlace);
						} else {
							SearchSuggestionsFilter.this.mSuggestions = new ArrayList<SydetoSuggestedPlace>();
							SearchSuggestionsFilter.this.mSuggestions.add(SydetoSuggestedPlace.sNoConnectionSuggestedPlace);
						}
					}

				}.execute(constraints);
				result = new FilterResults();
				// Count and values are taken from mSuggestions as it stands when execute returns.
				result.count = this.mSuggestions.size();
				result.values = this.mSuggestions;
			}
			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Null results become a single no-connection row, which also moves the adapter out of
			// its loading state.
			if (results == null) {

				Log.e(this, "Soft NullPointerExceptionm results==" + results);
				List<SydetoSuggestedPlace> emptyResult = new ArrayList<SydetoSuggestedPlace>();
				emptyResult.add(SydetoSuggestedPlace.sNoConnectionSuggestedPlace);
				this.mFilteredAdapter.setAllItems(emptyResult, constraint);
			} else {
				List<SydetoSuggestedPlace> suggestions = (List<SydetoSuggestedPlace>) results.values;
				this.mFilteredAdapter.setAllItems(suggestions, constraint);
			}
		}

		/**
		 * A PlaceCategoryPairModel with no PLZ, category 0 and a fixed text as both its place name
		 * and its human string.
		 */
		public class EmptyPlaceCategoryPair implements PlaceCategoryPairModel {

			private static final long serialVersionUID = 7433574026393154196L;

			@Override
			public Integer getPLZ() {
				return null;
			}

			@Override
			public String getPlaceName() {
				return "keine Verbindung";
			}

			@Override
			public int getCategoryId() {
				return 0;
			}

			@Override
			public String toHumanString() {
				return "keine Verbindung";
			}
		}

	}

}
