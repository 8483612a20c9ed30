/*
 * Hosts the main screen: a drawer layout with a menu-list fragment in its left pane and a content
 * frame that shows one fragment at a time (search results, favorites, advert insertion or a web
 * page), with a search-settings form that can be laid over it. Menu clicks, the launching intent
 * and later intents all lead to showContentFragment, which adds or reveals the target fragment and
 * hides the previous one. It records the result in fCurrentlyShownFragment and
 * mCurrentlyUsedFragmentTag. The tag survives recreation through the saved-state bundle, and
 * onResumeFragments sets this activity again as observer of each restored fragment. Each resume
 * also checks Google Play services and starts GCM registration while no token is stored.
 */
package at.sydeto.android.mainscreen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import at.sydeto.android.R;
import at.sydeto.android.analytics.SydetoGASessionManager;
import at.sydeto.android.estatesearch.fragments.SydetoSearchResultMasterFragment;
import at.sydeto.android.estatesearch.fragments.SydetoSearchSettingsFragment;
import at.sydeto.android.estatesearch.model.SydetoEstateDataList;
import at.sydeto.android.favorites.SydetoFavoritesFragment;
import at.sydeto.android.gcm.SydetoGCMRegistrationService;
import at.sydeto.android.inserieren.fragments.SydetoInserierenFragment;
import at.sydeto.android.mainscreen.fragments.SydetoMenuListFragment;
import at.sydeto.android.mainscreen.view.SydetoMainListItem;
import at.sydeto.android.settings.SydetoSettingsActivity;
import at.sydeto.android.util.Log;
import at.sydeto.android.util.fragments.SydetoDialogFragment;
import at.sydeto.android.util.fragments.SydetoWebViewFragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.zalroto.oewa.OEWAWrapper;

import java.util.List;

import pepper.android.app.Fragment;
import pepper.android.app.FragmentActivity;
import pepper.android.content.SharedPreferences;
import pepper.android.os.BundleWrapper;
import pepper.hockeyapp.HockeyAppUtil;

public class SydetoAppDrawerActivity extends FragmentActivity implements DrawerLayout.DrawerListener, SydetoMenuListFragment.SydetoMenuListFragmentObserver, SydetoSearchResultMasterFragment.SydetoSearchResultMasterFragmentObserver, SydetoSearchSettingsFragment.SydetoSearchSettingsFragmentObserver, SydetoFavoritesFragment.SydetoFavoritesFragmentObserver, SydetoInserierenFragment.SydetoInserierenFragmentObserver, SydetoWebViewFragment.SydetoWebViewFragmentObserver {

	/**
	 * Read in onStart with a default of true, so when the key is absent, a fresh start whose
	 * intent was not handled opens the search-settings form.
	 */
	public static final String WAS_NEVER_STARTED_PREF_KEY = "was_never_started";

	/**
	 * Request code given to the Play services error dialog; onActivityResult matches it and
	 * finishes the activity unless the result is RESULT_OK.
	 */
	public static final int REQUEST_CODE__GOOGLEPLAYSERVICES = 1000;

	/**
	 * Tags under which content fragments are registered; the get...Fragment helpers look fragments
	 * up by these tags, so existing instances are reused instead of being added twice.
	 */
	private static final String SEARCHRESULT_MASTER_FRAGMENT__FRAGMENT_TAG = "searchresult_master_fragment";
	private static final String SEARCH_SETTINGS_FRAGMENT__FRAGMENT_TAG = "search_settings_fragment";
	private static final String FAVORITES_FRAGMENT__FRAGMENT_TAG = "favorites_fragment_tag";
	private static final String ADVERT_FRAGMENT__FRAGMENT_TAG = "advert_fragment_tag";
	private static final String WEBVIEW_FRAGMENT__FRAGMENT_TAG = "webview_fragment_tag";
	
	/**
	 * Bundle key that carries the tag of the visible content fragment across recreation.
	 */
	private static final String SAVE_STATE_KEY__CURRENT_FRAGMENT__STRING = "SAVE_STATE_KEY__CURRENT_FRAGMENT__STRING";
	/**
	 * Fallback for both the stored and the installed version code.
	 */
	private static final Integer DEFAULT_VERSION = 0;
	
	/**
	 * Declared in the layout and bound in onCreate, which also sets its observer;
	 * onResumeFragments skips it for that reason.
	 */
	private SydetoMenuListFragment fMenuListFragment;
	
	/**
	 * Content fragment currently shown; showContentFragment hides it when switching, and
	 * onPrepareOptionsMenu calls into it directly.
	 */
	private Fragment fCurrentlyShownFragment;
	private String mCurrentlyUsedFragmentTag;
	
	private SharedPreferences mPreferences;
	
	/** Set on a fresh creation until onStart has handled the launching intent. */
	private boolean mLaunchIntentPending;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sydeto__app_drawer);
		
		// Paired with the decrement in onDestroy, so the session manager counts live instances of
		// this activity.
		SydetoGASessionManager.getInstance().incrementActivityCount();
		
		// init shared_preferences
		mPreferences = SharedPreferences.getApplicationPreferences(this);
		
		// Bound before any switching, because showContentFragment and openDrawer both use the
		// drawer.
		vDrawerLayout = (DrawerLayout)findViewById(R.id.sydeto__app_drawer_layout);
		vDrawerLayout.setDrawerListener(this);
		
		// The menu fragment comes from the layout, so it exists right after setContentView and is
		// found by container id rather than added.
		fMenuListFragment = (SydetoMenuListFragment)getSupportFragmentManager().findFragmentById(R.id.sydeto_app_drawer_left_drawer);
		fMenuListFragment.setSydetoMenuListFragmentObserver(this);
		
		// On recreation the fragment manager has already restored the added fragments, so only the
		// reference to the visible one is recovered by its saved tag, with the search-results tag
		// as the default.
		if( savedInstanceState != null ) {
			mCurrentlyUsedFragmentTag = new BundleWrapper(savedInstanceState).getString(SAVE_STATE_KEY__CURRENT_FRAGMENT__STRING, SEARCHRESULT_MASTER_FRAGMENT__FRAGMENT_TAG);
			fCurrentlyShownFragment = (Fragment) getSupportFragmentManager().findFragmentByTag(mCurrentlyUsedFragmentTag);
		} else {
			// On a fresh start, search results become the content, the drawer opens for
			// navigation, the start count rises, and handling of the launching intent waits for
			// onStart.
			SydetoSearchResultMasterFragment masterFragment = getSearchResultMasterFragment();
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.sydeto__app_drawer_content_frame, masterFragment, SEARCHRESULT_MASTER_FRAGMENT__FRAGMENT_TAG);
			ft.commit();
			fCurrentlyShownFragment = masterFragment;
			mCurrentlyUsedFragmentTag = SEARCHRESULT_MASTER_FRAGMENT__FRAGMENT_TAG;
			openDrawer();
			
			handleStartCount();
			// Set only on a fresh creation, so a recreated activity does not process the intent it
			// was first launched with a second time.
			mLaunchIntentPending = true;
		}
		
		// Runs on every creation, recreations included.
		handleVersionNumber();
		
		Button settingsButton = (Button) findViewById(R.id.sydeto__main_header_settings_button);
		settingsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showSettings();
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		boolean was_never_started = mPreferences.getBoolean(WAS_NEVER_STARTED_PREF_KEY, true);
		
		// The launching intent is handled once, at the first onStart after a fresh creation; later
		// intents arrive in onNewIntent. Search settings open only on a first start without a
		// handled intent.
		if( mLaunchIntentPending ) {
			mLaunchIntentPending = false;
			boolean actionFromIntent = processIntent(getIntent());
			if( !actionFromIntent ) {
				if( was_never_started ){
					showSearchSettings();
				}
			}
		}
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		// reinit fragment callback events
		List<android.support.v4.app.Fragment> fragments = getSupportFragmentManager().getFragments();
		if( fragments != null ) {
			for( android.support.v4.app.Fragment existingFragment : fragments ) {
				if( existingFragment != fMenuListFragment ) {
					if( existingFragment instanceof SydetoSearchResultMasterFragment ) {
						((SydetoSearchResultMasterFragment) existingFragment).setSearchResultMasterFragmentObserver(this);
					} else if( existingFragment instanceof SydetoSearchSettingsFragment ) {
						((SydetoSearchSettingsFragment) existingFragment).setSearchSettingsObserver(this);
					} else if( existingFragment instanceof SydetoInserierenFragment ) {
						((SydetoInserierenFragment) existingFragment).setInserierenFragmentObserver(this);
					} else if( existingFragment instanceof SydetoFavoritesFragment ) {
						((SydetoFavoritesFragment) existingFragment).setFavoritesFragmentObserver(this);
					} else if (existingFragment instanceof SydetoWebViewFragment) {
						((SydetoWebViewFragment) existingFragment).setWebViewFragmentObserver(this);
					}
				}	
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		HockeyAppUtil.execute(this);
		
		/* gcm check -- BEGIN */
		int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
		// Errors the user can fix show the library's recovery dialog; cancelling it, or a non-OK
		// result in onActivityResult, finishes the activity. Errors that cannot be fixed are
		// passed over.
		if( errorCode != ConnectionResult.SUCCESS ) {
			if( GooglePlayServicesUtil.isUserRecoverableError(errorCode) ) {
				Dialog recoverDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, this, REQUEST_CODE__GOOGLEPLAYSERVICES, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						Log.e(this, "could not recover google play services");
						finish();
					}
				});
				recoverDialog.show();
			}
		} else {
			// With Play services available, the registration service starts only while no token is
			// stored, so later resumes don't start it again once a token exists.
			if( SydetoGCMRegistrationService.getRegistrationToken(this) == null ) {
				Intent intent = new Intent(this, SydetoGCMRegistrationService.class);
				startService(intent);
			}
		}
		/* gcm check -- END */
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		SydetoGASessionManager.getInstance().decrementActivityCount();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// onCreate reads this key back to find the visible fragment after recreation.
		outState.putString(SAVE_STATE_KEY__CURRENT_FRAGMENT__STRING, mCurrentlyUsedFragmentTag);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		Log.v(this, "got new intent: " + intent);
		// The return value is ignored: a new intent never opens search settings.
		processIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch( requestCode ) {
		case REQUEST_CODE__GOOGLEPLAYSERVICES: {
			if( resultCode != RESULT_OK ) {
				Log.e(this, "could not recover google play services");
				finish();
			}
			break;
		}
		default: {
		}
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// A content fragment with its own options menu fills the menu itself; otherwise the menu
		// is cleared and the estate menu with its settings entry is inflated. Returning true makes
		// the menu show in both cases.
		if( fCurrentlyShownFragment.hasOptionsMenu() ) {
			fCurrentlyShownFragment.onCreateOptionsMenu(menu, getMenuInflater());
		} else {
			menu.clear();
			// use menu inflater to inflate settings menu
			getMenuInflater().inflate(R.menu.sydeto__estate_menu, menu);
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if( item.getItemId() == R.id.sydeto__estate_menu_settings ) {
			// open settings
			Intent settingsIntent = new Intent(this, SydetoSettingsActivity.class);
			startActivity(settingsIntent);
			return true;
		}
		
		return false;
	}

	@Override
	public void onMenuItemClicked(SydetoMainListItem item, SydetoMenuListFragment.SydetoMenuListPosition pos) {
		Fragment fragment;
        String fragmentTag;
		// Search, favorites and advert map to their own reusable fragments. Every other position
		// counts as a web item: it goes to the one shared web view fragment and is tracked as a
		// web page view.
		switch( pos ) {
		case POSITION_SEARCH: {
			fragment = getSearchResultMasterFragment();
            fragmentTag = SEARCHRESULT_MASTER_FRAGMENT__FRAGMENT_TAG;
			break;
		}
		case POSITION_FAVORITES: {
			fragment = getFavoritesFragment();
            fragmentTag = FAVORITES_FRAGMENT__FRAGMENT_TAG;
			break;
		}
		case POSITION_INSERIEREN: {
			fragment = getInserierenFragment();
			fragmentTag = ADVERT_FRAGMENT__FRAGMENT_TAG;
			break;
		}
		default: {
            fragment = getWebViewFragmentForItem(item);
            fragmentTag = WEBVIEW_FRAGMENT__FRAGMENT_TAG;

            // log web layer sections (oewa)
            OEWAWrapper.instance().trackPage(getString(R.string.oewa__web_guides));
		}
		}
		
		// Retained, so the instance and its state outlive configuration changes.
		fragment.setRetainInstance(true);
        showContentFragment(fragment, fragmentTag);
	}
	
	// [sydeto_page_intent]dmidwohnnet://realestate?action=show&ids=e2072,e8416,e4616[/sydeto_page_intent]
	private boolean processIntent(Intent intent) {
		boolean handled = true;
		
		Uri dataUri = intent.getData();
		// Both host and path are checked because, depending on how the link is written,
		// "realestate" parses either as the host or as the path "/realestate".
		if( dataUri != null && dataUri.getScheme() != null && dataUri.getScheme().equals("dmidwohnnet") && ("/realestate".equals(dataUri.getPath()) || "realestate".equals(dataUri.getHost())) ) {
			String idList = dataUri.getQueryParameter("ids");
			if( idList != null ) {
				String[] ids = idList.split(",");
				if( "show".equals(dataUri.getQueryParameter("action")) ) {
					SydetoEstateDataList.instance().updateEstateIdList(ids);
					showContentFragment(getSearchResultMasterFragment(), SEARCHRESULT_MASTER_FRAGMENT__FRAGMENT_TAG);
				}
			}		
		} else if( intent.hasExtra(IntentKeys.NOTIFICATION_INTENT.name()) && intent.getBooleanExtra(IntentKeys.NOTIFICATION_INTENT.name(), false) ){
			SydetoSearchResultMasterFragment fragment = getSearchResultMasterFragment();
			fragment.handleStartFromNotification();
			showContentFragment(fragment, SEARCHRESULT_MASTER_FRAGMENT__FRAGMENT_TAG);
		} else {
			// Reached for ordinary launches too, so the dialog appears only when the NO_ACCOUNT
			// extra is present.
			if( intent.hasExtra(IntentKeys.NO_ACCOUNT.name()) ) {
				// show notification no account
				SydetoDialogFragment dialogFragment = SydetoDialogFragment.newInstance();
				dialogFragment.setDialog(getNoGoogleAccountDialog());
				dialogFragment.show(getSupportFragmentManager(), IntentKeys.NO_ACCOUNT.name());
			}
			handled = false;
		}
		
		return handled;
	}
	
	/**
	 * Reads the previously stored version code, then overwrites it with the installed one; if the
	 * package lookup fails, 0 is stored.
	 */
	private void handleVersionNumber(){
		// read last stored version from preferences
		Integer lastVersion = mPreferences.getInt(getString(R.string.abstract__last_version_number), DEFAULT_VERSION);
		
		//updating current version
		Integer curVersion = DEFAULT_VERSION;
		try {
			curVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch(PackageManager.NameNotFoundException e) {
        	Log.e(this, e);
        }
		
		Float lastVer = (float) lastVersion;
		Float curVer = (float) curVersion;
		
		
		//updating shared preferences with the current version
		SharedPreferences.Editor edit = mPreferences.edit();
		edit.putInt(getString(R.string.abstract__last_version_number), curVersion);
		edit.commit();
		
		if(curVer > lastVer) {
		}
	}
	
	/**
	 * Counts fresh creations in preferences. The rating dialog appears only when the stored count
	 * is exactly 2 before incrementing, which is the third fresh start. Example: a stored 0 shows
	 * no dialog and saves 1; a stored 2 shows the dialog and saves 3.
	 */
	private void handleStartCount() {
		Integer startCount = mPreferences.getInt(getString(R.string.abstract__startcount), 0);
		
		if(startCount == 2){
			// general rating dialog
			SydetoDialogFragment dialogFragment = SydetoDialogFragment.newInstance();
			dialogFragment.setDialog(getAppRateDialog());
			dialogFragment.show(getSupportFragmentManager(), "apprating_dialogfragment_tag");
		}
		
		// update startcount
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putInt(getString(R.string.abstract__startcount), startCount+1);
		editor.commit();
	}
	
	/**
	 * Handles three cases. A fragment that is already current changes nothing. A fragment not yet
	 * added is added to the frame while the current one is hidden. A fragment added but hidden
	 * swaps visibility with the current one. The fields are updated at once while commit runs the
	 * transaction later, and the drawer closes every time.
	 */
	private void showContentFragment(Fragment fragment, String fragmentTag) {
		if( fragment != fCurrentlyShownFragment ) {
			// not yet in use
			if( !fragment.isAdded() ) {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.add(R.id.sydeto__app_drawer_content_frame, fragment, fragmentTag);
				ft.hide(fCurrentlyShownFragment);
				ft.commit();
			} else if( !fragment.isVisible() ) {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.hide(fCurrentlyShownFragment);
				ft.show(fragment);
				ft.commit();
			}
			
			mCurrentlyUsedFragmentTag = fragmentTag;
			fCurrentlyShownFragment = fragment;
		}
		vDrawerLayout.closeDrawers();
	}
	
	/**
	 * Returns the fragment registered under the tag, or a new retained one with this activity as
	 * observer; a new instance is not added here, so the caller has to pass it to a transaction.
	 */
	private SydetoSearchResultMasterFragment getSearchResultMasterFragment() {
		// initialization of the search result fragment
		SydetoSearchResultMasterFragment fragment = (SydetoSearchResultMasterFragment)getSupportFragmentManager().findFragmentByTag(SEARCHRESULT_MASTER_FRAGMENT__FRAGMENT_TAG);
		if( fragment == null ) {
			fragment = SydetoSearchResultMasterFragment.newInstance();
			fragment.setRetainInstance(true);
			fragment.setSearchResultMasterFragmentObserver(this);
		}
		return fragment;
	}
	
	/**
	 * Unlike the search fragment, a new instance is not marked retained here; onMenuItemClicked
	 * does that before showing it.
	 */
	private SydetoFavoritesFragment getFavoritesFragment() {
		// initialization of the favorites fragment
		SydetoFavoritesFragment fragment = (SydetoFavoritesFragment) getSupportFragmentManager().findFragmentByTag(FAVORITES_FRAGMENT__FRAGMENT_TAG);
		if( fragment == null ) {
			fragment = SydetoFavoritesFragment.newInstance();
			fragment.setFavoritesFragmentObserver(this);
		}
		return fragment;
	}
	
	private SydetoInserierenFragment getInserierenFragment() {
		// initialization of the inserieren fragment
		SydetoInserierenFragment fragment = (SydetoInserierenFragment) getSupportFragmentManager().findFragmentByTag(ADVERT_FRAGMENT__FRAGMENT_TAG);
		if( fragment == null ) {
			fragment = SydetoInserierenFragment.newInstance();
			fragment.setInserierenFragmentObserver(this);
		}
		return fragment;
	}
	
	/**
	 * One web view fragment serves every web item: an existing instance gets the new URL and title
	 * instead of a second instance being created.
	 */
	private SydetoWebViewFragment getWebViewFragmentForItem(SydetoMainListItem item) {
		// initialization of the web view fragment
		String url = item.getTargetUrl();
		String title = item.getText();
		SydetoWebViewFragment fragment = (SydetoWebViewFragment)getSupportFragmentManager().findFragmentByTag(WEBVIEW_FRAGMENT__FRAGMENT_TAG);
		if( fragment == null ) {
			fragment = SydetoWebViewFragment.newInstance(url, title);
			fragment.setWebViewFragmentObserver(this);
		} else {
			fragment.setUrl(url);
            fragment.setTitle(title);
		}
		return fragment;
	}
	
	/**
	 * Adds a new, empty settings form over the content frame without hiding the current fragment,
	 * and puts the add on the back stack, so a single pop removes it and the previous view comes
	 * back.
	 */
	@Override
	public void showSearchSettings() {
		// nothing given in settings (initial start), so go with new instance + empty data set
		SydetoSearchSettingsFragment fragment = SydetoSearchSettingsFragment.newInstance(null, null, null, null, null, null);
		fragment.setSearchSettingsObserver(this);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.sydeto__app_drawer_content_frame, fragment, SEARCH_SETTINGS_FRAGMENT__FRAGMENT_TAG);
		ft.addToBackStack(null);
		ft.commit();
	}
	
	@Override
	public void onSearchSettingsChanged() {
		// reuse last view state
		removeSearchSettingsFragment();
	}
	
	@Override
	public void onSearchSettingsCancelled() {
		// reuse last view state
		removeSearchSettingsFragment();
	}
	
	/**
	 * Clears the observer, then pops the back-stack entry made in showSearchSettings, so the
	 * fragment being removed no longer holds this activity. Expects the settings fragment to be
	 * registered under its tag.
	 */
	private void removeSearchSettingsFragment() {
		((SydetoSearchSettingsFragment)getSupportFragmentManager().findFragmentByTag(SEARCH_SETTINGS_FRAGMENT__FRAGMENT_TAG)).setSearchSettingsObserver(null);
		getSupportFragmentManager().popBackStack();
	}
	
	@Override
	public void openDrawer() {
		vDrawerLayout.openDrawer(Gravity.LEFT);
	}
	
	/**
	 * Built only when an intent carries the NO_ACCOUNT extra; its single button just dismisses it.
	 */
	private Dialog getNoGoogleAccountDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Kein Google-Account");
		builder.setMessage(getString(R.string.abstract__notification_no_account_message));
		builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		return builder.create();
	}

	/**
	 * The positive button opens the app's store page through a market URI, with flags that keep
	 * that screen out of history and clear it on task reset. The negative button adds nothing
	 * beyond the default dismiss.
	 */
	private Dialog getAppRateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle(R.string.sydeto__rating_dialog_title);
		builder.setMessage(R.string.sydeto__rating_dialog_text);
		
		builder.setPositiveButton(R.string.sydeto__rating_dialog_positive_button, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String appPackageName = getApplicationContext().getPackageName();
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
				marketIntent.addFlags(
						Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET |
						Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(marketIntent);
			}
		});

		builder.setNegativeButton(R.string.sydeto__rating_dialog_cancel_button, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		return builder.create();
	}
	
	/**
	 * Names used as intent extra keys and read in processIntent.
	 */
	public enum IntentKeys {
		NOTIFICATION_INTENT,
		NO_ACCOUNT
	}
	
	
	// MENU STUFF
	
	
	private DrawerLayout vDrawerLayout;
	
	/**
	 * Opens the same settings activity as the options-menu entry; onCreate wires it to the header
	 * button.
	 */
	private void showSettings() {
		Intent settingsIntent = new Intent(this, SydetoSettingsActivity.class);
		startActivity(settingsIntent);
	}
	
	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
		// ignore if not in use
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		// ignore if not in use
	}

	@Override
	public void onDrawerStateChanged(int newState) {
		// ignore if not in use
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		// ignore if not in use
	}
}
