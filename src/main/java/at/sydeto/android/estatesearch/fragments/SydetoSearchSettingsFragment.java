/*
 * Lets the user edit estate search filters, shows a live result count for them, and on submit
 * saves them to preferences and passes a built Query to SydetoEstateDataList. All filter state
 * lives in one map keyed by PreferenceKey. The constructor seeds defaults, onActivityCreated
 * replaces them from saved instance state or preferences and then from the fragment arguments, and
 * initViews binds the widgets. After that, each listener writes into the map and calls an update
 * method that refreshes a label and usually calls updateResultCount. updateResultCount rebuilds
 * the Query through prepareQuery and asks the engine for a count. prepareQuery reads both the map
 * and the visibility of filter rows, so updateObjectTypeText must have set row visibility before
 * any query is built.
 */
package at.sydeto.android.estatesearch.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import at.sydeto.android.AbstractSydetoApplication;
import at.sydeto.android.R;
import at.sydeto.android.SydetoLocationManager;
import at.sydeto.android.app.TwoChoicesDialogBuilder;
import at.sydeto.android.app.TwoChoicesDialogFragment;
import at.sydeto.android.estatesearch.SydetoEstateSearchSettingsLocationActivity;
import at.sydeto.android.estatesearch.model.SydetoEstateDataList;
import at.sydeto.android.model.EstateDataModel;
import at.sydeto.android.model.PlaceCategoryPairImpl;
import at.sydeto.android.model.PlaceCategoryPairModel;
import at.sydeto.android.model.Query;
import at.sydeto.android.model.SydetoEngine;
import at.sydeto.android.util.ContentBoxTools;
import at.sydeto.android.util.Log;
import at.sydeto.android.util.fragments.SydetoDialogFragment;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import pepper.android.app.Fragment;
import pepper.android.content.SharedPreferences;
import pepper.android.content.res.ResourcesWrapper;
import pepper.android.os.BundleWrapper;
import pepper.java.util.LinkedHashMap;

/**
 * Create it through newInstance so the arguments Bundle exists, and register an observer with
 * setSearchSettingsObserver before onActivityCreated runs; the just-query path submits from inside
 * onActivityCreated and can only notify an observer that is already set.
 */
public class SydetoSearchSettingsFragment extends Fragment {

    /**
     * Argument keys read by loadArgumentValues, which checks only whether each key is present; the
     * map-region values are integers that prepareQuery divides by one million to get degrees.
     */
    public static final String INTENT_KEY__SET_MAP_MODE = "set_map_mode";
    public static final String INTENT_KEY__MAP_REGION__CENTER_LAT = "map_region__center_lat";
    public static final String INTENT_KEY__MAP_REGION__CENTER_LNG = "map_region__center_lng";
    public static final String INTENT_KEY__MAP_REGION__SPAN_LAT = "map_region__span_lat";
    public static final String INTENT_KEY__MAP_REGION__SPAN_LNG = "map_region__span_lng";
    public static final String INTENT_KEY__JUST_QUERY = "just_query";

    public static final String RESULT_KEY__QUERY = "query";
    public static final String RESULT_KEY__BUYNOTRENT = "buy_not_rent";
    public static final String RESULT_KEY__OBJECT_TYPE = "object_type";
    public static final String RESULT_KEY__NOTIFICATION = "notification";
    public static final String RESULT_KEY__IS_NEAR_SEARCH = "near_search";

    /**
     * Request codes for startActivityForResult; onActivityResult tells the location picker result
     * apart from a return from the system location settings by these values.
     */
    private static final int LOCATION_REQUEST_CODE = 1;
    private static final int LOCATION_SETTINGS_REQUEST_CODE = 2;

    /**
     * Values stored under LOCATION_MODE. prepareQuery and updateLocationText branch on them: LIST
     * builds a category filter, NEAR uses a placeholder location filter, and any other value is
     * treated as MAP and builds a bounding box from the map-region values.
     */
    private static final int PREF_VALUE__NEAR = 0;
    private static final int PREF_VALUE__LIST = 1;
    private static final int PREF_VALUE__MAP = 2;

    /**
     * Values stored under NOTIFICATION_VALUE by the notification radio group;
     * updateNotificationRadioGroup checks the ongoing button only for 99 and the daily button for
     * any other value.
     */
    private static final int PREF_VALUE__NOTIFICATION__DAILY = 1;
    private static final int PREF_VALUE__NOTIFICATION__ONGOING = 99;

    /**
     * Callback for the host: onSearchSettingsChanged runs after the values are persisted and the
     * query executed, and onSearchSettingsCancelled runs on the cancel button, which saves
     * nothing.
     */
    public interface SydetoSearchSettingsFragmentObserver {
        void onSearchSettingsChanged();
        void onSearchSettingsCancelled();
    }

    /**
     * The name of VALUES is the Bundle key under which onSaveInstanceState stores the whole value
     * map and onActivityCreated looks for it.
     */
    private enum StateKey {
        VALUES
    }

    /**
     * showAlertDialog handles the object-type ID and the two location IDs below, and
     * showSpaceDialog(int) handles the four space IDs; the two methods never see each other's IDs,
     * so the numbers only need to be distinct within each method.
     */
    private static final int DIALOG_ID_OBJECTTYPE = 1;
    private static final int DIALOG_ID_SPACEUSE = 4;
    private static final int DIALOG_ID_SPACEGROUND = 5;
    private static final int DIALOG_ID_SPACELIVING = 6;
    private static final int DIALOG_ID_SPACEGENERAL = 7;

    private static final int DIALOG_NO_POSITION_ALLOWED = 9;
    private static final int DIALOG_WRONG_LOCATION_SETTINGS = 10;

    /**
     * Default-locale formatter used only for room counts, so a fractional bound such as 2.5 is
     * shown with the device's decimal separator.
     */
    private static final NumberFormat mNumberFormat = NumberFormat.getNumberInstance();

    /**
     * View references are filled by findViews in onCreateView and used from onActivityCreated
     * onward.
     */
    private ProgressBar vHeaderProgress;
    private TextView vHeaderTitleText;

    private TextView vLocationText;

    private TextView vObjectTypeText;

    private ToggleButton vOnlyNewToggle;
    private ToggleButton vOnlyWithImagesToggle;

    private RadioGroup vBuyRentRadioGroup;
    private RadioButton vBuyRentRadioBuy;
    private RadioButton vBuyRentRadioRent;

    private RelativeLayout vPriceBuy;
    private RelativeLayout vPriceRent;
    private RelativeLayout vSpaceUse;
    private RelativeLayout vSpaceGround;
    private RelativeLayout vSpaceLiving;
    private RelativeLayout vSpaceGeneral;
    private RelativeLayout vRooms;

    private RelativeLayout vMustBeCommissionFree;
    private RelativeLayout vMustHaveParking;
    private RelativeLayout vMustBeFurnished;
    private RelativeLayout vMustHaveGarden;
    private RelativeLayout vMustHaveTerraceOrBalcony;
    private RelativeLayout vInstantMoveIn;

    private ToggleButton vMustBeCommissionFreeToggle;
    private ToggleButton vMustHaveParkingToggle;
    private ToggleButton vMustBeFurnishedToggle;
    private ToggleButton vMustHaveGardenToggle;
    private ToggleButton vMustHaveTerraceOrBalconyToggle;
    private ToggleButton vInstantMoveInToggle;

    private ToggleButton vNotificationToggle;
    private LinearLayout vNotificationContainer;

    private TextView vPriceBuyText;
    private TextView vPriceRentText;
    private TextView vSpaceUseText;
    private TextView vSpaceGroundText;
    private TextView vSpaceLivingText;
    private TextView vSpaceGeneralText;
    private TextView vRoomsText;

    private RadioGroup vNotificationRadioGroup;
    private RadioButton vNotificationRadioButtonDaily;
    private RadioButton vNotificationRadioButtonOngoing;

    private ViewGroup vLocationLayout;
    private ViewGroup vObjectTypeLayout;

    private Button vCancelButton;
    private Button vSubmitSearchButton;

    /**
     * Built from mObjectTypeChoicesIds by makeObjectTypeStringArray, so position i names the type
     * whose ID is at position i; the object-type dialog shows these labels and maps the clicked
     * position back through the ID array.
     */
    private String[] mObjectTypeChoiceStrings;

    // careful: indices of ID array and Strings array must match!
    private int[] mObjectTypeChoicesIds;

    /**
     * Label-to-value tables from array resources. Iteration order gives the spinner positions in
     * the two-choice dialogs, findIndexByValue turns a stored value into a position,
     * findKeyByIndex turns a picked position back into a label, and a null value for a label
     * becomes the -1 "no bound" sentinel.
     */
    private LinkedHashMap<String, Integer> mPriceBuyFromChoices;
    private LinkedHashMap<String, Integer> mPriceBuyToChoices;
    private LinkedHashMap<String, Integer> mPriceRentFromChoices;
    private LinkedHashMap<String, Integer> mPriceRentToChoices;
    private LinkedHashMap<String, Integer> mSpaceFromChoices;
    private LinkedHashMap<String, Integer> mSpaceToChoices;

    /**
     * The same label-to-value tables for room counts, with Float values and -1f as the sentinel.
     */
    private LinkedHashMap<String, Float> mRoomsFromChoices;
    private LinkedHashMap<String, Float> mRoomsToChoices;

    /**
     * One Query object is reused: prepareQuery clears and refills it on every count request and on
     * submit.
     */
    private Query mQuery;
    private SharedPreferences mPreferences;
    private SydetoSearchSettingsFragmentObserver mSearchSettingsObserver;

    /**
     * Comma-joined, human-readable form of the selected regions, set by
     * setLocationTextToRegionString and by the location picker result.
     */
    private String mRegionList;

    private Resources mResources;
    private ResourcesWrapper mResourcesWrapper;

    /**
     * Reverses the loading state set by updateResultCount: the title comes back and the progress
     * bar is hidden, with the count shown if one arrived and the default title otherwise.
     */
    private SydetoEngine.SydetoEngineCallback<Long> mResultCountCallback = new SydetoEngine.SydetoEngineCallback<Long>() {
        @Override
        public void onDataDelivered(Long data) {
            vHeaderTitleText.setVisibility(View.VISIBLE);
            vHeaderProgress.setVisibility(View.GONE);
            if (data != null) {
                // For example, a delivered 12 shows "12 Ergebnisse".
                vHeaderTitleText.setText(data + " Ergebnisse");
            } else {
                vHeaderTitleText.setText(R.string.abstract__estatesearchsettings_header__title);
            }
        }
    };

    /**
     * Set by loadArgumentValues when the just-query argument is present; onActivityCreated then
     * submits at once instead of waiting for the search button.
     */
    private boolean mJustQuery = false;

    /**
     * Holds every filter setting. Each value's runtime type must match its key's valueType,
     * because load, persist and every reader cast by that type. Range bounds use -1 for "no
     * bound", and NOTIFICATION_VALUE can be missing after it is removed.
     */
    private Map<PreferenceKey, Object> mValues = new HashMap<PreferenceKey, Object>();
    /**
     * Set in onActivityResult when the user comes back from the system location settings and
     * location is still impossible; onResume then shows the wrong-settings dialog once.
     */
    private boolean mShowDialogWrongLocationSettingsOnResume;

    /**
     * Every PreferenceKey gets a default of its declared type here. loadPersistedValues uses these
     * values as fallbacks and casts them, so a key without a default would fail to unbox there.
     */
    public SydetoSearchSettingsFragment() {

        mValues.put(PreferenceKey.LOCATION_MODE, PREF_VALUE__NEAR);
        mValues.put(PreferenceKey.LOCATION_LIST_VALUES, new String[0]);
        mValues.put(PreferenceKey.OBJECT_TYPE_ID, 202);
        mValues.put(PreferenceKey.ONLY_NEW, false);
        mValues.put(PreferenceKey.USEBUYNOTRENT, false);
        mValues.put(PreferenceKey.PRICEBUY_FROM, -1);
        mValues.put(PreferenceKey.PRICEBUY_TO, -1);
        mValues.put(PreferenceKey.PRICERENT_FROM, -1);
        mValues.put(PreferenceKey.PRICERENT_TO, -1);
        mValues.put(PreferenceKey.SPACE_USE_FROM, -1);
        mValues.put(PreferenceKey.SPACE_USE_TO, -1);
        mValues.put(PreferenceKey.SPACE_GROUND_FROM, -1);
        mValues.put(PreferenceKey.SPACE_GROUND_TO, -1);
        mValues.put(PreferenceKey.SPACE_LIVING_FROM, -1);
        mValues.put(PreferenceKey.SPACE_LIVING_TO, -1);
        mValues.put(PreferenceKey.SPACE_GENERAL_FROM, -1);
        mValues.put(PreferenceKey.SPACE_GENERAL_TO, -1);
        mValues.put(PreferenceKey.ROOMS_FROM, -1f);
        mValues.put(PreferenceKey.ROOMS_TO, -1f);
        mValues.put(PreferenceKey.MUSTBE_COMMISSION_FREE, false);
        mValues.put(PreferenceKey.MUSTHAVE_PARKING, false);
        mValues.put(PreferenceKey.MUSTBE_FURNISHED, false);
        mValues.put(PreferenceKey.MUSTHAVE_GARDEN, false);
        mValues.put(PreferenceKey.MUSTHAVE_TERRACE_OR_BALCONY, false);
        mValues.put(PreferenceKey.INSTANT_MOVE_IN, false);
        mValues.put(PreferenceKey.NOTIFICATION, true);
        // Map-region defaults are scaled integers: prepareQuery divides by one million, so a
        // center of 48000000 becomes 48.0 and a span of 30000 becomes a width of 0.03.
        mValues.put(PreferenceKey.MAP_REGION_CENTER_LAT, 48000000);
        mValues.put(PreferenceKey.MAP_REGION_CENTER_LNG, 16000000);
        mValues.put(PreferenceKey.MAP_REGION_SPAN_LAT, 30000);
        mValues.put(PreferenceKey.MAP_REGION_SPAN_LNG, 30000);
        mValues.put(PreferenceKey.ONLY_WITH_IMAGES, false);
        mValues.put(PreferenceKey.NOTIFICATION_VALUE, PREF_VALUE__NOTIFICATION__DAILY);

        mShowDialogWrongLocationSettingsOnResume = false;
    }

    /**
     * Only non-null arguments are stored. The two Boolean flags are stored only when true, because
     * loadArgumentValues tests for the key's presence, so a stored false would still switch the
     * mode on.
     */
    public static SydetoSearchSettingsFragment newInstance(
            Boolean setMapMode, Integer mr_centerlat, Integer mr_centerlon, 
            Integer mr_spanlat, Integer mr_spanlon, Boolean just_query) {

        Bundle args = new Bundle();

        if (null != setMapMode && setMapMode)
            args.putBoolean(INTENT_KEY__SET_MAP_MODE, setMapMode);

        if (null != mr_centerlat)
            args.putInt(INTENT_KEY__MAP_REGION__CENTER_LAT, mr_centerlat);
        if (null != mr_centerlon)
            args.putInt(INTENT_KEY__MAP_REGION__CENTER_LNG, mr_centerlon);
        if (null != mr_spanlat)
            args.putInt(INTENT_KEY__MAP_REGION__SPAN_LAT, mr_spanlat);
        if (null != mr_spanlon)
            args.putInt(INTENT_KEY__MAP_REGION__SPAN_LNG, mr_spanlon);

        if (null != just_query && just_query) {
            args.putBoolean(INTENT_KEY__JUST_QUERY, just_query);
        }

        SydetoSearchSettingsFragment fragment = new SydetoSearchSettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the layout and view lookups happen here; listeners and values are bound in
        // onActivityCreated, after resources and preferences are available.
        View rootView = inflater.inflate(R.layout.abstract__estatesearchsettings__layout, container, false);
        findViews(rootView);
        return rootView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mResources = getResources();
        mResourcesWrapper = new ResourcesWrapper(mResources);

        // Preferences are scoped to the hosting activity; the same store holds the filter values
        // and the once-only GPS dialog flag.
        mPreferences = SharedPreferences.getActivityPreferences(getActivity(), Context.MODE_PRIVATE);

        // Saved instance state takes priority over preferences, so unsaved edits survive
        // recreation; the arguments are applied afterwards in both cases and can override the
        // restored location mode and map region.
        if (savedInstanceState != null && savedInstanceState.containsKey(StateKey.VALUES.name())) {
            @SuppressWarnings("unchecked")
            Map<PreferenceKey, Object> values = (Map<PreferenceKey, Object>) savedInstanceState
                    .getSerializable(StateKey.VALUES.name());
            mValues = values;
        } else {
            loadPersistedValues();
        }
        // Must follow the load above so that the arguments win over persisted or restored values.
        loadArgumentValues();

        // Created before initViews because the update calls in initViews trigger
        // updateResultCount, which fills this query.
        mQuery = new Query();

        // The choice tables are loaded before initViews and before any dialog can open, since the
        // dialogs and the object-type list read them.
        mObjectTypeChoicesIds = mResources
                .getIntArray(R.array.abstract__estatesearchsettings__object_type__choices);
        mObjectTypeChoiceStrings = makeObjectTypeStringArray(mObjectTypeChoicesIds);

        mPriceBuyFromChoices = mResourcesWrapper.getIntegerMap(R.array.abstract__estatesearchsettings__pricebuy_from__choices);
        mPriceBuyToChoices = mResourcesWrapper.getIntegerMap(R.array.abstract__estatesearchsettings__pricebuy_to__choices);
        mPriceRentFromChoices = mResourcesWrapper.getIntegerMap(R.array.abstract__estatesearchsettings__pricerent_from__choices);
        mPriceRentToChoices = mResourcesWrapper.getIntegerMap( R.array.abstract__estatesearchsettings__pricerent_to__choices);
        mSpaceFromChoices = mResourcesWrapper.getIntegerMap(R.array.abstract__estatesearchsettings__space_from__choices);
        mSpaceToChoices = mResourcesWrapper.getIntegerMap(R.array.abstract__estatesearchsettings__space_to__choices);
        mRoomsFromChoices = mResourcesWrapper.getFloatMap(R.array.abstract__estatesearchsettings__rooms_from__choices);
        mRoomsToChoices = mResourcesWrapper.getFloatMap(R.array.abstract__estatesearchsettings__rooms_to__choices);

        // Binds listeners first and then pushes the stored values into the widgets; several of the
        // update calls inside each send a result-count request.
        initViews();

        // Just-query mode submits the current values at once (persist, execute, notify) and skips
        // the GPS prompt below.
        if (mJustQuery) {
            onSearchBtnClicked(null);
        } else {

            // The flag is written before the dialog is shown, so the no-position prompt appears at
            // most once per preference store, whatever the user does with it.
            boolean gpsDialogShown = mPreferences.getBoolean(
                    getString(R.string.abstract__searchsettings_gps_dialog_shown_key),
                    false);

            if (!SydetoLocationManager.instance().isLocationPossible() &&
                    !gpsDialogShown) {
                mPreferences.edit()
                        .putBoolean(getString(R.string.abstract__searchsettings_gps_dialog_shown_key), true)
                        .commit();
                showAlertDialog(DIALOG_NO_POSITION_ALLOWED);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Asks the location manager for one fresh update each time the fragment starts, passing
        // null.
        SydetoLocationManager.instance().requestSingleUpdate(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared before the dialog is shown, so one return from settings produces one
        // dialog.
        if (mShowDialogWrongLocationSettingsOnResume) {
            mShowDialogWrongLocationSettingsOnResume = false;
            showAlertDialog(DIALOG_WRONG_LOCATION_SETTINGS);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle instanceState) {
        super.onSaveInstanceState(instanceState);
        // The map is stored as a whole; this needs the map and its values (Integer, Boolean,
        // Float, String[]) to be serializable, and the cast fails otherwise.
        instanceState.putSerializable(StateKey.VALUES.name(), (Serializable) mValues);
    }

    /**
     * Requires arguments to be set, as newInstance always does. Each key is applied only when
     * present, so the 0 fallbacks passed to getInt are not used in practice; the set-map-mode key
     * forces LOCATION_MODE to MAP.
     */
    private void loadArgumentValues() {
        Bundle args = getArguments();
        BundleWrapper argsWrapper = new BundleWrapper(getArguments());
        if (args.containsKey(INTENT_KEY__SET_MAP_MODE)) {
            mValues.put(PreferenceKey.LOCATION_MODE, PREF_VALUE__MAP);
        }
        if (args.containsKey(INTENT_KEY__MAP_REGION__CENTER_LAT)) {
            int center_lat = argsWrapper.getInt(INTENT_KEY__MAP_REGION__CENTER_LAT, 0);
            mValues.put(PreferenceKey.MAP_REGION_CENTER_LAT, center_lat);
            Log.d(this, "map_region: center_lat: " + center_lat);
        }
        if (args.containsKey(INTENT_KEY__MAP_REGION__CENTER_LNG)) {
            int center_lng = argsWrapper.getInt(INTENT_KEY__MAP_REGION__CENTER_LNG, 0);
            mValues.put(PreferenceKey.MAP_REGION_CENTER_LNG, center_lng);
            Log.d(this, "map_region: center_lng: " + center_lng);
        }
        if (args.containsKey(INTENT_KEY__MAP_REGION__SPAN_LAT)) {
            int span_lat = argsWrapper.getInt(INTENT_KEY__MAP_REGION__SPAN_LAT, 0);
            mValues.put(PreferenceKey.MAP_REGION_SPAN_LAT, span_lat);
            Log.d(this, "map_region: span_lat: " + span_lat);
        }
        if (args.containsKey(INTENT_KEY__MAP_REGION__SPAN_LNG)) {
            int span_lng = argsWrapper.getInt(INTENT_KEY__MAP_REGION__SPAN_LNG, 0);
            mValues.put(PreferenceKey.MAP_REGION_SPAN_LNG, span_lng);
            Log.d(this, "map_region: span_lng: " + span_lng);
        }

        if (args.containsKey(INTENT_KEY__JUST_QUERY)) {
            mJustQuery = true;
        }

    }

    private void findViews(View rootView) {
        // A no-op listener makes the header consume its clicks.
        rootView.findViewById(R.id.sydeto__estatesearchsettings__header)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // swallow clicks on the header
                    }
                });
        vHeaderTitleText = (TextView) rootView.findViewById(R.id.sydeto__estatesearchsettings__header_title);
        vHeaderProgress = (ProgressBar) rootView.findViewById(R.id.sydeto__estatesearchsettings__header_progress);

        vLocationText = (TextView) rootView.findViewById(R.id.sydeto__estatesearchsettings__location_current);
        vObjectTypeText = (TextView) rootView.findViewById(R.id.sydeto__estatesearchsettings__objecttype_current);
        vOnlyNewToggle = (ToggleButton) rootView.findViewById(R.id.sydeto__estatesearchsettings__filter_onlynew_current);
        vOnlyWithImagesToggle = (ToggleButton) rootView.findViewById(R.id.sydeto__estatesearchsettings__filter_onlywithimages_current);

        vBuyRentRadioGroup = (RadioGroup) rootView.findViewById(R.id.sydeto__estatesearchsettings__buyrentchoice_radiogroup);
        vBuyRentRadioBuy = (RadioButton) rootView.findViewById(R.id.sydeto__estatesearchsettings__buyrentchoice_radio_buy);
        vBuyRentRadioRent = (RadioButton) rootView.findViewById(R.id.sydeto__estatesearchsettings__buyrentchoice_radio_rent);

        vPriceBuy = (RelativeLayout) rootView.findViewById(R.id.sydeto__estatesearchsettings__price_buy);
        vPriceRent = (RelativeLayout) rootView.findViewById(R.id.sydeto__estatesearchsettings__price_rent);

        vPriceBuyText = (TextView) rootView.findViewById(R.id.sydeto__estatesearchsettings__price_buy_text);
        vPriceRentText = (TextView) rootView.findViewById(R.id.sydeto__estatesearchsettings__price_rent_text);
        vSpaceUse = (RelativeLayout) rootView.findViewById(R.id.sydeto__estatesearchsettings__space_use);
        vSpaceUseText = (TextView) rootView.findViewById(R.id.sydeto__estatesearchsettings__space_use__text);
        vSpaceGround = (RelativeLayout) rootView.findViewById(R.id.sydeto__estatesearchsettings__space_ground);
        vSpaceGroundText = (TextView) rootView.findViewById(R.id.sydeto__estatesearchsettings__space_ground__text);
        vSpaceLiving = (RelativeLayout) rootView.findViewById(R.id.sydeto__estatesearchsettings__space_living);
        vSpaceLivingText = (TextView) rootView.findViewById(R.id.sydeto__estatesearchsettings__space_living__text);
        vSpaceGeneral = (RelativeLayout) rootView.findViewById(R.id.sydeto__estatesearchsettings__space_general);
        vSpaceGeneralText = (TextView) rootView.findViewById(R.id.sydeto__estatesearchsettings__space_general__text);
        vRooms = (RelativeLayout) rootView.findViewById(R.id.sydeto__estatesearchsettings__rooms);
        vRoomsText = (TextView) rootView.findViewById(R.id.sydeto__estatesearchsettings__rooms__text);

        vMustBeCommissionFree = (RelativeLayout) rootView.findViewById(R.id.sydeto__estatesearchsettings__must_be_commission_free);
        vMustBeCommissionFreeToggle = (ToggleButton) rootView.findViewById(R.id.sydeto__estatesearchsettings__must_be_commission_free__toggle);
        vMustHaveParking = (RelativeLayout) rootView.findViewById(R.id.sydeto__estatesearchsettings__must_have_parking);
        vMustHaveParkingToggle = (ToggleButton) rootView.findViewById(R.id.sydeto__estatesearchsettings__must_have_parking__toggle);
        vMustBeFurnished = (RelativeLayout) rootView.findViewById(R.id.sydeto__estatesearchsettings__must_be_furnished);
        vMustBeFurnishedToggle = (ToggleButton) rootView.findViewById(R.id.sydeto__estatesearchsettings__must_be_furnished__toggle);
        vMustHaveGarden = (RelativeLayout) rootView.findViewById(R.id.sydeto__estatesearchsettings__must_have_garden);
        vMustHaveGardenToggle = (ToggleButton) rootView.findViewById(R.id.sydeto__estatesearchsettings__must_have_garden__toggle);
        vMustHaveTerraceOrBalcony = (RelativeLayout) rootView.findViewById(R.id.sydeto__estatesearchsettings__must_have_terrace_or_balcony);
        vMustHaveTerraceOrBalconyToggle = (ToggleButton) rootView.findViewById(R.id.sydeto__estatesearchsettings__must_have_terrace_or_balcony__toggle);
        vInstantMoveIn = (RelativeLayout) rootView.findViewById(R.id.sydeto__estatesearchsettings__instant_move_in);
        vInstantMoveInToggle = (ToggleButton) rootView.findViewById(R.id.sydeto__estatesearchsettings__instant_move_in__toggle);

        vNotificationToggle = (ToggleButton) rootView.findViewById(R.id.sydeto__estatesearchsettings__notification__toggle);
        vNotificationContainer = (LinearLayout) rootView.findViewById(R.id.sydeto__eastatesearchsettings__notification_container);
        vNotificationRadioGroup = (RadioGroup) rootView.findViewById(R.id.sydeto__estatesearchsettings__notification__radiogroup);
        vNotificationRadioButtonDaily = (RadioButton) rootView.findViewById(R.id.sydeto__estatesearchsettings__notification__radiobutton_daily);
        vNotificationRadioButtonOngoing = (RadioButton) rootView.findViewById(R.id.sydeto__estatesearchsettings__notification__radiobutton_ongoing);

        vLocationLayout = (ViewGroup) rootView.findViewById(R.id.sydeto__searchsettings__locationlayout);
        vObjectTypeLayout = (ViewGroup) rootView.findViewById(R.id.sydeto__searchsettings__objecttypelayout);

        vCancelButton = (Button) rootView.findViewById(R.id.sydeto__searchsettings__cancelbutton);
        vSubmitSearchButton = (Button) rootView.findViewById(R.id.sydeto__searchsettings__submitsearchbutton);
    }

    private void initViews() {

        // Shared listener for simple on/off filters: it stores the new state under its key and
        // asks for a new result count.
        class LocalToggleCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
            private final PreferenceKey mPrefKey;

            public LocalToggleCheckedChangeListener(PreferenceKey prefkey) {
                mPrefKey = prefkey;
            }
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mValues.put(mPrefKey, isChecked);
                updateResultCount();
            }
        }

        // Listeners are attached before the setChecked calls further down, so restoring a stored
        // state that differs from the layout default fires them once, writing the same value back
        // and requesting a count.
        vOnlyNewToggle.setOnCheckedChangeListener(new LocalToggleCheckedChangeListener(PreferenceKey.ONLY_NEW));
        vOnlyWithImagesToggle.setOnCheckedChangeListener(new LocalToggleCheckedChangeListener(PreferenceKey.ONLY_WITH_IMAGES));

        // Any checked ID other than the buy button, including -1 after a cleared group, is stored
        // as rent. updateBuyNotRentChoice may then force the other button; that setChecked runs
        // this listener once more, and the second pass finds the forced value already set.
        vBuyRentRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.sydeto__estatesearchsettings__buyrentchoice_radio_buy)
                    mValues.put(PreferenceKey.USEBUYNOTRENT, true);
                else
                    mValues.put(PreferenceKey.USEBUYNOTRENT, false);
                updateBuyNotRentChoice();
            }
        });

        vMustBeCommissionFreeToggle.setOnCheckedChangeListener(
                new LocalToggleCheckedChangeListener(PreferenceKey.MUSTBE_COMMISSION_FREE));
        vMustHaveParkingToggle.setOnCheckedChangeListener(
                new LocalToggleCheckedChangeListener(PreferenceKey.MUSTHAVE_PARKING));
        vMustBeFurnishedToggle.setOnCheckedChangeListener(
                new LocalToggleCheckedChangeListener(PreferenceKey.MUSTBE_FURNISHED));
        vMustHaveGardenToggle.setOnCheckedChangeListener(
                new LocalToggleCheckedChangeListener(PreferenceKey.MUSTHAVE_GARDEN));
        vMustHaveTerraceOrBalconyToggle.setOnCheckedChangeListener(
                new LocalToggleCheckedChangeListener(PreferenceKey.MUSTHAVE_TERRACE_OR_BALCONY));
        vInstantMoveInToggle.setOnCheckedChangeListener(
                new LocalToggleCheckedChangeListener(PreferenceKey.INSTANT_MOVE_IN));

        // Extends the shared listener so that the notification toggle also enables or disables
        // each child of the radio group; every child is cast to RadioButton, so the group must
        // contain only radio buttons.
        vNotificationToggle.setOnCheckedChangeListener(
                new LocalToggleCheckedChangeListener(PreferenceKey.NOTIFICATION) {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        super.onCheckedChanged(buttonView, isChecked);
                        for (int i = 0; i < vNotificationRadioGroup.getChildCount(); i++) {
                            ((RadioButton) vNotificationRadioGroup.getChildAt(i)).setEnabled(isChecked);
                        }
                    }
                });

        // An unrecognised ID, such as -1 after the group is cleared, removes NOTIFICATION_VALUE,
        // so executeQuery then passes null. No count request is sent here because prepareQuery
        // does not read the notification settings.
        vNotificationRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.sydeto__estatesearchsettings__notification__radiobutton_daily) {
                    mValues.put(PreferenceKey.NOTIFICATION_VALUE, PREF_VALUE__NOTIFICATION__DAILY);
                } else if (checkedId == R.id.sydeto__estatesearchsettings__notification__radiobutton_ongoing) {
                    mValues.put(PreferenceKey.NOTIFICATION_VALUE, PREF_VALUE__NOTIFICATION__ONGOING);
                } else {
                    mValues.remove(PreferenceKey.NOTIFICATION_VALUE);
                }
            }
        });

        // The object type is applied early because it sets row visibility, which prepareQuery
        // reads in the count requests made by the calls that follow.
        updateLocationText();
        updateObjectTypeText();
        vOnlyNewToggle.setChecked((Boolean) mValues.get(PreferenceKey.ONLY_NEW));
        vOnlyWithImagesToggle.setChecked((Boolean) mValues.get(PreferenceKey.ONLY_WITH_IMAGES));

        updateBuyNotRentChoice();
        updatePriceBuyText();
        updatePriceRentText();
        updateSpaceUseText();
        updateSpaceGroundText();
        updateSpaceLivingText();
        updateSpaceGeneralText();
        updateRoomsText();

        vMustBeCommissionFreeToggle.setChecked(
                (Boolean) mValues.get(PreferenceKey.MUSTBE_COMMISSION_FREE));
        vMustHaveParkingToggle.setChecked(
                (Boolean) mValues.get(PreferenceKey.MUSTHAVE_PARKING));
        vMustBeFurnishedToggle.setChecked(
                (Boolean) mValues.get(PreferenceKey.MUSTBE_FURNISHED));
        vMustHaveGardenToggle.setChecked(
                (Boolean) mValues.get(PreferenceKey.MUSTHAVE_GARDEN));
        vMustHaveTerraceOrBalconyToggle.setChecked(
                (Boolean) mValues.get(PreferenceKey.MUSTHAVE_TERRACE_OR_BALCONY));
        vInstantMoveInToggle.setChecked(
                (Boolean) mValues.get(PreferenceKey.INSTANT_MOVE_IN));

        vNotificationToggle.setChecked(
                (Boolean) mValues.get(PreferenceKey.NOTIFICATION));
        // Runs after the toggle is restored; checking a button here fires the radio group
        // listener, which writes the matching value back.
        updateNotificationRadioGroup();

        Log.v(this, "Android version: " + Build.VERSION.SDK_INT);
        // Below Froyo (API level 8) the notification block is hidden and notifications are turned
        // off; this runs after the toggle was restored, so it overrides any stored true.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            vNotificationContainer.setVisibility(View.VISIBLE);
        } else {
            vNotificationContainer.setVisibility(View.GONE);
            vNotificationToggle.setChecked(false);
            mValues.put(PreferenceKey.NOTIFICATION, false);
            mValues.remove(PreferenceKey.NOTIFICATION_VALUE);
        }

        // Row and button clicks are routed to the public handlers, which can also be called
        // directly.
        vPriceBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPriceBuyFilterClicked(v);
            }
        });
        vPriceRent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPriceRentFilterClicked(v);
            }
        });
        vCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelBtnClicked(v);
            }
        });
        vSubmitSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSearchBtnClicked(v);
            }
        });
        vLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLocationFilterClicked(v);
            }
        });
        vObjectTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onObjectTypeFilterClicked(v);
            }
        });
        vSpaceUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSpaceUseFilterClicked(v);
            }
        });
        vSpaceGround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSpaceGroundFilterClicked(v);
            }
        });
        vSpaceLiving.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSpaceLivingFilterClicked(v);
            }
        });
        vSpaceGeneral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSpaceGeneralFilterClicked(v);
            }
        });
        vRooms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRoomsFilterClicked(v);
            }
        });

    }

    /**
     * The observer is held directly and notified only by the search and cancel handlers.
     */
    public void setSearchSettingsObserver(SydetoSearchSettingsFragmentObserver observer) {
        mSearchSettingsObserver = observer;
    }

    /**
     * Output order follows the ID array, so labels and IDs share positions; each ID must be known
     * to getObjectTypeForId, because its result is dereferenced.
     */
    private String[] makeObjectTypeStringArray(int[] objectTypeChoicesIds) {
        String[] objectTypeStrings = new String[objectTypeChoicesIds.length];
        for (int i = 0; i < objectTypeChoicesIds.length; i++) {
            objectTypeStrings[i] = EstateDataModel.ObjectType.getObjectTypeForId(
                    objectTypeChoicesIds[i]).getName();
        }
        return objectTypeStrings;
    }

    /**
     * For each key, reads the stored value with the current map value (the constructor default) as
     * fallback, choosing the getter by valueType. A NullPointerException, such as from unboxing a
     * missing fallback, is swallowed and leaves that key unchanged.
     */
    private void loadPersistedValues() {
        for (PreferenceKey pref : PreferenceKey.values()) {

            Object previousValue = mValues.get(pref);

            try {
                if (pref.valueType == Boolean.class)
                    mValues.put(pref, mPreferences.getBoolean(pref.key, ((Boolean) previousValue).booleanValue()));
                else
                if (pref.valueType == Double.class)
                    mValues.put(pref, mPreferences.getDouble(pref.key, ((Double) previousValue).doubleValue()));
                else
                if (pref.valueType == Float.class)
                    mValues.put(pref, mPreferences.getFloat(pref.key, ((Float) previousValue).floatValue()));
                else
                if (pref.valueType == Integer.class)
                    mValues.put(pref, mPreferences.getInt(pref.key, ((Integer) previousValue).intValue()));
                else
                if (pref.valueType == Integer[].class)
                    mValues.put(pref, mPreferences.getIntArray(pref.key, (Integer[]) previousValue));
                else
                if (pref.valueType == String.class)
                    mValues.put(pref, mPreferences.getString(pref.key, (String) previousValue));
                else
                if (pref.valueType == String[].class)
                    mValues.put(pref, mPreferences.getStringArray(pref.key, (String[]) previousValue));
                else
                    Log.e(SydetoSearchSettingsFragment.this, "Unknown valueType at key: " + pref);
            } catch (NullPointerException e) {
                /* pass */
            } catch (Exception e) {
                // Any other failure is logged. The put is not reached, so the key keeps the value
                // it had before.
                Log.e(SydetoSearchSettingsFragment.this, "Exception with key: " + pref);
                Log.e(SydetoSearchSettingsFragment.this, e);
            }
        }
    }

    /**
     * Writes each key by valueType in one editor and commits once at the end. A null or missing
     * value removes the stored key, so after NOTIFICATION_VALUE is removed, the next load falls
     * back to the default daily value.
     */
    private void persistValues() {
        SharedPreferences.Editor editor = mPreferences.edit();

        for (PreferenceKey pref : PreferenceKey.values()) {

            Object value = mValues.get(pref);

            if (value == null) {
                editor.remove(pref.key);
            } else {

                if (pref.valueType == Boolean.class)
                    editor.putBoolean(pref.key, (Boolean) value);
                else
                if (pref.valueType == Double.class)
                    editor.putDouble(pref.key, (Double) value);
                else
                if (pref.valueType == Float.class)
                    editor.putFloat(pref.key, (Float) value);
                else
                if (pref.valueType == String.class)
                    editor.putString(pref.key, (String) value);
                else
                if (pref.valueType == String[].class)
                    editor.putStringArray(pref.key, (String[]) value);
                else
                if (pref.valueType == Integer.class)
                    editor.putInt(pref.key, (Integer) value);
                else
                if (pref.valueType == Integer[].class)
                    editor.putIntArray(pref.key, (Integer[]) value);
                else
                    Log.e(SydetoSearchSettingsFragment.this, "Unknown valueType at key: " + pref);
            }
        }
        editor.commit();
    }

    /**
     * Rebuilds the query from the current values and visibilities, sends it to the engine together
     * with buy/rent and the near flag, then shows the progress bar until mResultCountCallback
     * hides it. Nearly every update method ends here, so one user change can send several
     * requests.
     */
    private void updateResultCount() {
        prepareQuery();
        boolean buyNotRent = (Boolean) mValues.get(PreferenceKey.USEBUYNOTRENT);
        // Only the NEAR mode counts as a near search; LIST and MAP both send false.
        boolean near_search = (Integer) mValues.get(PreferenceKey.LOCATION_MODE) == PREF_VALUE__NEAR;
        AbstractSydetoApplication.getEngine().requestResultCount(mResultCountCallback, mQuery, buyNotRent, near_search);
        vHeaderTitleText.setVisibility(View.INVISIBLE);
        vHeaderProgress.setVisibility(View.VISIBLE);
    }

    /**
     * NEAR silently becomes LIST when location is not possible, and that change is written into
     * mValues, so it is saved on the next submit. Any mode other than LIST and NEAR shows the
     * fixed map label.
     */
    private void updateLocationText() {
        int location_mode = (Integer) mValues.get(PreferenceKey.LOCATION_MODE);
        if (location_mode == PREF_VALUE__LIST) {

            setLocationTextToRegionString();

        } else
            if (location_mode == PREF_VALUE__NEAR) {

                if (!SydetoLocationManager.instance().isLocationPossible()) {
                    mValues.put(PreferenceKey.LOCATION_MODE, PREF_VALUE__LIST);
                    setLocationTextToRegionString();
                } else {
                    vLocationText.setText(R.string.abstract__estatesearchsettings__location__near_text);
                }

            } else {
                vLocationText.setText(R.string.abstract__estatesearchsettings__location__map_text);
            }
    }

    /**
     * Expects a non-null array (the constructor default is an empty one). Entries are parsed and
     * joined with ", ": two entries give "A, B" and an empty array gives "", which falls back to
     * the generic list label.
     */
    private void setLocationTextToRegionString() {
        String[] categories = (String[]) mValues.get(PreferenceKey.LOCATION_LIST_VALUES);
        Log.v(this, "setLocationTextToRegionString: " + Arrays.toString(categories) + " (len=" + categories.length + ")");
        StringBuilder builder = new StringBuilder();
        PlaceCategoryPairImpl pcm;
        for (int i = 0; i < categories.length; i++) {
            pcm = PlaceCategoryPairImpl.parse(categories[i]);
            builder.append(pcm.toHumanString());
            if (i < categories.length - 1) {
                builder.append(", ");
            }
        }
        mRegionList = builder.toString();
        if (mRegionList != null && mRegionList.length() > 0) {
            vLocationText.setText(mRegionList);
        } else {
            vLocationText.setText(R.string.abstract__estatesearchsettings__location__list_text);
        }
    }

    /**
     * Every optional row starts visible. The switch hides the rows that do not fit the type and
     * restyles the remaining ones as top, middle and bottom boxes so each group looks joined;
     * unlisted types keep every row visible and get no restyling. Hidden rows drop out of
     * prepareQuery, but their values stay in mValues.
     */
    private void updateObjectTypeText() {
        EstateDataModel.ObjectType type =
            EstateDataModel.ObjectType.getObjectTypeForId(
                (Integer) mValues.get(PreferenceKey.OBJECT_TYPE_ID));
        String name = type.getName();
        vObjectTypeText.setText(name);

        int visibilityDefault = View.VISIBLE, visibilityUseSpace = visibilityDefault,
                visibilityGroundSpace = visibilityDefault, visibilityLivingSpace = visibilityDefault,
                visibilityGeneralSpace = visibilityDefault, visibilityRooms = visibilityDefault,
                visibilityParking = visibilityDefault, visibilityFurnished = visibilityDefault,
                visibilityGarden = visibilityDefault, visibilityTerraceBalcony = visibilityDefault,
                visibilityInstantMoveIn = visibilityDefault;

        // For example, HOUSE hides the living-space, general-space and terrace rows, leaving use
        // space, ground space and rooms, with rooms styled as the bottom of that group.
        switch (type) {
            case BARE_ATTIC:
                visibilityUseSpace = visibilityGroundSpace = visibilityGeneralSpace = View.GONE;
                visibilityGarden = visibilityFurnished = visibilityInstantMoveIn = View.GONE;
                ContentBoxTools.makeContentBoxMiddle(vSpaceLiving);
                ContentBoxTools.makeContentBoxBottom(vRooms);
                ContentBoxTools.makeContentBoxTop(vMustBeCommissionFree);
                ContentBoxTools.makeContentBoxMiddle(vMustHaveParking);
                ContentBoxTools.makeContentBoxBottom(vMustHaveTerraceOrBalcony);
                break;
            case TOP_FLOOR:
            case SHAREDFLAT:
            case APPARTMENT:
                visibilityUseSpace = visibilityGroundSpace = visibilityGeneralSpace = View.GONE;
                visibilityGarden = View.GONE;
                ContentBoxTools.makeContentBoxMiddle(vSpaceLiving);
                ContentBoxTools.makeContentBoxBottom(vRooms);
                ContentBoxTools.makeContentBoxTop(vMustBeCommissionFree);
                ContentBoxTools.makeContentBoxMiddle(vInstantMoveIn);
                ContentBoxTools.makeContentBoxMiddle(vMustHaveParking);
                ContentBoxTools.makeContentBoxMiddle(vMustBeFurnished);
                ContentBoxTools.makeContentBoxBottom(vMustHaveTerraceOrBalcony);
                break;
            case HOUSE:
                visibilityLivingSpace = visibilityGeneralSpace = visibilityTerraceBalcony = View.GONE;
                ContentBoxTools.makeContentBoxMiddle(vSpaceUse);
                ContentBoxTools.makeContentBoxMiddle(vSpaceGround);
                ContentBoxTools.makeContentBoxBottom(vRooms);
                ContentBoxTools.makeContentBoxTop(vMustBeCommissionFree);
                ContentBoxTools.makeContentBoxMiddle(vMustHaveParking);
                ContentBoxTools.makeContentBoxMiddle(vMustBeFurnished);
                ContentBoxTools.makeContentBoxMiddle(vMustHaveGarden);
                ContentBoxTools.makeContentBoxBottom(vInstantMoveIn);
                break;
            // For ESTATE, only the ground-space row and the commission-free row remain among the
            // optional rows, so commission-free is styled as a single item.
            case ESTATE:
                visibilityUseSpace = visibilityLivingSpace = visibilityGeneralSpace =
                visibilityRooms = visibilityParking = visibilityFurnished = visibilityGarden =
                visibilityTerraceBalcony = visibilityInstantMoveIn = View.GONE;
                ContentBoxTools.makeContentBoxBottom(vSpaceGround);
                ContentBoxTools.makeContentBoxSingleItem(vMustBeCommissionFree);
                break;
            case APPARTMENT_BUILDING:
            case OFFICE:
            case TAVERN:
                visibilityUseSpace = visibilityGroundSpace = visibilityLivingSpace =
                visibilityRooms = visibilityFurnished = visibilityGarden =
                visibilityTerraceBalcony = visibilityInstantMoveIn = View.GONE;
                ContentBoxTools.makeContentBoxBottom(vSpaceGeneral);
                ContentBoxTools.makeContentBoxTop(vMustBeCommissionFree);
                ContentBoxTools.makeContentBoxBottom(vMustHaveParking);
                break;
            default:
                break;
        }

        // Visibility is applied after the switch so that each row gets exactly one final value,
        // whichever branch ran.
        vSpaceUse.setVisibility(visibilityUseSpace);
        vSpaceGround.setVisibility(visibilityGroundSpace);
        vSpaceLiving.setVisibility(visibilityLivingSpace);
        vSpaceGeneral.setVisibility(visibilityGeneralSpace);
        vRooms.setVisibility(visibilityRooms);
        vMustHaveParking.setVisibility(visibilityParking);
        vMustBeFurnished.setVisibility(visibilityFurnished);
        vMustHaveGarden.setVisibility(visibilityGarden);
        vMustHaveTerraceOrBalcony.setVisibility(visibilityTerraceBalcony);
        vInstantMoveIn.setVisibility(visibilityInstantMoveIn);

    }

    /**
     * Forces buy for ESTATE, APPARTMENT_BUILDING and BARE_ATTIC (rent disabled) and rent for
     * SHAREDFLAT (buy disabled); the two checks are independent. The button and the single visible
     * price row then follow USEBUYNOTRENT, and a count is requested.
     */
    private void updateBuyNotRentChoice() {
        EstateDataModel.ObjectType prefObjType =
                EstateDataModel.ObjectType.getObjectTypeForId((Integer) mValues.get(PreferenceKey.OBJECT_TYPE_ID));

        if (prefObjType == EstateDataModel.ObjectType.ESTATE ||
            prefObjType == EstateDataModel.ObjectType.APPARTMENT_BUILDING ||
            prefObjType == EstateDataModel.ObjectType.BARE_ATTIC) {
            mValues.put(PreferenceKey.USEBUYNOTRENT, true);
            vBuyRentRadioRent.setEnabled(false);
        } else {
            vBuyRentRadioRent.setEnabled(true);
        }

        if (EstateDataModel.ObjectType.getObjectTypeForId((Integer) mValues.get(PreferenceKey.OBJECT_TYPE_ID))
                == EstateDataModel.ObjectType.SHAREDFLAT) {
            mValues.put(PreferenceKey.USEBUYNOTRENT, false);
            vBuyRentRadioBuy.setEnabled(false);
        } else {
            vBuyRentRadioBuy.setEnabled(true);
        }

        boolean useBuyNotRent = (Boolean) mValues.get(PreferenceKey.USEBUYNOTRENT);
        if (useBuyNotRent) {
            vBuyRentRadioBuy.setChecked(true);
            vPriceBuy.setVisibility(View.VISIBLE);
            vPriceRent.setVisibility(View.GONE);
        } else {
            vBuyRentRadioRent.setChecked(true);
            vPriceBuy.setVisibility(View.GONE);
            vPriceRent.setVisibility(View.VISIBLE);
        }
        updateResultCount();
    }

    /**
     * A negative bound means "no bound", and the four cases cover each mix. For example, 100000
     * and -1 give "ab € 100000", and -1 and -1 give "egal". Reversed bounds are shown as entered,
     * so 500 and 300 give "€ 500 bis € 300", while prepareQuery sends 300 to 500.
     */
    private void updatePriceBuyText() {
        int priceFrom = ((Integer) mValues.get(PreferenceKey.PRICEBUY_FROM)).intValue();
        int priceTo = ((Integer) mValues.get(PreferenceKey.PRICEBUY_TO)).intValue();

        String from = Integer.toString(priceFrom);
        String to = Integer.toString(priceTo);
        String text = "";

        // The checks are independent ifs that cover disjoint cases, so exactly one of them sets
        // the text.
        if (priceTo < 0 && priceFrom >= 0) {
            text = "ab \u20ac " + from;
        }
        if (priceTo >= 0 && priceFrom < 0) {
            text = "bis \u20ac " + to;
        }
        if (priceTo < 0 && priceFrom < 0) {
            text = "egal";
        }
        if (priceTo >= 0 && priceFrom >= 0) {
            if (priceTo == priceFrom) {
                text = "\u20ac " + from;
            } else {
                text = "\u20ac " + from + " bis \u20ac " + to;
            }
        }

        vPriceBuyText.setText(text);

        updateResultCount();
    }

    /**
     * Same formatting rules as the buy price, applied to the rent bounds, followed by a count
     * request.
     */
    private void updatePriceRentText() {
        int priceFrom = ((Integer) mValues.get(PreferenceKey.PRICERENT_FROM)).intValue();
        int priceTo = ((Integer) mValues.get(PreferenceKey.PRICERENT_TO)).intValue();

        String from = Integer.toString(priceFrom);
        String to = Integer.toString(priceTo);
        String text = "";

        if (priceTo < 0 && priceFrom >= 0) {
            text = "ab \u20ac " + from;
        }
        if (priceTo >= 0 && priceFrom < 0) {
            text = "bis \u20ac " + to;
        }
        if (priceTo < 0 && priceFrom < 0) {
            text = "egal";
        }
        if (priceTo >= 0 && priceFrom >= 0) {
            if (priceTo == priceFrom) {
                text = "\u20ac " + from;
            } else {
                text = "\u20ac " + from + " bis \u20ac " + to;
            }
        }

        vPriceRentText.setText(text);

        updateResultCount();
    }

    /**
     * Each space wrapper refreshes its own label through updateSpaceText and then requests a
     * count, because updateSpaceText does not.
     */
    private void updateSpaceUseText() {
        updateSpaceText(PreferenceKey.SPACE_USE_FROM, PreferenceKey.SPACE_USE_TO, vSpaceUseText);
        updateResultCount();
    }

    private void updateSpaceGroundText() {
        updateSpaceText(PreferenceKey.SPACE_GROUND_FROM, PreferenceKey.SPACE_GROUND_TO, vSpaceGroundText);
        updateResultCount();
    }

    private void updateSpaceLivingText() {
        updateSpaceText(PreferenceKey.SPACE_LIVING_FROM, PreferenceKey.SPACE_LIVING_TO, vSpaceLivingText);
        updateResultCount();
    }

    private void updateSpaceGeneralText() {
        updateSpaceText(PreferenceKey.SPACE_GENERAL_FROM, PreferenceKey.SPACE_GENERAL_TO, vSpaceGeneralText);
        updateResultCount();
    }

    /**
     * Shared by the four space rows, with the same four cases as the prices and an m² suffix. For
     * example, 50 and -1 give "ab 50m²", and 80 and 80 give "80m²".
     */
    private void updateSpaceText(PreferenceKey keyFrom, PreferenceKey keyTo, TextView vSpaceText) {
        int lowerBound = ((Integer) mValues.get(keyFrom)).intValue();
        int upperBound = ((Integer) mValues.get(keyTo)).intValue();

        String from = Integer.toString(lowerBound);
        String to = Integer.toString(upperBound);
        String text = "";

        if (upperBound < 0 && lowerBound >= 0) {
            text = "ab " + from + "m\u00B2";
        }
        if (upperBound >= 0 && lowerBound < 0) {
            text = "bis " + to + "m\u00B2";
        }
        if (upperBound < 0 && lowerBound < 0) {
            text = "egal";
        }
        if (upperBound >= 0 && lowerBound >= 0) {
            if (upperBound == lowerBound) {
                text = from + "m\u00B2";
            } else {
                text = from + "m\u00B2 bis " + to + "m\u00B2";
            }
        }

        vSpaceText.setText(text);
    }

    /**
     * Same cases as space, with locale-formatted numbers and no unit. For example, 2.5 and 4 give
     * "2,5 bis 4" under a locale that uses a decimal comma.
     */
    private void updateRoomsText() {
        float lowerBound = ((Float) mValues.get(PreferenceKey.ROOMS_FROM)).floatValue();
        float upperBound = ((Float) mValues.get(PreferenceKey.ROOMS_TO)).floatValue();

        String from = mNumberFormat.format(lowerBound);
        String to = mNumberFormat.format(upperBound);
        String text = "";

        if (upperBound < 0 && lowerBound >= 0) {
            text = "ab " + from;
        }
        if (upperBound >= 0 && lowerBound < 0) {
            text = "bis " + to;
        }
        if (upperBound < 0 && lowerBound < 0) {
            text = "egal";
        }
        if (upperBound >= 0 && lowerBound >= 0) {
            if (upperBound == lowerBound) {
                text = from;
            } else {
                text = from + " bis " + to;
            }
        }

        vRoomsText.setText(text);

        updateResultCount();
    }

    /**
     * Checking a button fires the notification radio group listener, which stores the matching
     * value again.
     */
    private void updateNotificationRadioGroup() {
        Integer notificationValue = (Integer) mValues.get(PreferenceKey.NOTIFICATION_VALUE);
        if (notificationValue == PREF_VALUE__NOTIFICATION__ONGOING) {
            vNotificationRadioButtonOngoing.setChecked(true);
        } else { // also default: if PREF_VALUE__NOTIFICATION__DAILY
            vNotificationRadioButtonDaily.setChecked(true);
        }
    }

    /**
     * Hands the prepared query to SydetoEstateDataList, together with buy or rent, the
     * notification settings, the object type and whether near search is on. NOTIFICATION_VALUE may
     * be null here when it was removed.
     */
    private void executeQuery() {
        // The query reflects the current row visibility, so filters on hidden rows are left out
        // even when set.
        prepareQuery();
        EstateDataModel.ObjectType objectType = EstateDataModel.ObjectType.getObjectTypeForId((Integer) mValues.get(PreferenceKey.OBJECT_TYPE_ID));

        SydetoEstateDataList.instance().updateQueryString(
                mQuery,
                (Boolean) mValues.get(PreferenceKey.USEBUYNOTRENT),
                (Boolean) mValues.get(PreferenceKey.NOTIFICATION),
                (Integer) mValues.get(PreferenceKey.NOTIFICATION_VALUE),
                objectType,
                ((Integer) mValues.get(PreferenceKey.LOCATION_MODE)) == PREF_VALUE__NEAR);
    }

    /**
     * Clears and refills the shared query. The location filter depends on the mode, the object
     * type and the images flag are always set, and the price filter is set only for the active buy
     * or rent mode. Space, rooms and most feature filters are set only when their row is visible.
     */
    private void prepareQuery() {
        if (mQuery != null) {
            mQuery.clear();
        } else {
            mQuery = new Query();
        }

        int location_mode =  (Integer) mValues.get(PreferenceKey.LOCATION_MODE);

        // If the category list cannot be parsed, the FormatException is logged and building goes
        // on with the remaining filters.
        if (location_mode == PREF_VALUE__LIST) {

            String[] categories = (String[]) mValues.get(PreferenceKey.LOCATION_LIST_VALUES);
            Log.d(this, "activity result: categories: " + Arrays.toString(categories));
            try {
                mQuery.setCategoryFilter(categories);
            } catch (PlaceCategoryPairImpl.FormatException e) {
                Log.d(this, "categories == " + Arrays.toString(categories));
                Log.w(this, e);
            }

        } else
            if (location_mode == PREF_VALUE__NEAR) {

                // No coordinates are read here; the near flag passed along with the query in
                // updateResultCount and executeQuery marks it as a near search.
                Log.d(this, "for Query: setting MockLocationFilter as placeholder for current location");
                mQuery.setLocationFilter(new Query.MockLocationFilter());
                Log.v(this, "location_filter == " + mQuery.getLocationFilter());

            } else {

                // The bounding box is built only if all four map values are present. For example,
                // a center of 48000000 and a span of 30000 give latitudes 47.985 to 48.015; span/2
                // is integer division, so an odd span loses one unit.
                Integer center_lat = (Integer) mValues.get(PreferenceKey.MAP_REGION_CENTER_LAT);
                Integer center_lng = (Integer) mValues.get(PreferenceKey.MAP_REGION_CENTER_LNG);
                Integer span_lat = (Integer) mValues.get(PreferenceKey.MAP_REGION_SPAN_LAT);
                Integer span_lng = (Integer) mValues.get(PreferenceKey.MAP_REGION_SPAN_LNG);

                if (center_lat != null && center_lng != null &&
                        span_lat != null && span_lng != null) {

                    mQuery.setLocationFilter(new Query.LocationFilter(
                            ((double) (center_lat - (span_lat/2))) / 1e6f,
                            ((double) (center_lat + (span_lat/2))) / 1e6f,
                            ((double) (center_lng - (span_lng/2))) / 1e6f,
                            ((double) (center_lng + (span_lng/2))) / 1e6f
                    ));

                }
            }

        // ObjectType Filter
        int type = (Integer) mValues.get(PreferenceKey.OBJECT_TYPE_ID);
        Log.v(this, "setting objecttype in query: "
                + EstateDataModel.ObjectType.getObjectTypeForId(type));
        mQuery.setObjectTypeFilter(EstateDataModel.ObjectType.getObjectTypeForId(type));

        // Neu Filter
        boolean only_new = (Boolean) mValues.get(PreferenceKey.ONLY_NEW);
        // When only-new is off, no date filter is set at all; the images filter below is set
        // either way.
        if (only_new) {
            mQuery.setDateFilter(0L);
        }
        // "only with images" Filter
        boolean only_with_images = (Boolean) mValues.get(PreferenceKey.ONLY_WITH_IMAGES);
        mQuery.setOnlyWithImagesFilter(only_with_images);

        int from, to;
        // Buy/Rent Filter
        boolean use_buy_not_rent = (Boolean) mValues.get(PreferenceKey.USEBUYNOTRENT);
        // If either bound is -1, each end is passed on its own, with -1 turned into null.
        // Otherwise both are set through min and max, so a reversed pair such as 500 and 300
        // becomes lower 300 and upper 500.
        if (use_buy_not_rent) {
            mQuery.setIsBuyNotRent(true);

            from = ((Integer) mValues.get(PreferenceKey.PRICEBUY_FROM)).intValue();
            to = ((Integer) mValues.get(PreferenceKey.PRICEBUY_TO)).intValue();
            if (from == -1 || to == -1) {
                mQuery.setPriceBuyLowerBound(from == -1 ? null : from);
                mQuery.setPriceBuyUpperBound(to == -1 ? null : to);
            } else {
                if (from >= 0) {
                    mQuery.setPriceBuyLowerBound(Math.min(from, to));
                }
                if (to >= 0) {
                    mQuery.setPriceBuyUpperBound(Math.max(from, to));
                }
            }

        } else {

            mQuery.setIsBuyNotRent(false);

            from = ((Integer) mValues.get(PreferenceKey.PRICERENT_FROM)).intValue();
            to = ((Integer) mValues.get(PreferenceKey.PRICERENT_TO)).intValue();
            if (from == -1 || to == -1) {
                mQuery.setPriceRentLowerBound(from == -1 ? null : from);
                mQuery.setPriceRentUpperBound(to == -1 ? null : to);
            } else {
                if (from >= 0) {
                    mQuery.setPriceRentLowerBound(Math.min(from, to));
                }
                if (to >= 0) {
                    mQuery.setPriceRentUpperBound(Math.max(from, to));
                }
            }
        }

        // From here, filters depend on the row visibility set by updateObjectTypeText; for
        // example, a garden requirement toggled while a house was selected is ignored after
        // switching to an apartment, though it stays stored.
        boolean value;

        // Use Space Filter
        if (vSpaceUse.getVisibility() == View.VISIBLE) {
            from = ((Integer) mValues.get(PreferenceKey.SPACE_USE_FROM)).intValue();
            to = ((Integer) mValues.get(PreferenceKey.SPACE_USE_TO)).intValue();
            if (from == -1 || to == -1) {
                mQuery.setSpaceUseFromFilter(from == -1 ? null : from);
                mQuery.setSpaceUseToFilter(to == -1 ? null : to);
            } else {
                if (from >= 0) {
                    mQuery.setSpaceUseFromFilter(Math.min(from, to));
                }
                if (to >= 0) {
                    mQuery.setSpaceUseToFilter(Math.max(from, to));
                }
            }
        }

        // Ground Space Filter
        if (vSpaceGround.getVisibility() == View.VISIBLE) {
            from = ((Integer) mValues.get(PreferenceKey.SPACE_GROUND_FROM)).intValue();
            to = ((Integer) mValues.get(PreferenceKey.SPACE_GROUND_TO)).intValue();
            if (from == -1 || to == -1) {
                mQuery.setSpaceGroundFromFilter(from == -1 ? null : from);
                mQuery.setSpaceGroundToFilter(to == -1 ? null : to);
            } else {
                if (from >= 0) {
                    mQuery.setSpaceGroundFromFilter(Math.min(from, to));
                }
                if (to >= 0) {
                    mQuery.setSpaceGroundToFilter(Math.max(from, to));
                }
            }
        }

        // Living Space Filter
        if (vSpaceLiving.getVisibility() == View.VISIBLE) {
            from = ((Integer) mValues.get(PreferenceKey.SPACE_LIVING_FROM)).intValue();
            to = ((Integer) mValues.get(PreferenceKey.SPACE_LIVING_TO)).intValue();
            if (from == -1 || to == -1) {
                mQuery.setSpaceLivingFromFilter(from == -1 ? null : from);
                mQuery.setSpaceLivingToFilter(to == -1 ? null : to);
            } else {
                if (from >= 0) {
                    mQuery.setSpaceLivingFromFilter(Math.min(from, to));
                }
                if (to >= 0) {
                    mQuery.setSpaceLivingToFilter(Math.max(from, to));
                }
            }
        }

        // General Space Filter
        if (vSpaceGeneral.getVisibility() == View.VISIBLE) {
            from = ((Integer) mValues.get(PreferenceKey.SPACE_GENERAL_FROM)).intValue();
            to = ((Integer) mValues.get(PreferenceKey.SPACE_GENERAL_TO)).intValue();
            if (from == -1 || to == -1) {
                mQuery.setSpaceGeneralFromFilter(from == -1 ? null : from);
                mQuery.setSpaceGeneralToFilter(to == -1 ? null : to);
            } else {
                if (from >= 0) {
                    mQuery.setSpaceGeneralFromFilter(Math.min(from, to));
                }
                if (to >= 0) {
                    mQuery.setSpaceGeneralToFilter(Math.max(from, to));
                }
            }
        }

        // Rooms Filter
        if (vRooms.getVisibility() == View.VISIBLE) {
            float rfrom, rto;
            rfrom = ((Float) mValues.get(PreferenceKey.ROOMS_FROM)).floatValue();
            rto = ((Float) mValues.get(PreferenceKey.ROOMS_TO)).floatValue();
            // Exact float comparison works because the dialog stores exactly -1f for "no bound";
            // bound pairs are reordered with min and max as for prices.
            if (rfrom == -1f || rto == -1f) {
                mQuery.setRoomsFromFilter(rfrom == -1f ? null : rfrom);
                mQuery.setRoomsToFilter(rto == -1f ? null : rto);
            } else {
                if (rfrom >= 0) {
                    mQuery.setRoomsFromFilter(Math.min(rfrom, rto));
                }
                if (rto >= 0) {
                    mQuery.setRoomsToFilter(Math.max(rfrom, rto));
                }
            }
        }

        // MUSTBE_COMMISSION_FREE Filter
        value = (Boolean) mValues.get(PreferenceKey.MUSTBE_COMMISSION_FREE);
        // Not gated by visibility, because updateObjectTypeText never hides the commission-free
        // row.
        if (value) {
            mQuery.setMustBeCommissionFreeFilter();
        }

        // MUSTHAVE_PARKING Filter
        if (vMustHaveParking.getVisibility() == View.VISIBLE) {
            value = (Boolean) mValues.get(PreferenceKey.MUSTHAVE_PARKING);
            if (value) {
                mQuery.setMustHaveParkingFilter();
            }
        }

        // MUSTBE_FURNISHED Filter
        if (vMustBeFurnished.getVisibility() == View.VISIBLE) {
            value = (Boolean) mValues.get(PreferenceKey.MUSTBE_FURNISHED);
            if (value) {
                mQuery.setMustBeFurnishedFilter();
            }
        }

        // MUSTHAVE_GARDEN Filter
        if (vMustHaveGarden.getVisibility() == View.VISIBLE) {
            value = (Boolean) mValues.get(PreferenceKey.MUSTHAVE_GARDEN);
            if (value) {
                mQuery.setMustHaveGardenFilter();
            }
        }

        // MUSTHAVE_TERRACE_OR_BALCONY Filter
        if (vMustHaveTerraceOrBalcony.getVisibility() == View.VISIBLE) {
            value = (Boolean) mValues.get(PreferenceKey.MUSTHAVE_TERRACE_OR_BALCONY);
            if (value) {
                mQuery.setMustHaveTerraceOrBalconyFilter();
            }
        }

        // INSTANT_MOVE_IN Filter
        if (vInstantMoveIn.getVisibility() == View.VISIBLE) {
            if ((Boolean) mValues.get(PreferenceKey.INSTANT_MOVE_IN)) {
                mQuery.setInstantMoveInFilter();
            }
        }
    }

    /**
     * Linear search through the ID array. -1 means not found, which the single-choice list takes
     * as no item checked.
     */
    private int getIndexOfObjectTypeId(int objectTypeId) {
        int i;
        for (i = 0; i < mObjectTypeChoicesIds.length; i++) {
            if (mObjectTypeChoicesIds[i] == objectTypeId) {
                return i;
            }
        }
        i = -1;
        return i;
    }

    /**
     * The four space kinds share the same from and to tables. Current values are turned into
     * spinner positions; on dismiss, the picked positions are turned back into values, with null
     * stored as -1, and the given Runnable refreshes the matching label and count.
     */
    private void showSpaceDialog(int title, int firstSpinnerTitle, int secondSpinnerTitle,
                                 final PreferenceKey keyFrom, final PreferenceKey keyTo,
                                 final Runnable updateSpaceTextMethod) {

        TwoChoicesDialogFragment.TwoChoicesDialogDataBundle data =
                new TwoChoicesDialogFragment.TwoChoicesDialogDataBundle();

        Integer spaceFrom = (Integer) mValues.get(keyFrom);
        data.firstIndex = mSpaceFromChoices.findIndexByValue(spaceFrom);
        data.firstItems = mSpaceFromChoices.keySet().toArray(new String[0]);

        Integer spaceTo = (Integer) mValues.get(keyTo);
        data.secondIndex = mSpaceToChoices.findIndexByValue(spaceTo);
        data.secondItems = mSpaceToChoices.keySet().toArray(new String[0]);

        data.dialogTitleResId = title;
        data.firstSpinnerTitleResId = firstSpinnerTitle;
        data.secondSpinnerTitleResId = secondSpinnerTitle;
        data.positiveButtonTextResId = R.string.abstract__estatesearchsettings__dialog__accept_button_text;
        data.cancelButtonTextResId = R.string.abstract__estatesearchsettings__dialog__cancel_button_text;

        data.dismissListener = new TwoChoicesDialogBuilder.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog, int firstSelectedPosition, int secondSelectedPosition) {
                String from = mSpaceFromChoices.findKeyByIndex(firstSelectedPosition);
                Integer spaceFrom = mSpaceFromChoices.get(from);
                String to = mSpaceToChoices.findKeyByIndex(secondSelectedPosition);
                Integer spaceTo = mSpaceToChoices.get(to);
                // -1 is the sentinel that prepareQuery and updateSpaceText read as "no bound".
                mValues.put(keyFrom, (spaceFrom == null ? -1 : spaceFrom));
                mValues.put(keyTo, (spaceTo == null ? -1 : spaceTo));
                if (updateSpaceTextMethod != null) {
                    updateSpaceTextMethod.run();
                }
            }
        };
        TwoChoicesDialogFragment dialogFragment = TwoChoicesDialogFragment.newInstance(data);
        // The dialog is shown through the child fragment manager, so it is tied to this fragment.
        dialogFragment.show(getChildFragmentManager(), "space_dialog");
    }

    // ------------------- Event Handlers -----------------------

    public void onLocationFilterClicked(View view) {
        // MAP mode is also sent as "list and not near", so the picker opens in list mode for
        // anything but NEAR. When nested, the parent fragment issues the request, so the result
        // reaches onActivityResult here only if the parent passes it on.
        int location_mode = (Integer) mValues.get(PreferenceKey.LOCATION_MODE);
        Intent intent = new Intent(getActivity(), SydetoEstateSearchSettingsLocationActivity.class);
        intent.putExtra(SydetoEstateSearchSettingsLocationActivity.KEY__LIST_AND_NOT_NEAR, location_mode != PREF_VALUE__NEAR);
        intent.putExtra(SydetoEstateSearchSettingsLocationActivity.KEY__LOCATION_LIST, (String[]) mValues.get(PreferenceKey.LOCATION_LIST_VALUES));

        if (getParentFragment() != null) {
            getParentFragment().startActivityForResult(intent, LOCATION_REQUEST_CODE);
        } else {
            startActivityForResult(intent, LOCATION_REQUEST_CODE);
        }
    }


    /**
     * Handles the location picker result and the return from the system location settings; other
     * request codes are logged and ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {

            case LOCATION_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {

                    Log.v(SydetoSearchSettingsFragment.this, "onActivityResult: RESULT_OK");

                    // A RESULT_OK without data changes nothing and skips the refresh below.
                    if (data == null) {
                        // no data present
                        Log.e(SydetoSearchSettingsFragment.this, "Ignoring new settings: No data received via onActivityResult!");
                        return;
                    }

                    if (data.hasExtra(SydetoEstateSearchSettingsLocationActivity.KEY__LIST_AND_NOT_NEAR)) {

                        boolean list_and_not_near = data.getBooleanExtra(SydetoEstateSearchSettingsLocationActivity.KEY__LIST_AND_NOT_NEAR, false);
                        Log.d(SydetoSearchSettingsFragment.this, "list_and_not_near == " + list_and_not_near);
                        // A list result without a category array is logged and leaves the mode and
                        // list unchanged; a near result switches to NEAR even when location is
                        // unavailable, and updateLocationText below may then fall back to LIST.
                        if (list_and_not_near) {

                            String[] categories = data.getStringArrayExtra(SydetoEstateSearchSettingsLocationActivity.KEY__LOCATION_LIST);
                            if (categories == null) {
                                Log.e(SydetoSearchSettingsFragment.this,
                                        "Ignoring new settings: data did not contain String[] at key location_list"
                                );
                            } else {
                                mValues.put(PreferenceKey.LOCATION_MODE, PREF_VALUE__LIST);
                                mValues.put(PreferenceKey.LOCATION_LIST_VALUES, categories);

                                Log.d(SydetoSearchSettingsFragment.this, "received categories: " + Arrays.toString(categories));
                                StringBuilder builder = new StringBuilder();
                                for (int i = 0; i < categories.length; i++) {
                                    PlaceCategoryPairModel pCP = PlaceCategoryPairImpl.parse(categories[i]);
                                    builder.append(pCP.toHumanString());
                                    if (i < categories.length - 1) {
                                        builder.append(", ");
                                    }
                                }
                                mRegionList = builder.toString();
                            }
                        } else {
                            mValues.put(PreferenceKey.LOCATION_MODE, PREF_VALUE__NEAR);
                        }

                    } else {
                        // no "list_or_near" key in received data Bundle
                        Log.e(SydetoSearchSettingsFragment.this, "Ignoring new settings: data did not contain value for key list_or_near");
                    }

                    // Runs for every OK result with data, even when the extras were rejected, so
                    // the label and count are refreshed either way.
                    updateLocationText();
                    updateResultCount();

                } else {
                    Log.v(SydetoSearchSettingsFragment.this, "onActivityResult: RESULT_CANCELED");
                }

                break;

            case LOCATION_SETTINGS_REQUEST_CODE:

                // The result code is not checked; only the location availability after returning
                // decides what happens.
                if (!SydetoLocationManager.instance().isLocationPossible()) {
                    mShowDialogWrongLocationSettingsOnResume = true;
                } else {
                    // Location is possible again, so NEAR is chosen and the label and count
                    // follow.
                    mValues.put(PreferenceKey.LOCATION_MODE, PREF_VALUE__NEAR);
                    setLocationTextToRegionString();

                    updateLocationText();
                    updateResultCount();
                }

                break;

            default:
                Log.e(SydetoSearchSettingsFragment.this, "Ignoring unexpected Request Code: " + requestCode);
                break;

        }

    }

    public void onObjectTypeFilterClicked(View view) {
        showAlertDialog(DIALOG_ID_OBJECTTYPE);
    }

    public void onPriceBuyFilterClicked(View view) {
        showPriceBuyDialog();
    }

    public void onPriceRentFilterClicked(View view) {
        showPriceRentDialog();
    }

    public void onSpaceUseFilterClicked(View view) {
        showSpaceDialog(DIALOG_ID_SPACEUSE);
    }

    public void onSpaceGroundFilterClicked(View view) {
        showSpaceDialog(DIALOG_ID_SPACEGROUND);
    }

    public void onSpaceLivingFilterClicked(View view) {
        showSpaceDialog(DIALOG_ID_SPACELIVING);
    }

    public void onSpaceGeneralFilterClicked(View view) {
        showSpaceDialog(DIALOG_ID_SPACEGENERAL);
    }

    public void onRoomsFilterClicked(View view) {
        showRoomsDialog();
    }

    /**
     * Persists first, then executes, then notifies, so the saved preferences and the executed
     * query come from the same values. The just-query path calls this with a null view.
     */
    public void onSearchBtnClicked(View view) {
        persistValues();
        executeQuery();
        if (mSearchSettingsObserver != null) {
            mSearchSettingsObserver.onSearchSettingsChanged();
        }
    }

    /**
     * Only notifies the observer; edits remain in mValues but are not persisted.
     */
    public void onCancelBtnClicked(View view) {
        if (mSearchSettingsObserver != null) {
            mSearchSettingsObserver.onSearchSettingsCancelled();
        }
    }


    // ------------------- Dialogs -------------------------

    public void showPriceBuyDialog() {

        // Opens the buy-price dialog preselected from the stored bounds; on dismiss, the picked
        // labels are turned back into values, with null stored as -1.
        TwoChoicesDialogFragment.TwoChoicesDialogDataBundle buyPriceData =
                new TwoChoicesDialogFragment.TwoChoicesDialogDataBundle();

        Integer buyPriceFrom = (Integer) mValues.get(PreferenceKey.PRICEBUY_FROM);
        buyPriceData.firstIndex = mPriceBuyFromChoices.findIndexByValue(buyPriceFrom);
        buyPriceData.firstItems = mPriceBuyFromChoices.keySet().toArray(new String[0]);

        Integer buypriceTo = (Integer) mValues.get(PreferenceKey.PRICEBUY_TO);
        buyPriceData.secondIndex = mPriceBuyToChoices.findIndexByValue(buypriceTo);
        buyPriceData.secondItems = mPriceBuyToChoices.keySet().toArray(new String[0]);

        buyPriceData.dialogTitleResId = R.string.abstract__estatesearchsettings__pricebuy__dialog_title;
        buyPriceData.firstSpinnerTitleResId = R.string.abstract__estatesearchsettings__pricebuy__firstspinner_title;
        buyPriceData.secondSpinnerTitleResId = R.string.abstract__estatesearchsettings__pricebuy__secondspinner_title;
        buyPriceData.positiveButtonTextResId = R.string.abstract__estatesearchsettings__dialog__accept_button_text;
        buyPriceData.cancelButtonTextResId = R.string.abstract__estatesearchsettings__dialog__cancel_button_text;

        buyPriceData.dismissListener = new TwoChoicesDialogBuilder.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog, int firstSelectedPosition, int secondSelectedPosition) {
                String from = mPriceBuyFromChoices.findKeyByIndex(firstSelectedPosition);
                Integer priceFrom = mPriceBuyFromChoices.get(from);
                String to = mPriceBuyToChoices.findKeyByIndex(secondSelectedPosition);
                Integer priceTo = mPriceBuyToChoices.get(to);
                mValues.put(PreferenceKey.PRICEBUY_FROM, (priceFrom == null ? -1 : priceFrom));
                mValues.put(PreferenceKey.PRICEBUY_TO, (priceTo == null ? -1 : priceTo));
                // Refreshes the label and, through updatePriceBuyText, the result count.
                updatePriceBuyText();
            }
        };
        TwoChoicesDialogFragment priceDialog = TwoChoicesDialogFragment.newInstance(buyPriceData);
        priceDialog.show(getChildFragmentManager(), "price_buy_dialog");

    }

    public void showPriceRentDialog() {

        // Same flow as the buy-price dialog, using the rent tables and keys.
        TwoChoicesDialogFragment.TwoChoicesDialogDataBundle rentPriceData =
                new TwoChoicesDialogFragment.TwoChoicesDialogDataBundle();

        Integer priceFrom = (Integer) mValues.get(PreferenceKey.PRICERENT_FROM);
        rentPriceData.firstIndex = mPriceRentFromChoices.findIndexByValue(priceFrom);
        rentPriceData.firstItems = mPriceRentFromChoices.keySet().toArray(new String[0]);

        Integer priceTo = (Integer) mValues.get(PreferenceKey.PRICERENT_TO);
        rentPriceData.secondIndex = mPriceRentToChoices.findIndexByValue(priceTo);
        rentPriceData.secondItems = mPriceRentToChoices.keySet().toArray(new String[0]);

        rentPriceData.dialogTitleResId = R.string.abstract__estatesearchsettings__pricerent__dialog_title;
        rentPriceData.firstSpinnerTitleResId = R.string.abstract__estatesearchsettings__pricerent__firstspinner_title;
        rentPriceData.secondSpinnerTitleResId = R.string.abstract__estatesearchsettings__pricerent__secondspinner_title;
        rentPriceData.positiveButtonTextResId = R.string.abstract__estatesearchsettings__dialog__accept_button_text;
        rentPriceData.cancelButtonTextResId = R.string.abstract__estatesearchsettings__dialog__cancel_button_text;

        rentPriceData.dismissListener = new TwoChoicesDialogBuilder.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog, int firstSelectedPosition, int secondSelectedPosition) {
                String from = mPriceRentFromChoices.findKeyByIndex(firstSelectedPosition);
                Integer priceFrom = mPriceRentFromChoices.get(from);
                String to = mPriceRentToChoices.findKeyByIndex(secondSelectedPosition);
                Integer priceTo = mPriceRentToChoices.get(to);
                mValues.put(PreferenceKey.PRICERENT_FROM, (priceFrom == null ? -1 : priceFrom));
                mValues.put(PreferenceKey.PRICERENT_TO, (priceTo == null ? -1 : priceTo));
                updatePriceRentText();
            }
        };
        TwoChoicesDialogFragment rentPriceDialog = TwoChoicesDialogFragment.newInstance(rentPriceData);
        rentPriceDialog.show(getChildFragmentManager(), "rent_price_dialog");
    }

    private void showRoomsDialog() {
        // Same flow for room counts, using Float tables; a null pick is stored as -1f, the
        // sentinel prepareQuery compares against.
        TwoChoicesDialogFragment.TwoChoicesDialogDataBundle data =
                new TwoChoicesDialogFragment.TwoChoicesDialogDataBundle();

        Float roomsFrom = (Float) mValues.get(PreferenceKey.ROOMS_FROM);
        data.firstIndex = mRoomsFromChoices.findIndexByValue(roomsFrom);
        data.firstItems = mRoomsFromChoices.keySet().toArray(new String[0]);

        Float roomsTo = (Float) mValues.get(PreferenceKey.ROOMS_TO);
        data.secondIndex = mRoomsToChoices.findIndexByValue(roomsTo);
        data.secondItems = mRoomsToChoices.keySet().toArray(new String[0]);

        data.dialogTitleResId = R.string.abstract__estatesearchsettings__rooms__dialog_title;
        data.firstSpinnerTitleResId = R.string.abstract__estatesearchsettings__rooms__firstspinner_title;
        data.secondSpinnerTitleResId = R.string.abstract__estatesearchsettings__rooms__secondspinner_title;
        data.positiveButtonTextResId = R.string.abstract__estatesearchsettings__dialog__accept_button_text;
        data.cancelButtonTextResId = R.string.abstract__estatesearchsettings__dialog__cancel_button_text;

        data.dismissListener = new TwoChoicesDialogBuilder.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog, int firstSelectedPosition, int secondSelectedPosition) {
                String from = mRoomsFromChoices.findKeyByIndex(firstSelectedPosition);
                Float roomsFrom = mRoomsFromChoices.get(from);
                String to = mRoomsToChoices.findKeyByIndex(secondSelectedPosition);
                Float roomsTo = mRoomsToChoices.get(to);
                Log.v(SydetoSearchSettingsFragment.this, "secondSelectedPosition == " + secondSelectedPosition);
                Log.v(SydetoSearchSettingsFragment.this, "to == " + to);
                Log.v(SydetoSearchSettingsFragment.this, "roomsTo == " + roomsTo);
                mValues.put(PreferenceKey.ROOMS_FROM, (roomsFrom == null ? -1f : roomsFrom));
                mValues.put(PreferenceKey.ROOMS_TO, (roomsTo == null ? -1f : roomsTo));
                updateRoomsText();
            }
        };
        TwoChoicesDialogFragment roomsDialog = TwoChoicesDialogFragment.newInstance(data);
        roomsDialog.show(getChildFragmentManager(), "rooms_dialog");
    }

    /**
     * Maps each space dialog ID to its titles, keys and label refresher; any other ID shows
     * nothing.
     */
    private void showSpaceDialog(int type) {
        switch (type) {
            case DIALOG_ID_SPACEUSE:
                showSpaceDialog(R.string.abstract__estatesearchsettings__space_use__dialog_title,
                        R.string.abstract__estatesearchsettings__space_use__firstspinner_title,
                        R.string.abstract__estatesearchsettings__space_use__secondspinner_title,
                        PreferenceKey.SPACE_USE_FROM, PreferenceKey.SPACE_USE_TO,
                        new Runnable() {
                            @Override
                            public void run() {
                                updateSpaceUseText();
                            }
                        });
                break;
            case DIALOG_ID_SPACEGROUND:
                showSpaceDialog(R.string.abstract__estatesearchsettings__space_ground__dialog_title,
                        R.string.abstract__estatesearchsettings__space_ground__firstspinner_title,
                        R.string.abstract__estatesearchsettings__space_ground__secondspinner_title,
                        PreferenceKey.SPACE_GROUND_FROM, PreferenceKey.SPACE_GROUND_TO,
                        new Runnable() {
                            @Override
                            public void run() {
                                updateSpaceGroundText();
                            }
                        });
                break;
            case DIALOG_ID_SPACELIVING:
                showSpaceDialog(R.string.abstract__estatesearchsettings__space_living__dialog_title,
                        R.string.abstract__estatesearchsettings__space_living__firstspinner_title,
                        R.string.abstract__estatesearchsettings__space_living__secondspinner_title,
                        PreferenceKey.SPACE_LIVING_FROM, PreferenceKey.SPACE_LIVING_TO,
                        new Runnable() {
                            @Override
                            public void run() {
                                updateSpaceLivingText();
                            }
                        });
                break;
            case DIALOG_ID_SPACEGENERAL:
                showSpaceDialog(R.string.abstract__estatesearchsettings__space_general__dialog_title,
                        R.string.abstract__estatesearchsettings__space_general__firstspinner_title,
                        R.string.abstract__estatesearchsettings__space_general__secondspinner_title,
                        PreferenceKey.SPACE_GENERAL_FROM, PreferenceKey.SPACE_GENERAL_TO,
                        new Runnable() {
                            @Override
                            public void run() {
                                updateSpaceGeneralText();
                            }
                        });
                break;
        }
    }

    /**
     * Builds the AlertDialog and shows it inside a SydetoDialogFragment under a fixed tag. From
     * SDK 14 on, a different network location wording is filled into the messages.
     */
    private void showAlertDialog(int type) {

        AlertDialog dialog = null;
        String dialogTag = null;

        String locationStr;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            locationStr = getString(R.string.abstract__estatesearchsettings__network_location_4);
        } else {
            locationStr = getString(R.string.abstract__estatesearchsettings__network_location);
        }


        switch (type) {
            case DIALOG_ID_OBJECTTYPE:
                // Preselects the current type, or none when getIndexOfObjectTypeId returns -1.
                // Choosing a different type resets all four price bounds to -1, then refreshes
                // rows, buy/rent, price labels and the count; choosing the same type only closes
                // the dialog. Space and rooms bounds are kept.
                int objectTypeId = ((Integer) mValues.get(PreferenceKey.OBJECT_TYPE_ID)).intValue();
                int idx = getIndexOfObjectTypeId(objectTypeId);
                dialog = new AlertDialog.Builder(getActivity()).setTitle(
                        R.string.abstract__estatesearchsettings__object_type__dialog_title)
                        .setSingleChoiceItems(
                                mObjectTypeChoiceStrings,
                                idx,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int item) {
                                        int objectTypeId = mObjectTypeChoicesIds[item];
                                        int oldTypeId = (Integer) mValues.get(PreferenceKey.OBJECT_TYPE_ID);
                                        if (oldTypeId != objectTypeId) {
                                            mValues.put(PreferenceKey.OBJECT_TYPE_ID, objectTypeId);
                                            mValues.put(PreferenceKey.PRICEBUY_FROM, -1);
                                            mValues.put(PreferenceKey.PRICEBUY_TO, -1);
                                            mValues.put(PreferenceKey.PRICERENT_FROM, -1);
                                            mValues.put(PreferenceKey.PRICERENT_TO, -1);
                                            updateObjectTypeText();
                                            updateBuyNotRentChoice();
                                            updatePriceBuyText();
                                            updatePriceRentText();
                                        }
                                        dialog.dismiss();
                                    }
                                }).create();
                dialogTag = "object_id_dialog";
                break;
            case DIALOG_NO_POSITION_ALLOWED:

                // The positive button opens the system location settings with
                // LOCATION_SETTINGS_REQUEST_CODE, handled in onActivityResult; the negative button
                // switches to LIST mode and shows the region label.
                dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.abstract__estatesearchsettings__no_position_allowed_dialog_title)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(String.format(
                        getString(R.string.abstract__estatesearchsettings__no_position_allowed_dialog_message),
                        locationStr))
                .setPositiveButton(
                        R.string.abstract__estatesearchsettings__no_position_allowed_dialog_positive_button,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), LOCATION_SETTINGS_REQUEST_CODE);
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(R.string.abstract__estatesearchsettings__no_position_allowed_dialog_negative_button,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                mValues.put(PreferenceKey.LOCATION_MODE, PREF_VALUE__LIST);
                                setLocationTextToRegionString();
                            }
                        })
                .create();
                dialogTag = "no_position_allowed";

                break;
            case DIALOG_WRONG_LOCATION_SETTINGS:

                // locationStr is passed twice to the message format.
                String messageStr = String.format(
                        getString(R.string.abstract__estatesearchsettings__no_position_allowed_dialog_do_not_enable_gps_message),
                        locationStr,
                        locationStr
                        );
                dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.abstract__estatesearchsettings__no_position_allowed_dialog_title)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(messageStr)
                .setPositiveButton(
                        R.string.abstract__estatesearchsettings__no_position_allowed_dialog_positive_button,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), LOCATION_SETTINGS_REQUEST_CODE);
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(R.string.abstract__estatesearchsettings__no_position_allowed_dialog_negative_button,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                mValues.put(PreferenceKey.LOCATION_MODE, PREF_VALUE__LIST);
                                setLocationTextToRegionString();
                            }
                        })
                .create();
                dialogTag = "wrong_location_settings";

                break;
            default:
                break;
        }

        // The dialog is wrapped in SydetoDialogFragment and shown through the child fragment
        // manager under the tag chosen above.
        SydetoDialogFragment dialogFragment = SydetoDialogFragment.newInstance();
        dialogFragment.setDialog(dialog);
        dialogFragment.show(getChildFragmentManager(), dialogTag);

    }

    /**
     * Each key's name is its preference key, so renaming a constant leaves its stored value
     * unread, and reordering does not matter. valueType chooses the getter and setter in
     * loadPersistedValues and persistValues and the cast that readers use.
     */
    private enum PreferenceKey {
        LOCATION_MODE(Integer.class), 
        LOCATION_LIST_VALUES(String[].class),
        MAP_REGION_CENTER_LAT(Integer.class),
        MAP_REGION_CENTER_LNG(Integer.class),
        MAP_REGION_SPAN_LAT(Integer.class),
        MAP_REGION_SPAN_LNG(Integer.class),
        OBJECT_TYPE_ID(Integer.class), 
        ONLY_NEW(Boolean.class),
		USEBUYNOTRENT(Boolean.class),
        PRICEBUY_FROM(Integer.class),
        PRICEBUY_TO(Integer.class),
        PRICERENT_FROM(Integer.class),
        PRICERENT_TO(Integer.class),
        SPACE_USE_FROM(Integer.class),
        SPACE_USE_TO(Integer.class),
        SPACE_GROUND_FROM(Integer.class),
        SPACE_GROUND_TO(Integer.class),
        SPACE_LIVING_FROM(Integer.class),
        SPACE_LIVING_TO(Integer.class),
        SPACE_GENERAL_FROM(Integer.class),
        SPACE_GENERAL_TO(Integer.class),
        ROOMS_FROM(Float.class),
        ROOMS_TO(Float.class),
        MUSTBE_COMMISSION_FREE(Boolean.class),
        MUSTHAVE_PARKING(Boolean.class),
        MUSTBE_FURNISHED(Boolean.class),
        MUSTHAVE_GARDEN(Boolean.class),
        MUSTHAVE_TERRACE_OR_BALCONY(Boolean.class),
        NOTIFICATION(Boolean.class),
        INSTANT_MOVE_IN(Boolean.class),
        ONLY_WITH_IMAGES(Boolean.class), //get postings with images only
        /**
         * The only key that can be missing from mValues; it is removed when notifications are
         * unavailable or no radio button is recognised.
         */
        NOTIFICATION_VALUE(Integer.class);

        public final String key;
        public final Class<?> valueType;

        private PreferenceKey(Class<?> valueType) {
            key = name();
            this.valueType = valueType;
        }
    }

}
