/*
 * Shows the signed-in user's own search and offer adverts in two lists, each fed by a singleton
 * remote data list that the fragment observes. Observers and the login preference listener are
 * registered in onActivityCreated and removed in onDestroy, and onStart triggers loading only when
 * the login flag is set. Each data callback rebuilds its list's views and then updates two shared
 * counters: one decides whether the empty-list image is shown, the other hides the wait indicator
 * once both lists have answered. Tapping the create tiles opens the editor activities, or shows
 * the information dialog when logged out.
 */
package at.sydeto.android.inserieren.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import at.sydeto.android.R;
import at.sydeto.android.inserieren.SydetoBieteInseratActivity;
import at.sydeto.android.inserieren.SydetoSucheInseratActivity;
import at.sydeto.android.inserieren.model.SydetoBieteInserierenDataList;
import at.sydeto.android.inserieren.model.SydetoSucheInserierenDataList;
import at.sydeto.android.inserieren.view.SydetoInserierenListItem;
import at.sydeto.android.mainscreen.SydetoAppDrawerInterface;
import at.sydeto.android.model.AdvertisementDataModel;
import at.sydeto.android.model.SydetoRemoteDataCollection;
import at.sydeto.android.settings.SydetoSettingsActivity;
import at.sydeto.android.util.ContentBoxTools;
import at.sydeto.android.util.Log;
import at.sydeto.android.util.fragments.SydetoDialogFragment;
import at.sydeto.android.view.AbstractContentBoxItem;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.zalroto.oewa.OEWAWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pepper.android.app.Fragment;
import pepper.android.widget.ErrorDialog;

public class SydetoInserierenFragment extends Fragment {

	/**
	 * Adds no methods of its own; the fragment only calls openDrawer on it when the drawer
	 * container is tapped.
	 */
	public interface SydetoInserierenFragmentObserver extends SydetoAppDrawerInterface {
	}

	private LinearLayout vDrawerLayout;
	private RelativeLayout mNewBieteInserateView;
	private RelativeLayout mNewSucheInserateView;
	private RelativeLayout mInserierenHint;
	private LinearLayout mBieteInserateConatiner;
	private LinearLayout mBieteInserateList;
	private LinearLayout mSucheInserateConatiner;
	private LinearLayout mSucheInserateList;
	private ImageView mEmptyListImageView;
	private LinearLayout vWaitForResults;

	private SydetoInserierenFragmentObserver mInserierenFragmentObserver;
	private SydetoSucheInserierenDataList mSearchData;
	private SydetoBieteInserierenDataList mOfferData;
	private ErrorDialog mNoConnectionErrorDialog;

	private pepper.android.content.SharedPreferences mActivityPreferences;
	private pepper.android.content.SharedPreferences mGeneralPreferences;

	/**
	 * Running balance for the empty-list image: each empty result adds one and each non-empty
	 * result subtracts one. The image is visible only while the balance is above zero. onStart
	 * resets it to 0.
	 */
	private int mEmptyListImageViewVisibleCnt = 0;
	/**
	 * Counts data callbacks from both lists. It is reset in onActivityCreated, not in onStart.
	 */
	private int mResultCnt = 0;

	/**
	 * Kept in step with the settings preference by mLoginPreferenceListener and re-read in
	 * onStart.
	 */
	private boolean mLoggedIn = false;

	private enum DialogType {
		CONNECTION_PROBLEM, ADVERT_INFORMATION
	}

	private enum PreferenceKey {
		SYDETO_INFORMATION_SHOWED
	}

	private SydetoRemoteDataCollection.SydetoRemoteDataCollectionObserver mSearchObserver = new SydetoRemoteDataCollection.SydetoRemoteDataCollectionObserver() {

		@Override
		public void onChanged() {
			// Rebuilds the whole search list from the current items on every change. An empty
			// result clears the list and hides its container instead of adding views.
			List<AbstractContentBoxItem> views = generateViews(SydetoSucheInserierenDataList.instance().getItems(),
					SydetoInserierenListItem.Type.SEARCH);

			if (views.size() > 0) {
				setImageViewVisible(false);

				ContentBoxTools.addItemsToContainer(getActivity(), mSucheInserateList, views);
				mSucheInserateConatiner.setVisibility(View.VISIBLE);
			} else {
				setImageViewVisible(true);

				mSucheInserateConatiner.setVisibility(View.GONE);
				mSucheInserateList.removeAllViews();
			}

			// Runs on both branches, so an empty answer also counts towards hiding the wait
			// indicator.
			setResult();
		}

		@Override
		public void onInvalidated() {
		}

		@Override
		public void onConnectionProblem() {
			showNoConnectionDialog();
		}
	};

	private SydetoRemoteDataCollection.SydetoRemoteDataCollectionObserver mOfferObserver = new SydetoRemoteDataCollection.SydetoRemoteDataCollectionObserver() {

		@Override
		public void onChanged() {
			// Mirrors mSearchObserver for the offer list, with the OFFER item type.
			List<AbstractContentBoxItem> views = generateViews(SydetoBieteInserierenDataList.instance().getItems(),
					SydetoInserierenListItem.Type.OFFER);

			if (views.size() > 0) {
				setImageViewVisible(false);

				ContentBoxTools.addItemsToContainer(getActivity(), mBieteInserateList, views);
				mBieteInserateConatiner.setVisibility(View.VISIBLE);
			} else {
				setImageViewVisible(true);

				mBieteInserateConatiner.setVisibility(View.GONE);
				mBieteInserateList.removeAllViews();
			}

			setResult();
		};

		@Override
		public void onInvalidated() {
		};

		@Override
		public void onConnectionProblem() {
			showNoConnectionDialog();
		}

	};

	/**
	 * Maps each advert to one list item in input order. A null status counts as inactive, and a
	 * null Laufzeit counts as unpaid.
	 */
	private List<AbstractContentBoxItem> generateViews(List<AdvertisementDataModel> items,
			SydetoInserierenListItem.Type type) {
		ArrayList<AbstractContentBoxItem> result = new ArrayList<AbstractContentBoxItem>();

		for (AdvertisementDataModel item : items) {

			String title = item.getName();

			Date date = item.getLaufzeitbis();

			boolean active;
			if (item.getObjectStatus() != null) {
				active = item.getObjectStatus() == AdvertisementDataModel.ObjectStatus.OK;
			} else {
				active = false;
			}

			boolean paid;
			// Strictly greater: a Laufzeit of exactly 10 gives paid = false, and 11 gives true.
			if (item.getLaufzeit() != null && item.getLaufzeit() > 10f) {
				paid = true;
			} else {
				paid = false;
			}
			// indexOf returns the position of the first equal element, so two equal adverts would
			// get the same index.
			result.add(new SydetoInserierenListItem(getActivity(), title, date, active, type, paid, items.indexOf(item)));
		}

		return result;
	}

	/**
	 * Reacts only to the logged-in key and ignores every other preference change.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener mLoginPreferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			String loginPrefKey = getString(R.string.abstract__logged_in_key);

			if (key.equals(loginPrefKey)) {
				mLoggedIn = sharedPreferences.getBoolean(loginPrefKey, false);
			}
		}
	};

	public static SydetoInserierenFragment newInstance() {
		SydetoInserierenFragment fragment = new SydetoInserierenFragment();

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.sydeto__inserieren_fragment, container, false);

		findViews(rootView);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mActivityPreferences = pepper.android.content.SharedPreferences.getApplicationPreferences(getActivity());
		mNoConnectionErrorDialog = ErrorDialog.newDialog(getActivity(), R.string.abstract__con_problem_title,
				R.string.abstract__con_problem_msg);

		// Read from the application preferences, which is where the dialog buttons store the flag.
		boolean infoDialogShowed = mActivityPreferences
				.getBoolean(PreferenceKey.SYDETO_INFORMATION_SHOWED.name(), false);

		mGeneralPreferences = pepper.android.content.SharedPreferences.getContextPreferences(getActivity().getApplicationContext(),
				getString(R.string.abstract__sett_key), Context.MODE_PRIVATE);
		// Registered before the flag is read on the next line, so changes made later, for example
		// in the settings screen, update mLoggedIn.
		mGeneralPreferences.registerOnSharedPreferenceChangeListener(mLoginPreferenceListener);

		mLoggedIn = mGeneralPreferences.getBoolean(getString(R.string.abstract__logged_in_key), false);

		// Show the information dialog once to users who are not logged in
		if (!(infoDialogShowed || mLoggedIn)) {
			showDialog(DialogType.ADVERT_INFORMATION);
		}

		mResultCnt = 0;

		// Setup Searching Inserate list
		mSearchData = SydetoSucheInserierenDataList.instance();
		// Registration happens once per activity creation. Data is only requested later in
		// onStart.
		mSearchData.registerDataSetObserver(mSearchObserver);

		// Setup Biete Inserate List
		mOfferData = SydetoBieteInserierenDataList.instance();
		mOfferData.registerDataSetObserver(mOfferObserver);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Logged in: the balance drops to -1 below. Two empty answers then give 0 and 1, so the
		// image appears. One non-empty and one empty answer give -2 and -1, so it stays hidden.
		mEmptyListImageViewVisibleCnt = 0;

		mLoggedIn = mGeneralPreferences.getBoolean(getString(R.string.abstract__logged_in_key), false);

		// The wait indicator becomes visible here. With mResultCnt already at 2 or more from an
		// earlier start, the next callback hides it again straight away.
		if (mLoggedIn) {
			vWaitForResults.setVisibility(View.VISIBLE);

			setImageViewVisible(false);

			mSearchData.ensureDataLoaded();
			mOfferData.ensureDataLoaded();
		} else {
			vWaitForResults.setVisibility(View.GONE);

			setImageViewVisible(true);

			// Logged out: no data is requested, so neither observer fires and the counter stays at
			// 1, keeping the image visible.
			mSucheInserateConatiner.setVisibility(View.GONE);
			mBieteInserateConatiner.setVisibility(View.GONE);
		}
		GoogleAnalyticsTracker.getInstance().trackPageView("/offers");
		OEWAWrapper.instance().trackPage(getActivity().getString(R.string.oewa__main_categories));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		mSearchData.unregisterDataSetObserver(mSearchObserver);
		mOfferData.unregisterDataSetObserver(mOfferObserver);
		mGeneralPreferences.unregisterOnSharedPreferenceChangeListener(mLoginPreferenceListener);

		// Delete Cached Images.
		File[] chachedFiles = getActivity().getCacheDir().listFiles();
		for (File file : chachedFiles) {
			try {
				file.delete();

				Log.v(this, "Deleting cached Image: " + file.toString());
			} catch (Exception e) {
				Log.e(this, e);
			}
		}
	}

	public void onInserierenHintClicked(View v) {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.abstract__inserieren_hint_url)));

		startActivity(i);
	}

	public void onBieteInseratClicked(View v) {
		// Uses the cached flag rather than re-reading preferences, relying on the listener to keep
		// it current.
		if (mLoggedIn) {
			Intent i = new Intent(getActivity(), SydetoBieteInseratActivity.class);

			startActivity(i);
		} else
			showDialog(DialogType.ADVERT_INFORMATION);
	}

	public void onSucheInseratClicked(View v) {
		if (mLoggedIn) {
			Intent i = new Intent(getActivity(), SydetoSucheInseratActivity.class);

			startActivity(i);
		} else
			showDialog(DialogType.ADVERT_INFORMATION);
	}

	public void setInserierenFragmentObserver(SydetoInserierenFragmentObserver observer) {
		mInserierenFragmentObserver = observer;
	}

	/*
	 * Dialog helper
	 */

	/**
	 * Shows the dialog of the given type inside a dialog fragment.
	 * 
	 * @param dialogType
	 */
	private void showDialog(DialogType dialogType) {
		// The dialog is wrapped in a SydetoDialogFragment and shown through the child fragment
		// manager, with the enum name used as the tag.
		SydetoDialogFragment fragment = SydetoDialogFragment.newInstance();
		Dialog dialog = null;
		switch (dialogType) {
		case CONNECTION_PROBLEM:
			dialog = mNoConnectionErrorDialog;
			break;
		case ADVERT_INFORMATION:
			// A new AlertDialog is built on each call, while the connection dialog is a single
			// instance created in onActivityCreated.
			dialog = getSydetoInformationDialog();
			break;
		default:
			break;
		}

		fragment.setDialog(dialog);

		fragment.show(getChildFragmentManager(), dialogType.toString());
	}

	private Dialog getSydetoInformationDialog() {
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());

		b.setTitle(R.string.abstract__inserieren_informationdialog_title);
		b.setMessage(R.string.abstract__inserieren_informationdialog_msg);
		b.setIcon(android.R.drawable.ic_dialog_info);

		b.setPositiveButton(R.string.abstract__inserieren_informationdialog_positive_btn,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Both buttons store the shown flag, so the automatic display in
						// onActivityCreated stops after any button press. Only this button opens
						// the settings screen.
						mActivityPreferences.edit().putBoolean(PreferenceKey.SYDETO_INFORMATION_SHOWED.name(), true)
								.commit();
						startLoginSettingsActivity();

						dialog.dismiss();
					}
				});

		b.setNegativeButton(R.string.abstract__inserieren_informationdialog_negative_btn,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mActivityPreferences.edit().putBoolean(PreferenceKey.SYDETO_INFORMATION_SHOWED.name(), true)
								.commit();

						dialog.dismiss();
					}
				});

		return (b.create());
	}

	protected void startLoginSettingsActivity() {
		Intent i = new Intent(getActivity(), SydetoSettingsActivity.class);

		startActivity(i);
	}

	/*
	 * Private Member
	 */

	private void findViews(View rootView) {
		// Every view lookup must run before onActivityCreated and onStart, which use these fields
		// without null checks.
		vDrawerLayout = (LinearLayout) rootView.findViewById(R.id.sydeto__inserierenfragment__drawercontainer);
		vDrawerLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The observer is optional and set from outside. Without one, taps on the drawer
				// container do nothing.
				if (mInserierenFragmentObserver != null) {
					mInserierenFragmentObserver.openDrawer();
				}
			}
		});

		mNewBieteInserateView = (RelativeLayout) rootView.findViewById(R.id.sydeto_inserieren_biete_layout);
		mNewSucheInserateView = (RelativeLayout) rootView.findViewById(R.id.sydeto_inserieren_suche_layout);
		mNewBieteInserateView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBieteInseratClicked(v);
			}
		});
		mNewSucheInserateView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onSucheInseratClicked(v);
			}
		});

		mBieteInserateConatiner = (LinearLayout) rootView
				.findViewById(R.id.sydeto__sinserieren_biete_inserate_container);
		mBieteInserateList = (LinearLayout) rootView.findViewById(R.id.sydeto__sinserieren_biete_inserate_list);

		mSucheInserateConatiner = (LinearLayout) rootView
				.findViewById(R.id.sydeto__sinserieren_suche_inserate_container);
		mSucheInserateList = (LinearLayout) rootView.findViewById(R.id.sydeto__sinserieren_suche_inserate_list);

		mInserierenHint = (RelativeLayout) rootView.findViewById(R.id.sydeto_inserieren_hint_layout);
		mInserierenHint.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onInserierenHintClicked(v);
			}
		});

		mEmptyListImageView = (ImageView) rootView.findViewById(R.id.sydeto__inserieren_listview_empty);

		vWaitForResults = (LinearLayout) rootView.findViewById(R.id.sydeto__inserieren_wait_for_results);
	}

	private void setImageViewVisible(boolean value) {
		if (value) {
			mEmptyListImageViewVisibleCnt++;
		} else {
			mEmptyListImageViewVisibleCnt--;
		}

		// Decrements can take the balance below zero, and it is reset only in onStart.
		if (mEmptyListImageViewVisibleCnt > 0) {
			mEmptyListImageView.setVisibility(View.VISIBLE);
		} else {
			mEmptyListImageView.setVisibility(View.GONE);
		}
	}

	private void setResult() {
		mResultCnt++;

		// The first callback (count 1) keeps the indicator visible and the second (count 2) hides
		// it, so it waits for one answer from each list. Every later callback also hides it.
		if (mResultCnt < 2) {
			vWaitForResults.setVisibility(View.VISIBLE);
		} else {
			vWaitForResults.setVisibility(View.GONE);
		}
	}

	/**
	 * Displays the no-connection dialog if the fragment is not detached and
	 * the dialog is not already showing.
	 * 
	 * @see ErrorDialog#isShowing()
	 */
	protected void showNoConnectionDialog() {
		// Called by both data observers directly rather than through showDialog, so the shared
		// ErrorDialog instance is shown without a fragment wrapper.
		if (!isDetached() && !mNoConnectionErrorDialog.isShowing()) {
			mNoConnectionErrorDialog.show();
		}
	}
}
