/*
 * Shows the saved favorite estates in a list that switches between a details mode and a contacts
 * mode, and offers per-item and whole-list actions. onCreateView wires the views and listeners.
 * onActivityCreated, which must run after it because it uses those views, builds the adapter over
 * the shared favorites data list and registers mObserver. Every data change or connection problem
 * goes through mObserver to updateListContent, which decides which one of four views is shown.
 * Dialogs are built by key in showDialog and hosted in a dialog fragment. Item removals report
 * back through mFavDataListResultHandler.
 */
package at.sydeto.android.favorites;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import at.sydeto.android.R;
import at.sydeto.android.analytics.SydetoGASessionManager;
import at.sydeto.android.estatesearch.SydetoEstateDetailsActivity;
import at.sydeto.android.estatesearch.model.SydetoEstateDataList;
import at.sydeto.android.favorites.model.SydetoFavoritesDataList;
import at.sydeto.android.favorites.view.SydetoFavoritesListAdapter;
import at.sydeto.android.mainscreen.SydetoAppDrawerInterface;
import at.sydeto.android.model.EstateDataModel;
import at.sydeto.android.model.SydetoRemoteDataCollection;
import at.sydeto.android.model.task.TrackAgentCallAsyncTask;
import at.sydeto.android.sendscreens.SendRequestActivity;
import at.sydeto.android.settings.SydetoSettingsActivity;
import at.sydeto.android.util.Log;
import at.sydeto.android.util.fragments.SydetoDialogFragment;
import at.sydeto.android.view.AbstractEstateListAdapter;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.zalroto.oewa.OEWAWrapper;

import pepper.android.app.Fragment;
import pepper.android.content.SharedPreferences;
import pepper.android.widget.ErrorDialog;

/**
 * The host should call setFavoritesFragmentObserver, because otherwise taps on the drawer area do
 * nothing; the options menu is enabled in onCreate.
 */
public class SydetoFavoritesFragment extends Fragment {

	/**
	 * Clickable area that asks the observer to open the app drawer; it is null until onCreateView
	 * runs.
	 */
	private LinearLayout vDrawerContainer;

	public static SydetoFavoritesFragment newInstance() {
		return new SydetoFavoritesFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, neither onCreateOptionsMenu nor onOptionsItemSelected is called for this
		// fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.sydeto__favouritesactivity, container, false);

		vDrawerContainer = (LinearLayout) rootView.findViewById(R.id.sydeto__favoritesfragment__drawercontainer);
		vDrawerContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// With no observer set, the click is silently ignored.
				if (mFavoritesFragementObserver != null) {
					mFavoritesFragementObserver.openDrawer();
				}
			}
		});

		mModeSwitch = (RadioGroup)rootView.findViewById(R.id.sydeto__favoritesactivity_mode_switch);
		mModeSwitch.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A checked id matching neither button leaves mMode as it was, but it is still
				// pushed to the adapter and the rows are redrawn.
				if (checkedId == R.id.sydeto__favoritesactivity_details_switch) {
					mMode = AbstractEstateListAdapter.DisplayMode.DETAILS;
				}
				else if (checkedId == R.id.sydeto__favoritesactivity_contact_switch) {
					mMode = AbstractEstateListAdapter.DisplayMode.CONTACTS;
				}
				// Relies on mAdapter, which is only assigned in onActivityCreated.
				mAdapter.setDisplayMode(mMode);
				// invalidateViews rebinds every visible row so that each one picks up the new
				// display mode.
				mListView.invalidateViews();
			}
		});

		mListViewLoading = rootView.findViewById(R.id.sydeto__favoritesactivity_listview_loading);
		mListViewEmpty = rootView.findViewById(R.id.sydeto__favoritesactivity_listview_empty);
		mListViewNoConnection = rootView.findViewById(R.id.sydeto__favoritesactivity_listview_noconnection);

		mListView = (ListView)rootView.findViewById(R.id.sydeto__favouritesactivity_list);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
				// The same tap means different things: in DETAILS it opens the detail screen by
				// list position, and in CONTACTS it opens the contact dialog for the tapped
				// estate.
				switch (mMode) {
					case DETAILS: {
						startDetailActivtiy(postion);
						break;
					}
					case CONTACTS: {
						showHowToContactDialog((EstateDataModel)parent.getItemAtPosition(postion), postion);
						break;
					}
					default: {
						break;
					}
				}
			}
		});

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The estate is kept in a field because the options dialog's click handler runs
				// later and reads mLongClickObject; returning true consumes the long press so no
				// ordinary click follows.
				final EstateDataModel estate = (EstateDataModel) parent.getItemAtPosition(position);
				mLongClickObject = estate;
				showDialog(DialogKey.LONG_CLICK_OPTIONS_DIALOG);
				return true;
			}
		});

		return rootView;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// These preferences are scoped to this fragment and hold only the flag recording whether
		// the information dialog was answered.
		mActivityPreferences = SharedPreferences.getFragmentPreferences(getActivity(), this, 0);

		mListView.setBackgroundColor(Color.WHITE);

		// This counter is paired with the decrement in onDestroy.
		SydetoGASessionManager.getInstance().incrementActivityCount();

		final boolean infoDialogShowed = mActivityPreferences.getBoolean(PreferenceKey.SYDETO_INFORMATION_SHOWED.name(), false);
		SharedPreferences generalPreferences = SharedPreferences.getContextPreferences(getActivity().getApplicationContext(), getString(R.string.abstract__sett_key), Context.MODE_PRIVATE);
		boolean loggedIn = generalPreferences.getBoolean(getString(R.string.abstract__logged_in_key), false);

		// The information dialog appears only if it was never answered and the user is not logged
		// in. Both of its buttons set the flag, so once answered it stays hidden.
		if (!infoDialogShowed && !loggedIn) {
			showDialog(DialogKey.SYDETO_INFORMATION);
		}

		mMode = AbstractEstateListAdapter.DisplayMode.DETAILS;
		mData = SydetoFavoritesDataList.instance();
		// A retained fragment gets a new view and adapter; the old adapter's observers go first.
		if (mAdapter != null) {
			mAdapter.unregisterOwnObservers();
		}
		mAdapter = new SydetoFavoritesListAdapter(getActivity(), mData);
		mAdapter.setDisplayMode(mMode);
		mListView.setAdapter(mAdapter);
		refreshFavorites();  // <-- FAVORITEN werden geladen
		// The observer is registered on both the favorites list and the general estate list, so a
		// change in either one refreshes the visible state. The direct updateListContent call then
		// sets the initial state without waiting for a callback.
		mData.registerDataSetObserver(mObserver);
		SydetoEstateDataList.instance().registerDataSetObserver(mObserver);
		updateListContent();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The page view is recorded on every start, not only on the first creation.
		GoogleAnalyticsTracker.getInstance().trackPageView("/watch_list");
		OEWAWrapper.instance().trackPage(getActivity().getString(R.string.oewa__main_categories));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This mirrors the registrations made in onActivityCreated; if these were left out, the
		// singleton lists would keep calling back into a destroyed fragment.
		mAdapter.unregisterOwnObservers();
		mData.unregisterDataSetObserver(mObserver);
		SydetoEstateDataList.instance().unregisterDataSetObserver(mObserver);
		SydetoGASessionManager.getInstance().decrementActivityCount();
	}

	/**
	 * The observer supplies openDrawer for the drawer container click.
	 */
	public void setFavoritesFragmentObserver(final SydetoFavoritesFragmentObserver observer) {
		mFavoritesFragementObserver = observer;
	}

	/**
	 * Builds the dialog matching the key and hands it to a fresh dialog fragment. An unmatched key
	 * leaves the dialog null.
	 */
	private void showDialog(final DialogKey type) {
		SydetoDialogFragment dialogFragment = SydetoDialogFragment.newInstance();
		Dialog dialog = null;
		switch (type) {
			case CONNECTION_PROBLEM_DIALOG: {
				dialog = getConnectionProblemDialog();
				break;
			}
			case LOGIN_NEEDED_DIALOG: {
				dialog = getLoginNeededDialog();
				break;
			}
			case LONG_CLICK_OPTIONS_DIALOG: {
				dialog = getLongClickOptionsDialog();
				break;
			}
			case SYDETO_INFORMATION: {
				dialog = getSydetoInformationDialog();
				break;
			}
			default: {
				break;
			}
		}
		dialogFragment.setDialog(dialog);
		// The key's name is used as the fragment tag, and the child fragment manager ties the
		// dialog's lifetime to this fragment.
		dialogFragment.show(getChildFragmentManager(), type.toString());
	}

	private Dialog getConnectionProblemDialog() {
		String title = getString(R.string.abstract__con_problem_title);
		// A fixed message line goes before the shared resource text.
		String message = "Die gewünschte Änderung an der Merkliste konnte nicht zu immoportal.example gesendet werden.\n";
		message += getString(R.string.abstract__con_problem_msg);
		return ErrorDialog.newDialog(getActivity(), title, message);
	}

	private Dialog getLoginNeededDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.abstract__favoriteactivity_loginneededdialog_title);
		builder.setMessage(R.string.abstract__favoriteactivity_loginneededdialog_msg);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		// The positive button opens the settings screen and reuses the information dialog's button
		// labels; the negative button only dismisses.
		builder.setPositiveButton(R.string.abstract__favoriteactivity_informationdialog_positive_btn, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
				Intent i = new Intent(getActivity(), SydetoSettingsActivity.class);
				startActivity(i);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.abstract__favoriteactivity_informationdialog_negative_btn, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
				dialog.dismiss();
			}
		});
		return builder.create();
	}

	private Dialog getLongClickOptionsDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The order of these rows defines the indices in the click handler below: 0 recommends and
		// 1 deletes.
		final String[] rows = new String[] {
							getString(R.string.abstract__favoriteactivity_longclickdialog_recommend_item),
							getString(R.string.abstract__favoriteactivity_longclickdialog_delete_item)
		};
		builder.setTitle(R.string.abstract__favoriteactivity_longclickdialog_title);
		builder.setItems(rows, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int item) {
	    		switch (item) {
	    			case 0: { //Recommend
	    				SharedPreferences prefs = SharedPreferences.getContextPreferences(getActivity().getApplicationContext(), getString(R.string.abstract__sett_key), Context.MODE_PRIVATE);
	    				// Recommending requires the logged-in flag from the general preferences;
	    				// without it, the login-needed dialog is shown instead.
	    				if (prefs.getBoolean(getString(R.string.abstract__logged_in_key), false) == true) {
	    					startRecommendActivity(mLongClickObject);
	    				}
	    				else {
	    					showDialog(DialogKey.LOGIN_NEEDED_DIALOG);
	    				}
	    				break;
	    			}
	    			case 1: { //Delete
	    				// The result of the removal is reported to mFavDataListResultHandler,
	    				// which shows the connection problem dialog on failure.
	    				mData.removeItem(mLongClickObject, mFavDataListResultHandler);
	    				break;
	    			}
	    		}
			}
		});
		return builder.create();
	}

	private Dialog getSydetoInformationDialog() {
		final AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		b.setTitle(R.string.abstract__favoriteactivity_informationdialog_title);
		b.setMessage(R.string.abstract__favoriteactivity_informationdialog_msg);
		b.setIcon(android.R.drawable.ic_dialog_info);
		b.setPositiveButton(R.string.abstract__favoriteactivity_informationdialog_positive_btn, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
				// Both buttons set the flag, so either answer counts as having seen the dialog.
				mActivityPreferences.edit().putBoolean(PreferenceKey.SYDETO_INFORMATION_SHOWED.name(), true).commit();
				startLoginSettingsActivity();
				dialog.dismiss();
			}
		});
		b.setNegativeButton(R.string.abstract__favoriteactivity_informationdialog_negative_btn, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
				mActivityPreferences.edit().putBoolean(PreferenceKey.SYDETO_INFORMATION_SHOWED.name(), true).commit();
				dialog.dismiss();
			}
		});
		return b.create();
	}

	protected void startLoginSettingsActivity() {
		Intent i = new Intent(getActivity(), SydetoSettingsActivity.class);
		startActivity(i);
	}

	/*
	 * start email client
	 */
	protected void startRecommendActivity(final EstateDataModel estateObject) {
		// A plain-text ACTION_SEND goes through a chooser, so any app that accepts text can
		// receive it. The text ends with a fixed host followed by the estate's website link path.
		// If no app can handle it, a toast appears instead of a crash.
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		//set the type
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Schau Dir diese Immobilie auf immoportal.example an! \n" +
											"\n" +
											"www.immoportal.example" + estateObject.getWebsiteLink());

		try {
			startActivity(Intent.createChooser(emailIntent, "Immobilie empfehlen"));
		} catch(ActivityNotFoundException anfe) {
			Toast.makeText(getActivity(), "Es ist kein Emailprogramm konfiguriert.", Toast.LENGTH_SHORT).show();
		}
	}

	private void refreshFavorites() {
		mData.ensureDataLoaded();
	}

	protected void showHowToContactDialog(final EstateDataModel estateObject, final int position) {
    	// The dialog content is sized to 90% of the display width, for example 1080 px gives 972
    	// px, with wrap-content height.
    	float width = getActivity().getWindowManager().getDefaultDisplay().getWidth();

    	final Dialog d = new Dialog(getActivity(), R.style.sydeto__theme_dialog);
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final View v = inflater.inflate(R.layout.sydeto__contact_options_dialog, null);
        android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)(width * 0.9), LinearLayout.LayoutParams.WRAP_CONTENT);
        d.setContentView(v, params);

        Button callBtn = (Button)v.findViewById(R.id.sydeto__contact_options_dialog_call_btn);
        callBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String telNr = null;

				// The agent's MaPhone number is preferred, and the general phone number is used
				// otherwise. If both are null, the click does nothing and the dialog stays open.
				if (estateObject.getAgent().getMaPhone() != null) {
					telNr = estateObject.getAgent().getMaPhone();
				} else {
					telNr = estateObject.getAgent().getPhone();
				}

				if (telNr != null) {
					telNr = "tel:" + telNr;
					final Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse(telNr));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						startActivity(intent);
						d.dismiss();
						// The estate is marked as called and the call is tracked only after the
						// dialer started; if starting it throws, a toast is shown and the dialog
						// stays open.
						mData.setEstateObjectCalled(estateObject, true);
						TrackAgentCallAsyncTask.trackAgentCall(estateObject.getObjId());
					} catch (Exception ex) {
						Toast.makeText(getActivity(), "Telefon-Funktionalität auf diesem Gerät nicht aktiviert.", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

        Button requestBtn = (Button)v.findViewById(R.id.sydeto__contact_options_dialog_request_btn);
        requestBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(getActivity(), SendRequestActivity.class);
				// The send-request screen receives the same favorites data source and list
				// position that the detail screen gets.
				i.putExtra(SydetoEstateDetailsActivity.ESTATE_DATA__DATA_SOURCE, SydetoEstateDetailsActivity.ESTATE_DATA__DATA_SOURCE__FAVORITES);
				i.putExtra(SydetoEstateDetailsActivity.ESTATE_DATA__MODEL_POSITION, position);
				startActivity(i);
				d.dismiss();
			}
		});

        d.setTitle(R.string.sydeto__select_options_dialog_title);
        // Unlike the other buttons, this one is looked up on the dialog itself, which works
        // because setContentView has already attached v.
        Button cancelBtn = (Button)d.findViewById(R.id.sydeto__contact_options_dialog_cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				d.dismiss();
			}
		});
        d.show();
    }

	private void startDetailActivtiy(final int position) {
		Intent i = new Intent(getActivity(), SydetoEstateDetailsActivity.class);
		i.putExtra(SydetoEstateDetailsActivity.ESTATE_DATA__MODEL_POSITION, position);
		i.putExtra(SydetoEstateDetailsActivity.ESTATE_DATA__DATA_SOURCE, SydetoEstateDetailsActivity.ESTATE_DATA__DATA_SOURCE__FAVORITES);
		startActivity(i);

	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		// Clearing first ensures the menu holds only this fragment's items.
		menu.clear();
		inflater.inflate(R.menu.sydeto__favourites_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = true;
		if (item.getItemId() == R.id.sydeto__favourites_menu_send) {
			// With an empty list, the send entry does nothing but is still reported as handled.
			if (mAdapter.getCount() > 0) {
				final long[] ids = new long[mAdapter.getCount()];
				for(int count = 0; count < (mAdapter.getCount()); ++count) {
					ids[count] = mAdapter.getItem(count).getObjId();
				}

				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				//set the type
				emailIntent.setType("text/plain");

				// The IDs are joined with commas, for example 12, 34 and 56 become "12,34,56", and
				// the result is appended to a fixed listing link as the ids query value.
				StringBuilder commaSeparatedIds = new StringBuilder();
				for (int i=0;i<ids.length;i++) {
					if (i > 0) {
						commaSeparatedIds.append(",");
					}
					commaSeparatedIds.append(String.valueOf(ids[i]));
				}

				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Meine immoportal.example Merkliste: \n" +
										"\n" +
										"www.immoportal.example/immoliste.htm?ids=" + commaSeparatedIds);

				try {
					startActivity(Intent.createChooser(emailIntent, "Immobilie empfehlen"));
				} catch(ActivityNotFoundException anfe) {
					Toast.makeText(getActivity(), "Es ist kein Emailprogramm konfiguriert.", Toast.LENGTH_SHORT).show();
				}
			}
		} else if (item.getItemId() == R.id.sydeto__favourites_menu_delete_all) {
				// Each item is removed through the same data list call and handler used by the
				// long-click delete.
				for(int i = 0; i < mAdapter.getCount(); ++i) {
					mData.removeItem(mAdapter.getItem(i), mFavDataListResultHandler);
				}
		} else if (item.getItemId() == R.id.sydeto__favourites_menu_settings) {
			startLoginSettingsActivity();
		} else {
			// Returning false lets the activity or other fragments handle menu items not listed
			// here.
			handled = false;
		}

		return handled;
	}

	private SharedPreferences mActivityPreferences;
	private ListView mListView;
	private View mListViewLoading, mListViewEmpty, mListViewNoConnection;
	private SydetoFavoritesListAdapter mAdapter;
	private SydetoFavoritesDataList mData;
	private EstateDataModel mLongClickObject;
	private AbstractEstateListAdapter.DisplayMode mMode;
	private SydetoFavoritesFragmentObserver mFavoritesFragementObserver;
	private RadioGroup mModeSwitch;
	/**
	 * onChanged and onInvalidated clear the connection problem flag, and onConnectionProblem sets
	 * it; each callback then recomputes which view is visible.
	 */
	private SydetoRemoteDataCollection.SydetoRemoteDataCollectionObserver mObserver = new SydetoRemoteDataCollection.SydetoRemoteDataCollectionObserver() {

		@Override
		public void onChanged() {
			mConnectionProblem = false;
			updateListContent();
		}

		@Override
		public void onInvalidated() {
			mListView.invalidate();
			mConnectionProblem = false;
			updateListContent();
		}

		@Override
		public void onConnectionProblem() {
			// The dialog is only shown while the fragment is attached, but the flag and the view
			// state are updated either way.
			if (!isDetached()) {
				showDialog(DialogKey.CONNECTION_PROBLEM_DIALOG);
			}
			mConnectionProblem = true;
			updateListContent();
		}
	};

	/**
	 * When set, this flag takes precedence over every other state in updateListContent.
	 */
	private boolean mConnectionProblem = false;

	/**
	 * Hides all four views and then shows exactly one of them. A connection problem shows the
	 * no-connection view. An empty adapter shows the loading view while data is loading, and the
	 * empty view otherwise. Any other case shows the list. For example, with no problem, zero
	 * items and loading finished, only the empty view is visible.
	 */
	private void updateListContent() {

		mListView.setVisibility(View.GONE);
		mListViewEmpty.setVisibility(View.GONE);
		mListViewLoading.setVisibility(View.GONE);
		mListViewNoConnection.setVisibility(View.GONE);

		if (mConnectionProblem) {
			mListViewNoConnection.setVisibility(View.VISIBLE);
		}
		else if (mAdapter.isEmpty() && mData.isLoading()) {
			mListViewLoading.setVisibility(View.VISIBLE);
		}
		else if (mAdapter.isEmpty()) {
			mListViewEmpty.setVisibility(View.VISIBLE);
		}
		else {
			mListView.setVisibility(View.VISIBLE);
			mListView.invalidate();
			mListView.invalidateViews();
		}
	}

	private enum PreferenceKey {
		/**
		 * name() of this constant is the key stored in the fragment preferences.
		 */
		SYDETO_INFORMATION_SHOWED };

	/**
	 * toString() of each key doubles as the dialog fragment's tag.
	 */
	private enum DialogKey {
		LOGIN_NEEDED_DIALOG,
		LONG_CLICK_OPTIONS_DIALOG,
		SYDETO_INFORMATION,
		CONNECTION_PROBLEM_DIALOG
	}

	/**
	 * Created at field initialisation, so the handler is bound to the Looper of the thread that
	 * constructs the fragment.
	 */
	private SydetoFavoriteDataListResultHandler mFavDataListResultHandler = new SydetoFavoriteDataListResultHandler();

	// Shows the connection problem dialog when a change to the favorites could not be sent
	public class SydetoFavoriteDataListResultHandler extends Handler {

		@Override
        public void handleMessage(Message msg) {
		    try {

			    // msg.what is taken as a MessageType ordinal; an out-of-range value throws, and
			    // the catch below logs it instead.
			    SydetoFavoritesDataList.MessageType msgType = SydetoFavoritesDataList.MessageType.values()[msg.what];


			    switch (msgType) {
					case CONNECTION_PROBLEM: {

						// This avoids showing a dialog through the child fragment manager after
						// the fragment has been detached.
						if (!isDetached()) {
							showDialog(DialogKey.CONNECTION_PROBLEM_DIALOG);
						}
						break;
					}
					default:{
						break;
					}
				}
			} catch (final Exception ex) {
				Log.e(this, ex);
			}
        }
	}

	/**
	 * Adds no members of its own; hosts implement it to provide the drawer callbacks used by this
	 * fragment.
	 */
	public interface SydetoFavoritesFragmentObserver extends SydetoAppDrawerInterface { }
}
