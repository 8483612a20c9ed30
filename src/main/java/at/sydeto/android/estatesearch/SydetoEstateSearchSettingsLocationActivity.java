package at.sydeto.android.estatesearch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import at.sydeto.android.R;
import at.sydeto.android.SydetoLocationManager;
import at.sydeto.android.model.PlaceCategoryPairImpl;
import at.sydeto.android.model.PlaceCategoryPairModel;
import at.sydeto.android.model.SydetoSuggestedPlace;
import at.sydeto.android.settings.SydetoSettingsActivity;
import at.sydeto.android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lets the user choose between searching near the current position or in a list of selected places.
 */
public class SydetoEstateSearchSettingsLocationActivity
        extends Activity
{
    // requestCodes for asynchronous calls

    private static enum RequestCode
    {
        /**
         * Each constant's ordinal is its request code, and onActivityResult maps the code back
         * through values(). Only these constants may start activities for a result here.
         */
        AREA_PICKER,
        TEXT_SEARCH,
        LOCATION_SETTINGS,
    }

    // dialog constants

    /** dialog displayed when the location is still not possible after visiting the location settings */
    private static final int DIALOG_WRONG_LOCATION_SETTINGS = 3380;

    /** dialog displayed when "near" is chosen but the location is not possible */
    protected static final int NO_POSITION_ALLOWED = 1000;

    /** result key: the selected location */
    public static final String ACTIVITY_RESULT__PLACE_CATEGORY_STRING = "activity_result__place_category_string";

    /** use "list" or "near" */
    public static final String KEY__LIST_AND_NOT_NEAR = "list_or_near";
    /** list of parseable place/category strings */
    public static final String KEY__LOCATION_LIST = "location_list";

    public static final String VALUE__LIST = "list";
    public static final String VALUE__NEAR = "near";

    // GUI elements
    private ViewGroup    vContainerNear;
    private ViewGroup    vContainerList;
    private EditText     vNewCityText;
    private RadioGroup   vSwitcherGroup;
    private RadioButton  vSwitcherList;
    private RadioButton  vSwitcherNear;
    private LinearLayout vCityList;
    private View         vCityListEmpty;

    // variables

    /** last selected id from "text" search activity */
    private String mLastSelectedLocationId = null;

    /** was the "use list not near" radio button chosen? */
    private boolean mUseListAndNotNear = false;
    /** currently selected locations */
    private List<PlaceCategoryPairModel> mLocationList = new ArrayList<PlaceCategoryPairModel>();

    /** inflater */
    private LayoutInflater mInflater;

	@Override
	protected void onCreate(Bundle state)
	{
		super.onCreate(state);

		// initialize
		
        mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // GUI preparations
        
        setContentView(R.layout.abstract__estatesearchsettings_location__layout);
        
        // Order matters: views must be found before anything touches them, and mLocationList must
        // be filled from the intent before initViews builds its rows.
        findViews();
		loadIntentValues();
        initViews();

        // initial GUI preparations

        showListOrNear();

        // update data for our own use

        updateActivityResult();
	}

    /*--------------------------------------------------
    | 
    | DIALOG METHODS
    | 
    ---------------------------------------------------*/

    @SuppressWarnings("incomplete-switch")
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog alertDialog = null;
        
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // The name of the location setting shown in the dialogs differs from API level 14 on.
        String locationStr =
               Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                ? getString(R.string.abstract__estatesearchsettings__network_location_4) 
                : getString(R.string.abstract__estatesearchsettings__network_location);
        
        switch (id) {

            case DIALOG_WRONG_LOCATION_SETTINGS:

                // The message format takes the location setting name twice.
                String messageStr = String.format(
                        getString(R.string.abstract__estatesearchsettings__no_position_allowed_dialog_do_not_enable_gps_message),
                        locationStr, locationStr);

                alertDialogBuilder.setTitle(R.string.abstract__estatesearchsettings__no_position_allowed_dialog_title)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage(messageStr)
                        .setPositiveButton(
                                R.string.abstract__estatesearchsettings__no_position_allowed_dialog_positive_button,
                                new Dialog.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        startActivityForResult(new Intent(
                                                Settings.ACTION_LOCATION_SOURCE_SETTINGS), RequestCode.LOCATION_SETTINGS.ordinal());
                                        dialog.dismiss();
                                        // Whichever button is chosen, the mode falls back to the
                                        // list. The settings screen's result is handled in
                                        // onActivityResult under LOCATION_SETTINGS.
                                        mUseListAndNotNear = true;
                                        updateActivityResult();
                                        showListOrNear();
                                    }
                                })
                        .setNegativeButton(
                                R.string.abstract__estatesearchsettings__no_position_allowed_dialog_negative_button,
                                new Dialog.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        mUseListAndNotNear = true;
                                        updateActivityResult();
                                        showListOrNear();
                                    }
                                }).create();

                alertDialog = alertDialogBuilder.create();

                break;

            case NO_POSITION_ALLOWED:
                alertDialogBuilder.setTitle(R.string.abstract__estatesearchsettings__no_position_allowed_dialog_title);
                alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                alertDialogBuilder.setMessage(String.format(getString(
                        R.string.abstract__estatesearchsettings__no_position_allowed_dialog_message), locationStr));
                alertDialogBuilder.setPositiveButton(
                        R.string.abstract__estatesearchsettings__no_position_allowed_dialog_positive_button,
                        new Dialog.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                                        RequestCode.LOCATION_SETTINGS.ordinal());
                                dialog.dismiss();
                                mUseListAndNotNear = true;
                                updateActivityResult();
                                showListOrNear();
                            }
                        });
                alertDialogBuilder.setNegativeButton(
                        R.string.abstract__estatesearchsettings__no_position_allowed_dialog_negative_button,
                        new Dialog.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                mUseListAndNotNear = true;
                                updateActivityResult();
                                showListOrNear();
                            }
                        });

                alertDialog = alertDialogBuilder.create();

                break;

        }

        // Ids other than the two dialog ids return null.
        return alertDialog;
    }
    
    /*--------------------------------------------------
    | 
    | OPTIONS MENU METHODS
    | 
    ---------------------------------------------------*/

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.sydeto__estatesearchsettings_menu, menu);
        
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	// Unknown items return false so the platform can still handle them.
    	boolean consumed = true;
    	
    	if (item.getItemId() == R.id.sydeto__estate_menu_settings)
    	{
    		Intent settingsIntent = new Intent(this, SydetoSettingsActivity.class);
    		startActivity(settingsIntent);
    	}
    	else if (item.getItemId() == R.id.sydeto__estate_menu_empty_locations) {
    	    removeAllCityEntries();
    	}
    	else
    	{
    		consumed = false;
    	}
    	
    	return consumed;
    }

    /*--------------------------------------------------
    | 
    | INITIALIZATION METHODS
    | 
    ---------------------------------------------------*/

    private void findViews()
    {
        vSwitcherGroup = (RadioGroup)findViewById(R.id.sydeto__estatesearchsettings_location__switcher_group);
        vSwitcherList  = (RadioButton)findViewById(R.id.sydeto__estatesearchsettings_location__switcher_list);
        vSwitcherNear  = (RadioButton)findViewById(R.id.sydeto__estatesearchsettings_location__switcher_near);

        vContainerNear = (ViewGroup)findViewById(R.id.sydeto__estatesearchsettings_location__container_near);
        vContainerList = (ViewGroup)findViewById(R.id.sydeto__estatesearchsettings_location__container_list);

        vNewCityText = (EditText)findViewById(R.id.sydeto__estatesearchsettings_location__newcity_text);
        vCityList = (LinearLayout)findViewById(R.id.sydeto__estatesearchsettings_location__city_list);
        vCityListEmpty = findViewById(R.id.sydeto__estatesearchsettings_location__city_list_empty);
    }

    /**
     * Reads the initial values from the intent
     */
    private void loadIntentValues()
    {
        Intent     intent = getIntent();
        
        // Without the extra, the mode keeps the field default, which is false ("near").
        mUseListAndNotNear = intent.getBooleanExtra(KEY__LIST_AND_NOT_NEAR, mUseListAndNotNear);
        
        // load initial categories

        String[] list = intent.getStringArrayExtra(KEY__LOCATION_LIST);

        Log.d(this, "initializing categories from intent: " + Arrays.toString(list));

        // A missing array keeps the current list. Empty strings are skipped, and entries that fail
        // to parse are logged and dropped.
        if (list != null) {
            mLocationList.clear();
            for (String s : list) {
                if (s.length() > 0) {
                    try {
                        mLocationList.add(PlaceCategoryPairImpl.parse(s));
                    }
                    catch (PlaceCategoryPairImpl.FormatException ex) {
                        Log.w(this, ex);
                    }
                }
            }
        }
    }

    private void initViews()
    {
        vSwitcherGroup.setOnCheckedChangeListener(new OnCheckedChangeListener()
                {
                    public void onCheckedChanged(RadioGroup group, int checkedId)
                    {

                        // if near was chosen, test if we can take the location now
                        if (checkedId == R.id.sydeto__estatesearchsettings_location__switcher_near)
                        {
                            if ((SydetoLocationManager.instance().isLocationPossible()))
                            {
                                mUseListAndNotNear = false;
                                updateActivityResult();
                                showListOrNear();
                            }
                            else
                            {
                                // The mode does not change here. Both buttons of this dialog
                                // switch to the list, and the settings path may switch to near
                                // later.
                                showDialog(NO_POSITION_ALLOWED);
                            }
                        }
                        // use the list of selected areas
                        else if (checkedId == R.id.sydeto__estatesearchsettings_location__switcher_list)
                        {
                            mUseListAndNotNear = true;
                            updateActivityResult();
                            showListOrNear();
                        }
                        // should not happen
                        else
                        {
                            Log.w(this, "unknown id of radiobutton");
                        }
                    }
                });

        // remove all entries
        vCityList.removeAllViews();
        // re-add all cities
        List<PlaceCategoryPairModel> list = mLocationList;
        // The field is replaced by an empty list so that addCityEntry rebuilds rows and list
        // together from the values read from the intent, sorting them and dropping duplicate
        // category ids.
        mLocationList = new ArrayList<PlaceCategoryPairModel>(mLocationList.size());
        for (PlaceCategoryPairModel place : list) {
            addCityEntry(place);
        }

        // update result
        updateActivityResult();
    }

    /*--------------------------------------------------
    | 
    | ACTIVITY LAUNCH METHODS
    | 
    ---------------------------------------------------*/

    @Override
    protected void onActivityResult(int requestCodeOrdinal, int resultCode, Intent data)
    {
        // Request codes are RequestCode ordinals. A result for any code outside 0..2 makes this
        // lookup throw ArrayIndexOutOfBoundsException.
        RequestCode requestCode = RequestCode.values()[requestCodeOrdinal];
        
        switch (requestCode) {

            case LOCATION_SETTINGS:
                // If location is still not possible after the settings screen, the second dialog
                // asks again, and its buttons also fall back to list mode.
                if (!SydetoLocationManager.instance().isLocationPossible()) {
                        showDialog(DIALOG_WRONG_LOCATION_SETTINGS);
                    }
                    else {
                        // Checking "near" goes through the radio group listener, which tests the
                        // location again before switching to near mode.
                        vSwitcherNear.setChecked(true);
                    }
                    break;

            case TEXT_SEARCH:
                // make newcity visible again
                vNewCityText.setVisibility(View.VISIBLE);

                if (resultCode == RESULT_OK) {

                    // display selected city (if any)
                    SydetoSuggestedPlace place = (SydetoSuggestedPlace) data.getSerializableExtra(ACTIVITY_RESULT__PLACE_CATEGORY_STRING);
                    if (place != null) {

                        // remember last selected id
                        mLastSelectedLocationId = place.getId();

                        // A place with children adds each child instead of the place itself, then
                        // drops the place's parents. Repeated removals of the same parents find
                        // nothing and change nothing.
                        if (place.getSuperkatchilds() != null && place.getSuperkatchilds().size() > 0) {
                            for (SydetoSuggestedPlace superkatchild : place.getSuperkatchilds()) {
                                addCityEntry(PlaceCategoryPairImpl.fromSydetoSuggestedPlace(superkatchild));
                                // check if any parents need to be removed
                                removeParentsForPlace(place);
                            }
                        }
                        else {
                            Integer plz = null;
                            try {
                                // A missing, empty or non-numeric value leaves plz null.
                                // Surrounding whitespace is trimmed before parsing, so a blank
                                // value also ends as null.
                                if (place.getPlz() != null && place.getPlz().length() > 0) {
                                    plz = Integer.valueOf(place.getPlz().trim());
                                }
                            }
                            catch (NumberFormatException ex) {
                                // this is not fatal
                            }
                            // place.getId() must be a decimal integer string. Otherwise
                            // Integer.valueOf throws a NumberFormatException, and it is not caught
                            // here.
                            addCityEntry(new PlaceCategoryPairImpl(plz, place.getOrt(), Integer.valueOf(place.getId())));

                            // in case this place had parents already in the list they must be removed now
                            removeParentsForPlace(place);
                        }

                        // update display
                        updateActivityResult();
                        showListOrNear();
                    }
                    else {
                        Log.w(this, "place/category missing in data!");
                    }
                }

                break;

            case AREA_PICKER:
                handlePickAreasResult(resultCode, data);
                break;
        }
    }

    private void removeParentsForPlace(SydetoSuggestedPlace place)
    {
        List<String> parents = place.getParents();
        if (parents != null && parents.size() > 0) {
            for (String placeIdString : parents) {
                // Parent ids are parsed the same way, so each must be an integer string. Ids that
                // are not in the list are ignored by removeCityEntry.
                removeCityEntry(Integer.valueOf(placeIdString));
            }
        }
    }

    /*--------------------------------------------------
    | 
    | CLICK HANDLER METHODS
    | 
    ---------------------------------------------------*/

    public void onWasteBinClicked(View view) {
        // search for first view that has direct parent vCityList to obtain index into vCityList
        View v = view;
        while (v.getParent() != vCityList) {
            v = (View) v.getParent();
        }
        // This relies on the row alignment: the clicked row's child index is also its index in
        // mLocationList. The clicked view must lie inside a row of vCityList, since the walk up
        // the parents has no other stop.
        int index = vCityList.indexOfChild(v);
        removeCityEntry(mLocationList.get(index));
        updateActivityResult();
        showListOrNear();
    }

    public void onSearchFieldClicked(View v)
    {
        Log.v(this, "onSearchFieldClicked " + v);
        // The field stays hidden while the text search runs and is shown again in
        // onActivityResult.
        vNewCityText.setVisibility(View.GONE);
        Intent text = new Intent(this, SydetoEstateSearchSettingsLocationTextSearchActivity.class);
        if (mLastSelectedLocationId != null) {
            // This is sent only when a place was picked by text search before. An area picker
            // result clears it.
            text.putExtra(SydetoEstateSearchSettingsLocationTextSearchActivity.INTENT_KEY__LAST_SELECTED_ID__STRING, mLastSelectedLocationId);
        }
        startActivityForResult(text, RequestCode.TEXT_SEARCH.ordinal());
    }

    public void onApplyBtnClicked(View view)
    {
        setResult(RESULT_OK, mActivityResult);
        finish();
    }

    public void onCancelBtnClicked(View view)
    {
        setResult(RESULT_CANCELED); // TODO: check if this is needed, or the default is sufficient
        finish();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        setResult(RESULT_CANCELED); // TODO: check if this is needed, or the default is sufficient
    }

    /*--------------------------------------------------
    | 
    | AREA PICKER METHODS
    | 
    ---------------------------------------------------*/

    /**
    *  Start area picker
    *  
    *  @param view
    */
   public void handlePickAreasClicked(View view) {
       Intent intent = new Intent(this, AreaPickerMapActivity.class);
       // mLocationList is only ever assigned an ArrayList, so the cast to Serializable holds.
       intent.putExtra(AreaPickerMapActivity.IntentExtrasKey.SELECTED_CATEGORIES.name(), (Serializable) mLocationList);
       startActivityForResult(intent, RequestCode.AREA_PICKER.ordinal());
   }

   /**
    * Inspects the result
    *
    * @param data
    */
   private void handlePickAreasResult(int resultCode, Intent data) {
       Log.v(this, "returning from AreaPicker");
       if (resultCode == RESULT_OK) {
           if (data == null) {
               Log.v(this, "... but no Intent");
           }
           else {
               Bundle extras = data.getExtras();
               if (extras == null) {
                   Log.v(this, "... but no extras");
               }
               else {
                   // An area picker result clears the remembered text search selection.
                   mLastSelectedLocationId = null;
                   Object selectedCategories = extras.get(AreaPickerMapActivity.ResultKey.SELECTED_CATEGORIES.name());
                   Object deselectedCategories = extras.get(AreaPickerMapActivity.ResultKey.DESELECTED_CATEGORIES.name());
                   // Both keys must be present, or nothing changes. Additions run before removals,
                   // so a category in both collections ends up removed.
                   if (selectedCategories != null && deselectedCategories != null) {

                       if (selectedCategories instanceof Iterable<?>) {
                           Iterable<?> iter = (Iterable<?>) selectedCategories;
                           for (Object o : iter) {
                               if (o instanceof PlaceCategoryPairModel) {
                                   PlaceCategoryPairModel pcm = (PlaceCategoryPairModel) o;
                                   Log.v(this, "adding entry: " + pcm);
                                   addCityEntry(pcm);
                               }
                               else {
                                   Log.e(this, "object in iterable not of type PlaceCategoryPairModel but " + o.getClass().toString());
                               }
                           }
                       }
                       else {
                           Log.e(this, "object in extras at \"" + AreaPickerMapActivity.ResultKey.SELECTED_CATEGORIES.name() + "\" must be of type Iterable<PlaceCategoryPairModel>.");
                       }

                       if (deselectedCategories instanceof Iterable<?>) {
                           Iterable<?> iter = (Iterable<?>) deselectedCategories;
                           for (Object o : iter) {
                               if (o instanceof PlaceCategoryPairModel) {
                                   PlaceCategoryPairModel pcm = (PlaceCategoryPairModel) o;
                                   Log.v(this, "removing entry: " + pcm);
                                   removeCityEntry(pcm);
                               }
                               else {
                                   Log.e(this, "object in iterable not of type PlaceCategoryPairModel but " + o.getClass().toString());
                               }
                           }
                       }
                       else {
                           Log.e(this, "object in extras at \"" + AreaPickerMapActivity.ResultKey.DESELECTED_CATEGORIES.name() + "\" must be of type Iterable<PlaceCategoryPairModel>.");
                       }

                       // update display
                       updateActivityResult();
                       showListOrNear();
                   }
                   else {
                       Log.v(this, "... but nothing at key");
                   }
               }
           }
       }
   }

   /*--------------------------------------------------
   | 
   | GUI METHODS
   | 
   ---------------------------------------------------*/

   private void showListOrNear()
   {
       // Checking a radio button that is not already checked fires the group listener set in
       // initViews. For the list button this comes back here once. For the near button the
       // listener tests the location again and may open dialog NO_POSITION_ALLOWED, which
       // also happens when onCreate starts in "near" mode without a usable location.
       if (mUseListAndNotNear)
       {
           // show list only
           vSwitcherList.setChecked(true);

           vContainerList.setVisibility(View.VISIBLE);
           vContainerNear.setVisibility(View.GONE);

           // An empty list shows the placeholder view instead of the rows.
           if (mLocationList.isEmpty()) {
               vCityList.setVisibility(View.GONE);
               vCityListEmpty.setVisibility(View.VISIBLE);
           }
           else {
               vCityList.setVisibility(View.VISIBLE);
               vCityListEmpty.setVisibility(View.GONE);
           }
       }
       else
       {
           // show near only
           vSwitcherNear.setChecked(true);

           vContainerList.setVisibility(View.GONE);
           vContainerNear.setVisibility(View.VISIBLE);
       }
   }

   private ViewGroup inflateEntry(int layoutId, PlaceCategoryPairModel place) {
       ViewGroup wrapper = (ViewGroup) mInflater.inflate(layoutId,
               vCityList /* root, used for LayoutParams, but not added */, false /* if true then it is added to root which is not wanted! (it will be added later anyway) */);

       // Each row layout must contain a TextView with the id "text".
       TextView tv = (TextView) wrapper.findViewById(R.id.text);
       tv.setText(place.toHumanString());
       return wrapper;
   }

   /**
    * Adds with the neighbour layout fix. The form with false is used only inside the fix itself,
    * so one fix never triggers another.
    */
   private void addCityEntry(PlaceCategoryPairModel place) {
       addCityEntry(place, true);
   }

   /**
    * Add a new city to the list of cities.  If the city is already in the list, it is not added a second time.
    *
    * @param fixLayout if true, the neighbouring entry that became second or second-last is removed and added
    *                   again so that it gets the proper begin/middle/end layout
    */
   private void addCityEntry(PlaceCategoryPairModel place, boolean fixLayout) {

       // check for the city in the list -- if present, don't add
       int listSize = mLocationList.size();
       // A new entry goes before the first existing entry whose toHumanString() sorts after the
       // new place's toString(), or at the end if none does. Entries count as the same only by
       // category id.
       int designatedIndex = listSize; // defaults to end of list
       int categoryId = place.getCategoryId();
       String name = place.toString();
       for (int i = 0; i < listSize; i++) {
           PlaceCategoryPairModel inspect = mLocationList.get(i);
           if (inspect.getCategoryId() == categoryId) {
               Log.v(this, "entry already in list: " + place);
               return;
           }
           else if (designatedIndex == listSize) {
               int cmp = inspect.toHumanString().compareTo(name);
               if (cmp > 0) {
                   designatedIndex = i;
                   break;
               }
           }
       }

       // determine proper layout
       int layoutId = R.layout.abstract__content_box_list_view__content_item_lonely; // only item
       // The layout depends on position: "lonely" in an empty list, "begin" at index 0, "end"
       // after the last entry, "middle" in between.
       if (listSize >= 1) {
           if (designatedIndex == 0) {
               layoutId = R.layout.abstract__content_box_list_view__content_item_begin;
           }
           else if (designatedIndex == listSize) {
               layoutId = R.layout.abstract__content_box_list_view__content_item_end;
           }
           else {
               layoutId = R.layout.abstract__content_box_list_view__content_item_middle;
           }
       }

       // actually adding
       Log.v(this, "actually adding " + place + " at position " + designatedIndex);
       ViewGroup wrapper;
       wrapper = inflateEntry(layoutId, place);
       vCityList.addView(wrapper, designatedIndex, wrapper.getLayoutParams());
       mLocationList.add(designatedIndex, place);

       // From here on listSize counts the rows including the one just added.
       listSize = vCityList.getChildCount();

       // fix layout of second and second-last views (if we added/removed on parameter index causing it to become second/second-last)
       if (fixLayout) {
           // Inserting at the front leaves the former first row, now at index 1, with its "begin"
           // or "lonely" layout. Removing and re-adding it without a fix recomputes its layout
           // from its new position. For [B, C] plus A, B is rebuilt as "middle"; for [B] plus A, B
           // becomes "end".
           if (listSize > 1 && designatedIndex == 0) {
               PlaceCategoryPairModel key = mLocationList.get(1);
               removeCityEntry(key, false);
               addCityEntry(key, false);
           }
           else if (listSize > 1 && designatedIndex == listSize-1) {
               PlaceCategoryPairModel key = mLocationList.get(listSize-2);
               removeCityEntry(key, false);
               addCityEntry(key, false);
           }
       }
   }

   /**
    * Remove an existing city from the list of cities.  If the city is currently not in the list, nothing happens.
    *
    * @param place value to remove
    */
   private void removeCityEntry(PlaceCategoryPairModel place) {
       removeCityEntry(place, true);
   }

   /**
    * Remove an existing city from the list of cities.  If the city is currently not in the list, nothing happens.
    *
    * @param placeId value to remove
    */
   private void removeCityEntry(int placeId) {
       removeCityEntry(placeId, true);
   }

   /**
    * Remove an existing city from the list of cities.  If fixLayout is true, the layout is automatically fixed.
    * If the city is currently not in the list, nothing happens.
    *
    * @param placeId value to remove
    * @see #addCityEntry(PlaceCategoryPairModel)
    */
   private void removeCityEntry(int placeId, boolean fixLayout) {
       // find the city in the list
       int index = -1;
       int listSize = mLocationList.size();
       for (int i = 0; i < listSize; i++) {
           // Rows are matched by category id alone.
           if (mLocationList.get(i).getCategoryId() == placeId) {
               index =  i;
               break;
           }
       }

       if (index >= 0) {
           mLocationList.remove(index);
           // mLocationList and the children of vCityList stay index-aligned: entry i of the list
           // is shown by child i. Every insert or removal must change both at the same index.
           vCityList.removeViewAt(index);
           listSize = mLocationList.size();

           // fix layout of first and last view (if we remove the last or first)
           if (fixLayout && listSize > 0) {
               // After the first row is removed, the new first row still has a "middle" or "end"
               // layout. Re-adding it gives "begin", or "lonely" if it is the only row left. For
               // [A, B], removing A leaves B alone, and B is rebuilt as "lonely".
               if (index == 0) {
                   PlaceCategoryPairModel key = mLocationList.get(0);
                   removeCityEntry(key, false);
                   addCityEntry(key, false);
               }
               else if (index == listSize) {
                   PlaceCategoryPairModel key = mLocationList.get(index-1);
                   removeCityEntry(key, false);
                   addCityEntry(key, false);
               }
           }
       }
   }

   /**
    * Remove an existing city from the list of cities.  If the city is currently not in the list, nothing happens.
    *
    * @param place value to remove
    * @param fixLayout for details, see {@link #addCityEntry(PlaceCategoryPairModel, boolean)} 
    */
   private void removeCityEntry(PlaceCategoryPairModel place, boolean fixLayout) {
       removeCityEntry(place.getCategoryId(), fixLayout);
   }

   /**
    * Removes all city entries
    */
   private void removeAllCityEntries() {
       mLocationList.clear();
       vCityList.removeAllViews();
       updateActivityResult();
       showListOrNear();
   }

   /**
    * Updates the activity result intent with current values
    */
   private void updateActivityResult()
   {
       // This uses the same keys and string form that loadIntentValues reads, so the result can be
       // passed back in as the next start intent.
       mActivityResult.putExtra(KEY__LIST_AND_NOT_NEAR, mUseListAndNotNear);
       String[] locationList = new String[mLocationList.size()];
       for (int i = 0; i < mLocationList.size(); i++) {
           locationList[i] = PlaceCategoryPairImpl.toParseableString(mLocationList.get(i));
       }
       Log.d(this, "set activity result: categories: " + Arrays.toString(locationList));
       mActivityResult.putExtra(KEY__LOCATION_LIST, locationList);
   }

   /** result handed back when applying */
   private final Intent mActivityResult = new Intent();
}
