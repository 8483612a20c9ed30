/*
 * An Android screen for creating, editing or deleting a property search listing: the user picks a
 * location, object type, buy or rent, price ceilings, area ranges, rooms, furnishing and must-have
 * extras, and enters a name, a description and contact data. All form choices live in one map
 * keyed by the PreferenceKey enum, where -1 means no limit. onCreate fills that map from
 * constructor defaults or from an estate taken from SydetoSucheInserierenDataList, and initViews
 * then copies it into the views. Pickers (dialogs, the location search screen and the furnishing
 * screen) write back into the map and call the matching update method, which redraws one row and
 * may hide rows that do not fit the chosen object type. On release, initSucheInseratParams turns
 * the map and contact fields into task parameters and saves name and phone to preferences, and a
 * background task creates or updates the listing, closing the screen on success.
 */
package at.sydeto.android.inserieren;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import at.sydeto.android.R;
import at.sydeto.android.app.OneChoiceDialogBuilder;
import at.sydeto.android.app.TwoChoicesDialogBuilder;
import at.sydeto.android.estatesearch.SydetoEstateSearchSettingsLocationActivity;
import at.sydeto.android.estatesearch.SydetoEstateSearchSettingsLocationTextSearchActivity;
import at.sydeto.android.inserieren.model.SydetoSucheInserierenDataList;
import at.sydeto.android.model.AddressModel;
import at.sydeto.android.model.EstateDataImpl;
import at.sydeto.android.model.EstateDataModel;
import at.sydeto.android.model.EstateDataModel.ObjectType;
import at.sydeto.android.model.PlaceCategoryPairImpl;
import at.sydeto.android.model.SydetoSuggestedPlace;
import at.sydeto.android.model.task.CreateUpdateSucheInseratAsyncTask;
import at.sydeto.android.model.task.CreateUpdateSucheInseratAsyncTask.CreateUpdateSucheInseratParam;
import at.sydeto.android.model.task.DeleteObjectTask;
import at.sydeto.android.sendscreens.SendRequestSalutationActivity;
import at.sydeto.android.util.ContentBoxTools;
import at.sydeto.android.util.Log;

import java.lang.reflect.Method;
import java.text.NumberFormat;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import pepper.android.content.SharedPreferences;
import pepper.android.content.res.ResourcesWrapper;
import pepper.android.widget.ErrorDialog;
import pepper.java.util.LinkedHashMap;

/**
 * Boxing warnings are suppressed because mValues stores Integer, Float and Boolean objects, and
 * the code moves them in and out of primitives through casts such as (Integer) and (Boolean)
 * throughout the class.
 */
@SuppressWarnings("boxing")
public class SydetoSucheInseratActivity extends Activity {
	/**
	 * Request code for the location text search screen; onActivityResult uses it to tell that
	 * result apart from the furnishing result, so the two codes must stay distinct.
	 */
	private final static int LOCATION_REQUEST_CODE = 1;
	private final static int MOEBLIERT_REQUEST_CODE = 2;
	/**
	 * Static and created once, so it uses the default locale at class load; updateRoomsText
	 * formats room counts with it, for example 2.5 may appear as "2.5" or "2,5" depending on that
	 * locale.
	 */
	private static final NumberFormat mNumberFormat = NumberFormat.getNumberInstance();
	/**
	 * IDs passed to showDialog; onCreateDialog switches on them, and any other ID makes it throw
	 * IllegalStateException, so every click handler must use one of these eight.
	 */
	private static final int DIALOG_ID_OBJECTTYPE = 1;
	private static final int DIALOG_ID_PRICEBUY = 2;
	private static final int DIALOG_ID_PRICERENT = 3;
	private static final int DIALOG_ID_SPACEUSE = 4;
	private static final int DIALOG_ID_SPACEGROUND = 5;
	private static final int DIALOG_ID_SPACELIVING = 6;
	private static final int DIALOG_ID_SPACEGENERAL = 7;
	private static final int DIALOG_ID_ROOMS = 8;
	/**
	 * Single source of truth for the form: every picker writes here and every update method reads
	 * from here. Numeric limits use -1 for "egal" (no limit), and each value must have the boxed
	 * type the readers cast to, or a ClassCastException follows.
	 */
	private Map<PreferenceKey, Object> mValues;
	
	/**
	 * Intent extra naming a position in SydetoSucheInserierenDataList, not a server ID; onCreate
	 * reads it with a default of -1, and any negative value means a new, empty listing.
	 */
	public final static String ESTATE_ID = "estate_id";
	
	// ID des geladenen Inserats
	private long mId;
	
	// !!! Fields that do *NOT* get stored in a shared preferences file !!!
	private LinkedHashMap<String, String> mObjectTypeChoices;
	/**
	 * Reverse of mObjectTypeChoices (value to label), built in onCreate by swapping each key and
	 * value; if two labels share a value, the later label wins.
	 */
	private LinkedHashMap<String, String> mObjectTypeNames;
	/**
	 * Label-to-value maps loaded from array resources in onCreate; the dialogs show the keys as
	 * items and store the matching value, with a null value standing for "egal" and turned into
	 * -1.
	 */
	private LinkedHashMap<String, Integer> mPriceBuyToChoices;
	private LinkedHashMap<String, Integer> mPriceRentToChoices;
	private LinkedHashMap<String, Integer> mSpaceFromChoices;
	private LinkedHashMap<String, Integer> mSpaceToChoices;
	private LinkedHashMap<String, Float> mRoomsFromChoices;
	/**
	 * Created in onCreate from getResources() and used there to read the choice arrays as ordered
	 * maps.
	 */
	private ResourcesWrapper mResourcesWrapper;
	private Resources mResources;
	
	private TextView vObjectTypeText;
    private TextView vPriceBuyText;
	private TextView vPriceRentText;
	private TextView vSpaceUseText;
	private TextView vSpaceGroundText;
	private TextView vSpaceLivingText;
	private TextView vSpaceGeneralText;
	private TextView vRoomsText;
	private RadioGroup vBuyRentRadioGroup;
	private RadioButton vBuyRentRadioBuy;
	private RadioButton vBuyRentRadioRent;
	private ToggleButton vMustHaveGardenToggle;
	private ToggleButton vMustHaveTerraceToggle;
	private ToggleButton vMustHaveBalconyToggle;
	private EditText vNameText;
	private EditText vDescriptionText;
	private TextView vLocationText;
	private TextView vLastNameText;
	private TextView vFirstNameText;
	private TextView vIsFurnishedText;
	private TextView vPhoneText;
	
	/**
     * Layouts, die mit versteckt oder angezeigt werden können
     */
	private RelativeLayout vPriceBuy;
	private RelativeLayout vPriceRent;
	private RelativeLayout vSpaceUse;
	private RelativeLayout vSpaceGround;
	private RelativeLayout vSpaceLiving;
	private RelativeLayout vSpaceGeneral;
	private RelativeLayout vRooms;
	private RelativeLayout vMustHaveGarden;
	private RelativeLayout vMustHaveTerrace;
	private RelativeLayout vMustHaveBalcony;
	private RelativeLayout vMustBeFurnished;
	private Button vDeleteBtn;
	private Button vNextBtn;
	/**
	 * App-wide settings file named by abstract__sett_key; it holds contact data (first and last
	 * name, phone, email, salutation index), which is read on start and written back on release.
	 */
	private SharedPreferences mPrefs;
	/**
	 * Shared by the delete and release flows; each click creates a new dialog here, and the task's
	 * onPostExecute dismisses whichever dialog is stored at that moment.
	 */
	private ProgressDialog mProgressD;
	
	/**
	 * Keys of mValues; each constant pairs its enum name, exposed as key, with the value type it
	 * was declared for.
	 */
	private enum PreferenceKey {
		NAME(SpannableString.class),
		DESCRIPTION(CharSequence.class),
		LOCATION(PlaceCategoryPairImpl.class),
		CHOOSEN_OBJECT_TYPE(EstateDataModel.ObjectType.class),
		GIVEN_OBJECT_TYPES(Set.class),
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
		MUSTHAVE_PARKING(Boolean.class),
		IS_FURNISHED(Integer.class),
		MUSTHAVE_GARDEN(Boolean.class),
		MUSTHAVE_BALCONY(Boolean.class),
		MUSTHAVE_TERRACE(Boolean.class);
		
		/**
		 * Field initializers run inside the enum constructor, so name() is already set and key
		 * always equals the constant's name.
		 */
		public final String key = name();
		public final Class<?> valueType;
		
		PreferenceKey(final Class<?> valueType) {
			this.valueType = valueType;
		}
	} 
	
	/**
	 * Seeds every key with a default so no reader sees a missing entry: apartment as the only
	 * object type, rent instead of buy, -1 (no limit) for all prices, areas and rooms, furnishing
	 * index 0 and every extra off. Loading an estate in onCreate overwrites these.
	 */
	public SydetoSucheInseratActivity() {
		mValues = new HashMap<PreferenceKey, Object>();
		mValues.put(PreferenceKey.NAME, new String());
		mValues.put(PreferenceKey.DESCRIPTION, new SpannableString(""));
		mValues.put(PreferenceKey.LOCATION, null);
		final Set<EstateDataModel.ObjectType> objectTypeSet = new HashSet<EstateDataModel.ObjectType>();
		objectTypeSet.add(EstateDataModel.ObjectType.APPARTMENT);
		mValues.put(PreferenceKey.GIVEN_OBJECT_TYPES, objectTypeSet);
		mValues.put(PreferenceKey.CHOOSEN_OBJECT_TYPE, EstateDataModel.ObjectType.APPARTMENT);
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
		mValues.put(PreferenceKey.IS_FURNISHED, 0);
		mValues.put(PreferenceKey.MUSTHAVE_GARDEN, false);
		mValues.put(PreferenceKey.MUSTHAVE_TERRACE, false);
		mValues.put(PreferenceKey.MUSTHAVE_BALCONY, false);
	}
	
	/**
	 * Order matters: the choice maps and mPrefs must exist before the dialogs and settings are
	 * read, findViews must run before any view field is touched, and loadEstate must fill mValues
	 * before initViews copies it into the views.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sydeto__suche_inserat_activity);

		// Setup know resources
		mResources = getResources();
		mResourcesWrapper = new ResourcesWrapper(mResources);
		// The LinkedHashMap keeps resource order, which getObjectTypeFromValue and the dialog
		// selection indices depend on.
		this.mObjectTypeChoices = mResourcesWrapper.getStringMap(R.array.abstract__suche_inserat__object_type__choices);
		this.mPriceBuyToChoices = mResourcesWrapper.getIntegerMap(R.array.abstract__estatesearchsettings__pricebuy_to__choices);
		this.mPriceRentToChoices = mResourcesWrapper.getIntegerMap(R.array.abstract__estatesearchsettings__pricerent_to__choices);
		this.mSpaceFromChoices = mResourcesWrapper.getIntegerMap(R.array.abstract__estatesearchsettings__space_from__choices);
		this.mSpaceToChoices = mResourcesWrapper.getIntegerMap(R.array.abstract__estatesearchsettings__space_to__choices);
		this.mRoomsFromChoices = mResourcesWrapper.getFloatMap(R.array.abstract__estatesearchsettings__rooms_from__choices);
		this.mObjectTypeNames = new LinkedHashMap<String, String>();
		for (final Map.Entry<String, String> entry : mObjectTypeChoices.entrySet()) {
			mObjectTypeNames.put(entry.getValue(), entry.getKey());
		}
		
		this.mPrefs = SharedPreferences.getContextPreferences(this, getString(R.string.abstract__sett_key), MODE_PRIVATE);
		
		// Setup all views
		findViews();

		// Show info on first run
    	showInfoDialog();

    	// Pruefen ob ein Inserat mitgekommen ist
    	int estateId = getIntent().getIntExtra(ESTATE_ID, -1);
    	// The extra is a list position; the estate's own ID is read from the model below and kept
    	// in mId, which later drives delete, the update label and params.objectId.
    	Log.v(this, "EstateId is: "+estateId);
    	if(estateId > -1) {
    		// Inserat laden
    		EstateDataModel estate = SydetoSucheInserierenDataList.instance().getItemByPosition(estateId);
    		mId = estate.getObjId();
    		Log.v(this, "Loading Estate: "+mId+" ; "+estate.getName());
    		loadEstate(estate);
    		
    		// Delete Btn aktivieren
    		setDeleteBtnVisible();
    	}
    	
    	// Load settings
		loadFromSettings();
		
		// Setup views
		initViews();
	}

	/**
	 * Infodialog anzeigen
	 * 
	 * Anzeigen bei der ersten Ausfuehrung
	 */
	private void showInfoDialog() {
		// Shows the info dialog only when this activity's preference flag is still unset, so it
		// appears once per installation.
		boolean alreadyViewed = false;
		// Activity-private preferences, separate from mPrefs, so this "already viewed" flag lives
		// apart from the shared contact settings.
		SharedPreferences activityPreferences = SharedPreferences.getActivityPreferences(this, MODE_PRIVATE);

		// The flag is written as true before the dialog is shown, so even if the user leaves
		// without pressing OK, it is not shown again.
		alreadyViewed = activityPreferences.getBoolean(getString(R.string.abstract__inserieren_activity_viewd_key), false);
		
		// set the new info
		activityPreferences.edit().putBoolean(getString(R.string.abstract__inserieren_activity_viewd_key), true).commit();
		
		// show dialog, if needed
		if (!alreadyViewed) {
			estateRunntimeInfoDialog().show();
		}
	}
	
	/**
	 * Infodialog erzeugen
	 * 
	 * @return Dialog Objekt
	 */
	private Dialog estateRunntimeInfoDialog() {
		// Builds a plain information dialog whose single OK button only dismisses it; nothing else
		// depends on the user's answer.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.abstract__inserieren_runntimeinformationdialog_title);
		builder.setMessage(R.string.abstract__inserieren_runntimeinformationdialog_msg);
		builder.setIcon(android.R.drawable.ic_dialog_info);

		// OK option
		builder.setPositiveButton(R.string.abstract__inserieren_runntimeinformationdialog_positive_btn, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return builder.create();
	}
	
	/**
	 * Loeschen Button aktivieren
	 * 
	 * Wird nur angezeigt wenn ein Inserat geladen wurde
	 */
	private void setDeleteBtnVisible() {
		// Only called from onCreate after an estate is loaded, and findViews has already run by
		// then; new listings keep the delete button's layout visibility.
		vDeleteBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * Lade SydetoEstateDataModel in mValues
	 * 
	 * @param estate SydetoEstateDataModel mit daten anfuellen
	 */
	private void loadEstate(final EstateDataModel estate) {
		// Copies an existing listing into mValues so the form opens prefilled. Only maximum
		// prices, use and ground areas, rooms, furnishing and extras are taken over; minimum
		// prices and the living and general areas are reset to -1.
		mValues.put(PreferenceKey.NAME, estate.getName());
		mValues.put(PreferenceKey.DESCRIPTION, estate.getBeschreibung());
		
		// The address is dereferenced directly, so a loaded estate must have one.
		final AddressModel address = estate.getAdresse();
		int plz = 0;
		// PLZ in Zahl umwandeln
		try {			
			// A postal code that is not a plain number is logged and kept as 0; for example "1010"
			// becomes 1010, while "A-1010" leaves plz at 0.
			plz = Integer.valueOf(address.getPLZ());
		} catch (NumberFormatException e) {
		    Log.w(this, e);
		}
		
		// A missing VKatId becomes category 0. This category ID is what initSucheInseratParams
		// later sends as the location.
		final PlaceCategoryPairImpl placecat = new PlaceCategoryPairImpl(plz, address.getCity(), address.getVKatId()!=null?address.getVKatId().intValue():0);
		mValues.put(PreferenceKey.LOCATION, placecat);

		// Objektarten uebernehmen
		final Set<ObjectType> objTypeSet = estate.getObjectType();
		// Copied into a new set because initSucheInseratParams later adds the chosen type to the
		// stored set; the copy keeps that change away from the estate's own set.
		mValues.put(PreferenceKey.GIVEN_OBJECT_TYPES, new HashSet<ObjectType>(objTypeSet));
		
		// Den wichtigsten Objekt Typ bestimmen und auswählen
		final ObjectType impType = EstateDataImpl.getMostImportantObjectType(objTypeSet);
		// Falls back to APPARTMENT when getMostImportantObjectType finds none, matching the
		// constructor default, so updateObjectTypeText always gets a non-null type.
		mValues.put(PreferenceKey.CHOOSEN_OBJECT_TYPE, impType!=null?impType:ObjectType.APPARTMENT);
		
		// Kauf/miete?
		mValues.put(PreferenceKey.USEBUYNOTRENT, this.getBool(estate.isKauf()));
		
		// Kaufpreis von/bis
		mValues.put(PreferenceKey.PRICEBUY_FROM, -1);
		// getInt maps a null bound to -1, which is the "egal" value the text and dialog code
		// expect.
		mValues.put(PreferenceKey.PRICEBUY_TO, this.getInt(estate.getKaufpreisbis()));
		
		// Mietpreis von/bis
		mValues.put(PreferenceKey.PRICERENT_FROM, -1);
		mValues.put(PreferenceKey.PRICERENT_TO, this.getInt(estate.getMietebis()));
		
		// Nutzflache von/bis
		mValues.put(PreferenceKey.SPACE_USE_FROM, this.getInt(estate.getNutzflaechevon()));
		mValues.put(PreferenceKey.SPACE_USE_TO, this.getInt(estate.getNutzflaechebis()));
		
		// Grundstuecksflaeche von/bis
		mValues.put(PreferenceKey.SPACE_GROUND_FROM, this.getInt(estate.getGrundflaechevon()));
		mValues.put(PreferenceKey.SPACE_GROUND_TO, this.getInt(estate.getGrundflaechebis()));
		
		// Wohn von/bis
		mValues.put(PreferenceKey.SPACE_LIVING_FROM, -1);
		mValues.put(PreferenceKey.SPACE_LIVING_TO, -1);
		
		// Allgemein von/bis
		mValues.put(PreferenceKey.SPACE_GENERAL_FROM, -1);
		mValues.put(PreferenceKey.SPACE_GENERAL_TO, -1);
		
		// Zimmer von/bis
		mValues.put(PreferenceKey.ROOMS_FROM, this.getFloat(estate.getAnzahlzimmer()));
		mValues.put(PreferenceKey.ROOMS_TO, -1f);
		
		// Möbliert
		final Integer mobiliarId = this.getInt(estate.getMobilar());
		mValues.put(PreferenceKey.IS_FURNISHED, mobiliarId!=null&&mobiliarId>=1?mobiliarId:0);
		
		// Muss haben
		mValues.put(PreferenceKey.MUSTHAVE_GARDEN, this.getBool(estate.isGarten()));
		mValues.put(PreferenceKey.MUSTHAVE_TERRACE, this.getBool(estate.isTerrasse()));
		mValues.put(PreferenceKey.MUSTHAVE_BALCONY, this.getBool(estate.isBalkon()));
	}
	
	/**
	 * Float Anteil von Float liefern
	 * 
	 * @param val Float Wert
	 * @return Float Anteil von Float
	 */
	private float getFloat(Float val) {
		// A null value becomes -1, the "no limit" marker used for rooms.
		return val!=null?val.floatValue():-1;
	}
	
	/**
	 * Boolean Wert von Boolean liefern
	 * 
	 * @param val Boolean Wert
	 * @return Boolean Wert von Boolean oder false
	 */
	private boolean getBool(Boolean val) {
		// A null value counts as false, so absent extras or an absent buy flag load as unchecked
		// or rent.
		return val!=null?val.booleanValue():false;
	}
	
	/**
	 * Int Wert von Long liefern
	 * 
	 * @param val Long Wert
	 * @return Int Wert von Long oder -1
	 */
	private int getInt(Long val) {
		// Narrows with intValue, so values beyond the int range wrap around; null becomes -1
		// ("egal").
		return val!=null?val.intValue():-1;
	}
	
	/**
	 * Int Wert von Float liefern
	 * 
	 * @param val Float Wert
	 * @return Int Anteil von Float oder -1
	 */
	private int getInt(Float val) {
		// Truncates toward zero, for example 120.9f gives 120; null becomes -1.
		return val!=null?val.intValue():-1;
	}

	@Override
	protected void onStart() {
		// Runs on the first start and again when this screen returns from another activity, so a
		// salutation changed in SendRequestSalutationActivity is shown at once.
		super.onStart();
		// Name and phone are filled in onCreate, so what was typed survives the location and
		// salutation screens; only the salutation picked there is read again.
		((TextView) findViewById(R.id.sydeto__suche_inserat_salutation_text)).setText(getSalutation());
	}
	
	// Daten laden
	private void loadFromSettings() {
		// Name und nachname 
		vFirstNameText.setText(getSetting(getString(R.string.abstract__first_name_key)));
		// Missing settings give empty text (see getSetting), so the fields fall back to their
		// layout hints.
		vLastNameText.setText(getSetting(getString(R.string.abstract__last_name_key)));
		
		//  Email und telefon
		final TextView emailText = (TextView) findViewById(R.id.sydeto__suche_inserat_email_text);
		// The stored email is shown only as a hint, not as editable text; on release, params.email
		// is read straight from settings, so this view's content is never sent.
		emailText.setHint(mPrefs.getString(getString(R.string.abstract__email_key), getString(R.string.abstract__hint_required)));
		vPhoneText.setText(getSetting(getString(R.string.abstract__phone_key)));
		
		// Salutation
		final TextView salutationText = (TextView) findViewById(R.id.sydeto__suche_inserat_salutation_text);
		salutationText.setText(getSalutation());
	}
	
	private void initViews() {
		// Keeps mValues in step with the radio buttons, then lets updateBuyNotRentChoice switch
		// between the buy and rent price rows.
		vBuyRentRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.sydeto__suche_inserat__buyrentchoice_radio_buy) {
                	mValues.put(PreferenceKey.USEBUYNOTRENT, true);
                } else {
                	mValues.put(PreferenceKey.USEBUYNOTRENT, false);
                }
                updateBuyNotRentChoice();
            }
        });
		
		// Writes one toggle's state under the key given to the constructor, so the three extra
		// toggles share one listener class.
		class LocalToggleCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

			private final PreferenceKey mPrefKey;
			public LocalToggleCheckedChangeListener(final PreferenceKey prefkey) {
			    mPrefKey = prefkey;
			}
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			    mValues.put(mPrefKey, isChecked);
			}
		}
		
		// Listeners are attached before the setChecked calls below; those calls therefore also
		// pass through the listener, which just writes the same value back.
		vMustHaveGardenToggle.setOnCheckedChangeListener(new LocalToggleCheckedChangeListener(PreferenceKey.MUSTHAVE_GARDEN));
		vMustHaveTerraceToggle.setOnCheckedChangeListener(new LocalToggleCheckedChangeListener(PreferenceKey.MUSTHAVE_TERRACE));
		vMustHaveBalconyToggle.setOnCheckedChangeListener(new LocalToggleCheckedChangeListener(PreferenceKey.MUSTHAVE_BALCONY));
		
		// Brings every row in line with mValues. updateObjectTypeText runs before
		// updateBuyNotRentChoice, so row visibility for the object type is settled before the
		// price rows are chosen.
		updateLocationText();
		updateObjectTypeText();
		updateBuyNotRentChoice();
		updatePriceBuyText();
		updatePriceRentText();
		updateSpaceUseText();
		updateSpaceGroundText();
		updateSpaceLivingText();
		updateSpaceGeneralText();
		updateRoomsText();
		updateIsFurnishedText();
		updateNameAndDescriptionText();
		vMustHaveGardenToggle.setChecked((Boolean)mValues.get(PreferenceKey.MUSTHAVE_GARDEN));
		vMustHaveTerraceToggle.setChecked((Boolean)mValues.get(PreferenceKey.MUSTHAVE_TERRACE));
		vMustHaveBalconyToggle.setChecked((Boolean)mValues.get(PreferenceKey.MUSTHAVE_BALCONY));
		
		// mId stays 0 unless onCreate loaded an estate, so only edits get the update label on the
		// next button.
		if(mId>0) {
			vNextBtn.setText(R.string.abstract__inserieren_update_btn);	
		}
	}
	
	/**
	 * For ESTATE (land), buying is forced and both radio buttons are disabled, because land is
	 * only offered for purchase here. The stored flag then decides which price row is visible: buy
	 * shows the buy row and hides the rent row, and rent does the reverse.
	 */
	protected void updateBuyNotRentChoice() {
		final ObjectType objType = (ObjectType) mValues.get(PreferenceKey.CHOOSEN_OBJECT_TYPE);
		
		// Kauf/Miete auf kauf stellen, wenn Objektgruppe = Grundstück
		if (objType == EstateDataModel.ObjectType.ESTATE) {
			mValues.put(PreferenceKey.USEBUYNOTRENT, true);
			vBuyRentRadioBuy.setEnabled(false);
            vBuyRentRadioRent.setEnabled(false);
		} else {
		    vBuyRentRadioBuy.setEnabled(true);
            vBuyRentRadioRent.setEnabled(true);
		}
		
		// setChecked on the radio button can fire the group listener, which stores the same flag
		// again and calls this method once more; by then the button is already checked.
		if ((Boolean)mValues.get(PreferenceKey.USEBUYNOTRENT)) {
			vBuyRentRadioBuy.setChecked(true);
			vPriceBuy.setVisibility(View.VISIBLE);
			vPriceRent.setVisibility(View.GONE);
        } else {
            vBuyRentRadioRent.setChecked(true);
            vPriceBuy.setVisibility(View.GONE);
            vPriceRent.setVisibility(View.VISIBLE);
        }
	}

	private void updatePriceBuyText() {
		 final int priceFrom = (Integer)mValues.get(PreferenceKey.PRICEBUY_FROM);
        final int priceTo = (Integer)mValues.get(PreferenceKey.PRICEBUY_TO);
        
        // Integer.toString adds no grouping separators, so 300000 shows as "300000".
        final String from = Integer.toString(priceFrom);
        final String to = Integer.toString(priceTo);
        
        String text = "";
        
        if(priceTo < 0 && priceFrom >= 0) {
            text = "ab \u20AC " + from;
        }
        if(priceTo >= 0 && priceFrom < 0) {
            text = "bis \u20AC " + to;
        }
        if(priceTo < 0 && priceFrom < 0) {
            text = "egal";
        }
        if(priceTo >= 0 && priceFrom >= 0) {
            if (priceTo == priceFrom) {
                text = "\u20AC " + from;
            } else {
                text = "\u20AC " + from + " bis \u20AC " + to;
            }
        }
		
		vPriceBuyText.setText(text);
	}

	/**
	 * Same four cases as updatePriceBuyText, using the rent bounds and vPriceRentText;
	 * PRICERENT_FROM is also only ever set to -1 in this class.
	 */
	private void updatePriceRentText() {
        final int priceFrom = (Integer)mValues.get(PreferenceKey.PRICERENT_FROM);
		final int priceTo = (Integer)mValues.get(PreferenceKey.PRICERENT_TO);
		
		final String from = Integer.toString(priceFrom);
		final String to = Integer.toString(priceTo);
		
		String text = "";
		
		if(priceTo < 0 && priceFrom >= 0) {
            text = "ab \u20AC " + from;
        }
        if(priceTo >= 0 && priceFrom < 0) {
            text = "bis \u20AC " + to;
        }
        if(priceTo < 0 && priceFrom < 0) {
            text = "egal";
        }
        if(priceTo >= 0 && priceFrom >= 0) {
            if (priceTo == priceFrom) {
                text = "\u20AC " + from;
            } else {
                text = "\u20AC " + from + " bis \u20AC " + to;
            }
        }
		
		vPriceRentText.setText(text);
	}

	/**
	 * Only the lower bound is shown; ROOMS_TO is never displayed. Any negative value, such as -1,
	 * shows "egal"; otherwise the number is formatted with mNumberFormat, for example 3.0 becomes
	 * "3".
	 */
	private void updateRoomsText() {
		final float roomsFrom = (Float)mValues.get(PreferenceKey.ROOMS_FROM);
		
		final String from = mNumberFormat.format(roomsFrom);
		String text = from;
		if(roomsFrom < 0) {
			text = "egal";
		}
		
		vRoomsText.setText(text);
	}
	
	private void updateIsFurnishedText() {
		final int pos = (Integer)mValues.get(PreferenceKey.IS_FURNISHED);
		// The stored value is used directly as an array index, so it must lie between 0 and the
		// length of möblierungsart_strings minus one. onActivityResult and loadEstate only raise
		// negative values to 0.
		final String text = getResources().getStringArray(R.array.möblierungsart_strings)[pos];
		
		vIsFurnishedText.setText(text);
	}

	// Anrede auslesen
	private String getSalutation() {
		// The salutation is stored as an index into gender_array, with the default index taken
		// from an integer resource; the text at that index is returned and also sent as
		// params.anrede.
		int selection = mPrefs.getInt(getString(R.string.abstract__salutation_key),
                getResources().getInteger(R.integer.abstract__salutation_default));
		String gender[] = getResources().getStringArray(R.array.gender_array);
		return gender[selection];
	}
	
	// Verifizierte Einstellung lesen
	private String getSetting(String key) {
		// A missing setting returns empty text, so the fields keep their hints and the required
		// fields count as missing.
		return mPrefs.getString(key, "");
	}
	
	// Setting speichern
	private void saveSetting(String key, String value) {
		// commit() writes synchronously, so the value is stored before the release task starts.
		SharedPreferences.Editor edit = mPrefs.edit();
		edit.putString(key, value);
		edit.commit();
	}


	public void onLocationFilterClicked(View v) {
		// Opens the location text search for a result; the picked place comes back through the
		// LOCATION_REQUEST_CODE branch of onActivityResult.
		final Intent intent = new Intent(this, SydetoEstateSearchSettingsLocationTextSearchActivity.class);
		startActivityForResult(intent, LOCATION_REQUEST_CODE);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case LOCATION_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    Log.v(this, "onActivityResult: RESULT_OK");
                    // Both a missing Intent and a missing place extra are logged and ignored,
                    // leaving the current location unchanged.
                    if(data != null && data.getSerializableExtra(SydetoEstateSearchSettingsLocationActivity.ACTIVITY_RESULT__PLACE_CATEGORY_STRING) != null) {
                        final SydetoSuggestedPlace place = (SydetoSuggestedPlace) 
                                data.getSerializableExtra(SydetoEstateSearchSettingsLocationActivity.ACTIVITY_RESULT__PLACE_CATEGORY_STRING);
                        if(place != null) {                             
                            // A postal code that is empty, missing or not numeric (after trimming)
                            // leaves plz null instead of failing; the place name and ID are still
                            // stored.
                            Integer plz = null;
                            if(place.getPlz() != null && place.getPlz().length() > 0) {
                                try {
                                    plz = Integer.valueOf(place.getPlz().trim());
                                } catch (NumberFormatException e) {
                                   // ignore
                                }
                            }
                            
                            // Werte setzen
                            
                            final PlaceCategoryPairImpl pcp = new PlaceCategoryPairImpl(plz, place.getOrt(), Integer.valueOf(place.getId()));
                            mValues.put(PreferenceKey.LOCATION, pcp);
                            updateLocationText();
                        }
                    } else {
                        Log.e(this, "Ignoring new settings: No data received via onActivityResult!");
                    }
                } else {
                    Log.v(this, "onActivityResult: RESULT_CANCELED");
                }
                break;
            case MOEBLIERT_REQUEST_CODE:
                if(resultCode == RESULT_OK) {
                    Log.v(this, "onActivityResult: RESULT_OK");
                    if(data != null) {
                        // The returned position defaults to 0 when the extra is missing and is
                        // raised to 0 when negative, so updateIsFurnishedText never indexes below
                        // the start of the array.
                        int pos = data.getIntExtra(SydetoInserierenMoebliertActivity.ITEM_POS, 0);
                        if(pos < 0) pos = 0;
                        mValues.put(PreferenceKey.IS_FURNISHED, pos);
                        updateIsFurnishedText();
                    } else {
                        Log.e(this, "Ignoring new settings: No data received via onActivityResult!");
                    }
                }
                break;
            default:
        }
    }
	
	/**
	 * Must run before loadFromSettings, setDeleteBtnVisible and initViews, since all of them use
	 * the fields assigned here; the casts require the layout to hold views of these exact types.
	 */
	private void findViews() {
	    vNameText = ((EditText) findViewById(R.id.sydeto__suche_inserat__edit_name_edit));
        vDescriptionText = ((EditText) findViewById(R.id.sydeto__suche_inserat__edit_text_edit));
    	vLocationText = ((TextView) findViewById(R.id.sydeto__suche_inserat__location_current));
    	vObjectTypeText = (TextView)findViewById(R.id.sydeto__suche_inserat__objecttype_current);
        vBuyRentRadioGroup = (RadioGroup) findViewById(R.id.sydeto__suche_inserat__buyrentchoice_radiogroup);
        vBuyRentRadioBuy = (RadioButton) findViewById(R.id.sydeto__suche_inserat__buyrentchoice_radio_buy);
        vBuyRentRadioRent = (RadioButton) findViewById(R.id.sydeto__suche_inserat__buyrentchoice_radio_rent);
        
		vPriceBuy = (RelativeLayout) this.findViewById(R.id.sydeto__estatesearchsettings__price_buy);
		vPriceRent = (RelativeLayout) this.findViewById(R.id.sydeto__estatesearchsettings__price_rent);
        vPriceBuyText = ((TextView) this.findViewById(R.id.sydeto__estatesearchsettings__price_buy_text));
        vPriceRentText = ((TextView) this.findViewById(R.id.sydeto__estatesearchsettings__price_rent_text));
        vSpaceUse =  (RelativeLayout) this.findViewById(R.id.sydeto__estatesearchsettings__space_use);
        vSpaceUseText = ((TextView) this.findViewById(R.id.sydeto__estatesearchsettings__space_use__text));
        vSpaceGround =  (RelativeLayout) this.findViewById(R.id.sydeto__estatesearchsettings__space_ground);
        vSpaceGroundText = ((TextView) this.findViewById(R.id.sydeto__estatesearchsettings__space_ground__text));
        vSpaceLiving =  (RelativeLayout) this.findViewById(R.id.sydeto__estatesearchsettings__space_living);
        vSpaceLivingText = ((TextView) this.findViewById(R.id.sydeto__estatesearchsettings__space_living__text));
        vSpaceGeneral =  (RelativeLayout) this.findViewById(R.id.sydeto__estatesearchsettings__space_general);
        vSpaceGeneralText = ((TextView) this.findViewById(R.id.sydeto__estatesearchsettings__space_general__text));
        vRooms =  (RelativeLayout) this.findViewById(R.id.sydeto__estatesearchsettings__rooms);
        vRoomsText = ((TextView) this.findViewById(R.id.sydeto__estatesearchsettings__rooms__text));
        vMustBeFurnished = (RelativeLayout) this.findViewById(R.id.sydeto__estatesearchsettings__must_be_furnished);
        vIsFurnishedText = ((TextView) this.findViewById(R.id.sydeto__estatesearchsettings__must_be_furnished__text));
        vMustHaveGarden = (RelativeLayout) this.findViewById(R.id.sydeto__estatesearchsettings__must_have_garden);
        vMustHaveGardenToggle =  (ToggleButton) this.findViewById(R.id.sydeto__estatesearchsettings__must_have_garden__toggle);
        vMustHaveTerrace = (RelativeLayout) this.findViewById(R.id.sydeto__estatesearchsettings__must_have_terrace);
        vMustHaveTerraceToggle =  (ToggleButton) this.findViewById(R.id.sydeto__estatesearchsettings__must_have_terrace__toggle);
        vMustHaveBalcony = (RelativeLayout) this.findViewById(R.id.sydeto__estatesearchsettings__must_have_balcony);
        vMustHaveBalconyToggle =  (ToggleButton) this.findViewById(R.id.sydeto__estatesearchsettings__must_have_balcony__toggle);
        
        // Buttons
        vDeleteBtn =  (Button) this.findViewById(R.id.sydeto__suche_inserat_delete_btn);
        vNextBtn = (Button) this.findViewById(R.id.sydeto__suche_inserat_next_btn);
        
        // Name
        vFirstNameText = ((TextView) this.findViewById(R.id.sydeto__suche_inserat_first_name_text));
        vLastNameText = ((TextView) this.findViewById(R.id.sydeto__suche_inserat_last_name_text));
        vPhoneText = ((TextView) this.findViewById(R.id.sydeto__suche_inserat_phone_text));
	}
	
	@Override
	@SuppressWarnings("fallthrough")
	protected Dialog onCreateDialog(final int id) {
	    // Dialogs shown with showDialog are created once per ID and then reused by the activity,
	    // so each preselected index below reflects the stored value at the first display of that
	    // dialog.
	    Dialog dialog;
		switch (id) {
		case DIALOG_ID_OBJECTTYPE:
			// Items are the labels (keys) of mObjectTypeChoices; the current type's getName() must
			// equal one of those labels for the right item to be preselected.
			final String[] items = mObjectTypeChoices.keySet().toArray(new String[]{});
			final int selectButton = this.mObjectTypeChoices.findIndexByKey(((ObjectType) mValues
			        .get(PreferenceKey.CHOOSEN_OBJECT_TYPE)).getName());
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.abstract__estatesearchsettings__object_type__dialog_title)
					.setSingleChoiceItems(items, selectButton, new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int item) {
							// Maps the clicked position to its label, then its value, then an
							// ObjectType by position. The listing's type set is replaced by that
							// single type, so extra types loaded from an estate are dropped once
							// the user picks a type.
							final String objectTypeName = mObjectTypeChoices.findKeyByIndex(item);
							final String objectType = mObjectTypeChoices.get(objectTypeName);
							mValues.put(PreferenceKey.CHOOSEN_OBJECT_TYPE, getObjectTypeFromValue(objectType));
							mValues.put(PreferenceKey.GIVEN_OBJECT_TYPES, EnumSet.of(getObjectTypeFromValue(objectType)));
							updateObjectTypeText();
							// The object type can force buying (ESTATE), so the buy/rent choice is
							// refreshed after the visible rows change.
							updateBuyNotRentChoice();
							dialog.dismiss();
						}
					}).create();
			break;

		case DIALOG_ID_PRICEBUY:
		    // Only the upper bound is editable here; the stored value is looked up by value to
		    // preselect its position in the list.
		    final Integer priceTo = (Integer)mValues.get(PreferenceKey.PRICEBUY_TO);
            final int toIdx = mPriceBuyToChoices.findIndexByValue(priceTo); 
            final String[] toItems = mPriceBuyToChoices.keySet().toArray(new String[]{});
            
            dialog = new OneChoiceDialogBuilder(this)
			        .setTitle(R.string.abstract__suche_inserieren__buy_dialog_title)
			        .setSpinnerTitle(R.string.abstract__estatesearchsettings__pricebuy__firstspinner_title)
			        .setItems(toItems, toIdx)
			        .setPositiveButton(R.string.abstract__estatesearchsettings__dialog__accept_button_text, new OneChoiceDialogBuilder.OnDismissListener() {
			            @Override
			            public void onDismiss(final DialogInterface dialog, final int selectedPosition) {
			                final String to = mPriceBuyToChoices.findKeyByIndex(selectedPosition);
			                final Integer priceTo = mPriceBuyToChoices.get(to);
			                
			                // Preis für "egal" = -1
			                mValues.put(PreferenceKey.PRICEBUY_TO, priceTo==null?-1:priceTo);
			                
			                updatePriceBuyText();
			            }
			        })
			        .setCancelButton(R.string.abstract__estatesearchsettings__dialog__cancel_button_text, null)
			        .create();
			break;
			
		case DIALOG_ID_PRICERENT:
		    // Mirrors the buy price dialog, using the rent choices and PRICERENT_TO.
		    final Integer priceTo2 = (Integer)mValues.get(PreferenceKey.PRICERENT_TO);
            final int toIdx2 = mPriceRentToChoices.findIndexByValue(priceTo2); 
            final String[] toItems2 = mPriceRentToChoices.keySet().toArray(new String[]{});
            
            dialog = new OneChoiceDialogBuilder(this)
                    .setTitle(R.string.abstract__suche_inserieren__rent_dialog_title)
                    .setSpinnerTitle(R.string.abstract__estatesearchsettings__pricerent__firstspinner_title)
                    .setItems(toItems2, toIdx2)
                    .setPositiveButton(R.string.abstract__estatesearchsettings__dialog__accept_button_text, new OneChoiceDialogBuilder.OnDismissListener() {
                        @Override
                        public void onDismiss(final DialogInterface dialog, final int selectedPosition) {
                            final String to2 = mPriceRentToChoices.findKeyByIndex(selectedPosition);
                            final Integer priceTo2 = mPriceRentToChoices.get(to2);
                            
                            // Preis für "egal" = -1
                            mValues.put(PreferenceKey.PRICERENT_TO, priceTo2==null?-1:priceTo2);
                            
                            updatePriceRentText();
                        }
                    })
                    .setCancelButton(R.string.abstract__estatesearchsettings__dialog__cancel_button_text, null)
                    .create();
			break;
		case DIALOG_ID_SPACEUSE:
			// The four area dialogs share onCreateSpaceDialog; the last argument names the
			// no-argument update method that is called by reflection after the user accepts.
			dialog = onCreateSpaceDialog(
					R.string.abstract__estatesearchsettings__space_use__dialog_title,
					R.string.abstract__estatesearchsettings__space_use__firstspinner_title,
					R.string.abstract__estatesearchsettings__space_use__secondspinner_title,
					PreferenceKey.SPACE_USE_FROM,
					PreferenceKey.SPACE_USE_TO,
					"updateSpaceUseText");
            break;
		case DIALOG_ID_SPACEGROUND:
            dialog = onCreateSpaceDialog(
                    R.string.abstract__estatesearchsettings__space_ground__dialog_title,
                    R.string.abstract__estatesearchsettings__space_ground__firstspinner_title,
                    R.string.abstract__estatesearchsettings__space_ground__secondspinner_title,
                    PreferenceKey.SPACE_GROUND_FROM,
                    PreferenceKey.SPACE_GROUND_TO,
                    "updateSpaceGroundText");
            break;
		case DIALOG_ID_SPACELIVING:
            dialog = onCreateSpaceDialog(
                    R.string.abstract__estatesearchsettings__space_living__dialog_title,
                    R.string.abstract__estatesearchsettings__space_living__firstspinner_title,
                    R.string.abstract__estatesearchsettings__space_living__secondspinner_title,
                    PreferenceKey.SPACE_LIVING_FROM,
                    PreferenceKey.SPACE_LIVING_TO,
                    "updateSpaceLivingText");
            break;
		case DIALOG_ID_SPACEGENERAL:
            dialog = onCreateSpaceDialog(
                    R.string.abstract__estatesearchsettings__space_general__dialog_title,
                    R.string.abstract__estatesearchsettings__space_general__firstspinner_title,
                    R.string.abstract__estatesearchsettings__space_general__secondspinner_title,
                    PreferenceKey.SPACE_GENERAL_FROM,
                    PreferenceKey.SPACE_GENERAL_TO,
                    "updateSpaceGeneralText");
            break;
		case DIALOG_ID_ROOMS: {
			// Rooms offer a single "from" choice; the stored Float is matched against the map
			// values to find the preselected row.
			final Float roomsFrom = (Float)mValues.get(PreferenceKey.ROOMS_FROM);
			final int fromIdx = mRoomsFromChoices.findIndexByValue(roomsFrom); 
			final String[] fromItems = mRoomsFromChoices.keySet().toArray(new String[]{});
			dialog = new OneChoiceDialogBuilder(this)
			        .setTitle(R.string.abstract__estatesearchsettings__rooms__label)
			        .setSpinnerTitle(R.string.abstract__estatesearchsettings__rooms__firstspinner_title)
			        .setItems(fromItems, fromIdx)
			        .setPositiveButton(R.string.abstract__estatesearchsettings__dialog__accept_button_text, new OneChoiceDialogBuilder.OnDismissListener() {
			            @Override
			            public void onDismiss(final DialogInterface dialog, final int selectedPosition) {
			                final String from = mRoomsFromChoices.findKeyByIndex(selectedPosition);
			                final Float rooms = mRoomsFromChoices.get(from);
			                
			                // Zimmer für "egal" = -1
			                mValues.put(PreferenceKey.ROOMS_FROM, rooms==null?-1:rooms);
			                
			                updateRoomsText();
			            }
			        })
			        .setCancelButton(R.string.abstract__estatesearchsettings__dialog__cancel_button_text, null)
			        .create();
            break;
		}
		default:
			// Reached for any ID without a case above.
			throw new IllegalStateException("non existant dialog ID requested");
		}
		return dialog;
	}

	/**
	 * Maps a choice value to an ObjectType by its position in the resource array: 0 is HOUSE, 1 is
	 * APPARTMENT and 2 is ESTATE, so reordering the array changes the mapping. Any other position,
	 * including a value not found, falls back to APPARTMENT.
	 */
	private ObjectType getObjectTypeFromValue(final String value) {
		final ObjectType type;
		final int pos = mObjectTypeChoices.findIndexByValue(value);
		switch (pos) {
		case 0:
			type = EstateDataModel.ObjectType.HOUSE;
			break;
		case 1:
			type = EstateDataModel.ObjectType.APPARTMENT;
			break;
		case 2:
			type = EstateDataModel.ObjectType.ESTATE;
			break;
		default:
			// unbekannter Wert
			type = ObjectType.APPARTMENT;
		}
		return type;
	}
	
	private void updateObjectTypeText() {
		final EstateDataModel.ObjectType type = (EstateDataModel.ObjectType)mValues.get(PreferenceKey.CHOOSEN_OBJECT_TYPE);
        Log.v(this, "Object Type is " + type.getName());
        // Shows the type's name, then hides rows that do not apply. HOUSE hides the living and
        // general areas; APPARTMENT also hides ground area; ESTATE keeps only ground area among
        // the area, room, furnishing and extra rows. An unknown type is logged and leaves every
        // row visible.
        this.vObjectTypeText.setText(type.getName());

        int spaceUseVisibility = View.VISIBLE;
        int spaceGroundVisibility = View.VISIBLE;
        int spaceLivingVisibility = View.VISIBLE;
        int spaceGeneralVisibility = View.VISIBLE;
        int roomsVisibility = View.VISIBLE;
        int furnishedVisibility = View.VISIBLE;
        int gardenVisibility = View.VISIBLE;
        int terraceVisibility = View.VISIBLE;
        int balconyVisibility = View.VISIBLE;
        if(type == EstateDataModel.ObjectType.HOUSE) {
            spaceLivingVisibility = View.GONE;
            spaceGeneralVisibility = View.GONE;
            // With rows hidden around it, the ground area box is restyled through ContentBoxTools
            // as a middle box for houses and as a bottom box for land.
            ContentBoxTools.makeContentBoxMiddle(vSpaceGround);
        } else if(type == EstateDataModel.ObjectType.APPARTMENT) {
            spaceGroundVisibility = View.GONE;
            spaceLivingVisibility = View.GONE;
            spaceGeneralVisibility = View.GONE;
        } else if(type == EstateDataModel.ObjectType.ESTATE) {
            spaceUseVisibility = View.GONE;
            spaceLivingVisibility = View.GONE;
            spaceGeneralVisibility = View.GONE;
            roomsVisibility = View.GONE;
            furnishedVisibility = View.GONE;
            gardenVisibility = View.GONE;
            terraceVisibility = View.GONE;
            balconyVisibility = View.GONE;
            ContentBoxTools.makeContentBoxBottom(vSpaceGround);
        } else {
            Log.e(this, "Unknown object type! " + type);
        }
        vSpaceUse.setVisibility(spaceUseVisibility);
        vSpaceGround.setVisibility(spaceGroundVisibility);
        vSpaceLiving.setVisibility(spaceLivingVisibility);
        vSpaceGeneral.setVisibility(spaceGeneralVisibility);
        vRooms.setVisibility(roomsVisibility);
        vMustBeFurnished.setVisibility(furnishedVisibility);
        vMustHaveGarden.setVisibility(gardenVisibility);
        vMustHaveBalcony.setVisibility(balconyVisibility);
        vMustHaveTerrace.setVisibility(terraceVisibility);
	}
	
	private void updateLocationText() {
		// Without a chosen location the text view keeps whatever it already shows.
		final PlaceCategoryPairImpl cityCat = (PlaceCategoryPairImpl) mValues.get(PreferenceKey.LOCATION);
		if(cityCat != null) {
			final String cityText = cityCat.getPlaceName();
			vLocationText.setText(cityText);
		}
	}
	
	private void updateNameAndDescriptionText() {
		// NAME may hold a String or another CharSequence, depending on whether it came from the
		// constructor or from an estate; only the description is cast to Spanned and skipped when
		// null.
		vNameText.setText(((CharSequence)mValues.get(PreferenceKey.NAME)));
		final Spanned description = (Spanned)mValues.get(PreferenceKey.DESCRIPTION);
		if (description != null)
		    vDescriptionText.setText(description);
	}

    private void updateSpaceUseText() {
        updateSpaceText(
                PreferenceKey.SPACE_USE_FROM,
                PreferenceKey.SPACE_USE_TO,
                vSpaceUseText);
	}
	
	private void updateSpaceGroundText() {
        updateSpaceText(
                PreferenceKey.SPACE_GROUND_FROM,
                PreferenceKey.SPACE_GROUND_TO,
                vSpaceGroundText);
    }
	
	private void updateSpaceLivingText() {
        updateSpaceText(
                PreferenceKey.SPACE_LIVING_FROM,
                PreferenceKey.SPACE_LIVING_TO,
                vSpaceLivingText);
    }
	
	private void updateSpaceGeneralText() {
        updateSpaceText(
                PreferenceKey.SPACE_GENERAL_FROM,
                PreferenceKey.SPACE_GENERAL_TO,
                vSpaceGeneralText);
    }

    /**
     * Shared renderer for the four area rows, with -1 meaning open. Examples: 50 and -1 gives "ab
     * 50m²"; -1 and 120 gives "bis 120m²"; 50 and 120 gives "50m² bis 120m²"; 80 and 80 gives
     * "80m²"; both -1 gives "egal".
     */
    private void updateSpaceText(final PreferenceKey keyFrom, final PreferenceKey keyTo, final TextView vSpaceText) {
        final int lowerBound = (Integer)mValues.get(keyFrom);
        final int upperBound = (Integer)mValues.get(keyTo);
        
        final String from = Integer.toString(lowerBound);
        final String to = Integer.toString(upperBound);
        
        String text = "";
        
		if(upperBound < 0 && lowerBound >= 0) {
			text = "ab " + from + "m\u00B2";
		}
		if(upperBound >= 0 && lowerBound < 0) {
			text = "bis " + to + "m\u00B2";
		}
		if(upperBound < 0 && lowerBound < 0) {
			text = "egal";
		}
		if(upperBound >= 0 && lowerBound >= 0) {
		    if (upperBound == lowerBound) {
		        text = from + "m\u00B2";
            } else {
                text = from + "m\u00B2 bis " + to + "m\u00B2";
            }
		}
		
		vSpaceText.setText(text);
    }
	
	/**
	 * Builds a two-spinner dialog for one area range. The "from" and "to" lists come from separate
	 * maps, and each is preselected by looking up the currently stored value.
	 */
	private Dialog onCreateSpaceDialog(
			final int title,
			final int firstSpinnerTitle, final int secondSpinnerTitle,
			final PreferenceKey keyFrom, final PreferenceKey keyTo,
			final String updateSpaceTextMethod) {
	    
	    final Integer spaceFrom = (Integer)mValues.get(keyFrom);
	    final int fromIdx = mSpaceFromChoices.findIndexByValue(spaceFrom); 
	    final String[] fromItems = mSpaceFromChoices.keySet().toArray(new String[]{});
	    final Integer spaceTo = (Integer)mValues.get(keyTo);
	    final int toIdx = mSpaceToChoices.findIndexByValue(spaceTo); 
	    final String[] toItems = mSpaceToChoices.keySet().toArray(new String[]{});
	    
	    final Dialog dialog = new TwoChoicesDialogBuilder(this)
				.setTitle(title)
				.setFirstSpinnerTitle(firstSpinnerTitle)
				.setSecondSpinnerTitle(secondSpinnerTitle)
				.setFirstItems(fromItems, fromIdx)
				.setSecondItems(toItems, toIdx)
				.setPositiveButton(R.string.abstract__estatesearchsettings__dialog__accept_button_text, new TwoChoicesDialogBuilder.OnDismissListener() {
                    @Override
                    public void onDismiss(final DialogInterface dialog, final int firstSelectedPosition, final int secondSelectedPosition) {
                        final String from = mSpaceFromChoices.findKeyByIndex(firstSelectedPosition);
                        final Integer spaceFrom = mSpaceFromChoices.get(from);
                        final String to = mSpaceToChoices.findKeyByIndex(secondSelectedPosition);
                        final Integer spaceTo = mSpaceToChoices.get(to);
	                
	                // Fläche für "egal" = -1
	                mValues.put(keyFrom, spaceFrom==null?-1:spaceFrom);
	                mValues.put(keyTo, spaceTo==null?-1:spaceTo);
	                
	                // Passende update-Methode per Reflection aufrufen
	                if (updateSpaceTextMethod != null) {
	                    try {
	                        // The update method is found by its exact name among methods declared
	                        // in this class, so renaming one of the update methods without
	                        // changing the string passed in onCreateDialog makes the refresh fail
	                        // with only a log entry. setAccessible is needed because the targets
	                        // are private.
	                        final Method m = SydetoSucheInseratActivity.class.getDeclaredMethod(updateSpaceTextMethod);
	                        m.setAccessible(true);
	                        m.invoke(SydetoSucheInseratActivity.this);
	                    } catch (final Exception e) {
	                        Log.e(this, e);
	                    }
	                }
                }})
                .setCancelButton(R.string.abstract__estatesearchsettings__dialog__cancel_button_text, null)
                .create();
		return dialog;
	}
	
	public void onSalutationClicked(final View v) {
		// Started without a result; the chosen salutation is saved in settings by that screen and
		// reread in onStart.
		final Intent intent = new Intent(this, SendRequestSalutationActivity.class);
		startActivity(intent);
	}
    
	public void onObjectTypeFilterClicked(final View view) {
		showDialog(DIALOG_ID_OBJECTTYPE);
	}
	
	public void onPriceBuyFilterClicked(final View view) {
		showDialog(DIALOG_ID_PRICEBUY);
	}
	
	public void onPriceRentFilterClicked(final View view) {
		showDialog(DIALOG_ID_PRICERENT);
	}
	
	public void onSpaceUseFilterClicked(final View view) {
		showDialog(DIALOG_ID_SPACEUSE);
	}
	
	public void onFurnishedClicked(final View view) {
		// Furnishing is picked on its own screen and comes back as an item position through the
		// MOEBLIERT_REQUEST_CODE branch of onActivityResult.
		final Intent intent = new Intent(SydetoSucheInseratActivity.this, SydetoInserierenMoebliertActivity.class);
		startActivityForResult(intent, MOEBLIERT_REQUEST_CODE);
	}

	public void onSpaceGroundFilterClicked(final View view) {
		showDialog(DIALOG_ID_SPACEGROUND);
	}
	public void onSpaceLivingFilterClicked(final View view) {
		showDialog(DIALOG_ID_SPACELIVING);
	}
	public void onSpaceGeneralFilterClicked(final View view) {
		showDialog(DIALOG_ID_SPACEGENERAL);
	}

	public void onRoomsFilterClicked(final View view) {
		showDialog(DIALOG_ID_ROOMS);
	}
	
	/**
	 * Only acts for a loaded listing (mId set in onCreate); for a new one the click does nothing.
	 */
	public void onDeleteClicked(final View view) {
		// Inserat loeschen
		if(mId!=0) {
			mProgressD = new ProgressDialog(this);
			mProgressD.setTitle("Lösche Objekt");
			mProgressD.setMessage("Bitte warten..");
			mProgressD.setIndeterminate(true);
			mProgressD.setCancelable(true);
			mProgressD.setInverseBackgroundForced(true);
			mProgressD.show();
			// The anonymous task's onPostExecute runs on the UI thread: it always dismisses the
			// progress dialog, closes the screen on OK, and otherwise shows an error while keeping
			// the form open. Any other return code only closes the progress dialog.
			new DeleteObjectTask(this, mId){
				@Override
				protected void onPostExecute(final ReturnCode returnCode) {
					mProgressD.dismiss();
					switch (returnCode) {
					case OK:
						// Deleted, close the activity
						SydetoSucheInseratActivity.this.finish();
						break;
					case NO_CONNECTION:
						ErrorDialog.newDialog(SydetoSucheInseratActivity.this, 
                                R.string.abstract__con_problem_title, R.string.abstract__con_problem_msg).show();
						break;
					case FAILED:
						ErrorDialog.newDialog(SydetoSucheInseratActivity.this, 
                                "Es ist ein Fehler beim Löschen aufgetreten.").show();
						break;
					default:
						break;
					}
					return;
				}
			}.execute();
		}
	}
	
	public void onReleaseClicked(final View view) {
		// The parameters are built first; params.valid() decides whether the task runs or a
		// "missing fields" error is shown instead.
		final CreateUpdateSucheInseratParam params = initSucheInseratParams();
		
		if(params.valid()) {
			mProgressD = new ProgressDialog(this);
			mProgressD.setTitle("Erstelle Suchinserat");
			mProgressD.setMessage("Bitte warten..");
			mProgressD.setIndeterminate(true);
			mProgressD.setCancelable(true);
			mProgressD.setInverseBackgroundForced(true);
			mProgressD.show();
			// Creates a new listing or updates an existing one, depending on whether
			// initSucheInseratParams set params.objectId; on OK the screen closes, a lost
			// connection or login failure shows an error dialog, and other codes only close the
			// progress dialog.
			new CreateUpdateSucheInseratAsyncTask(this, params){
				@Override
				protected void onPostExecute(final ReturnCode returnCode) {
					mProgressD.dismiss();
					switch (returnCode) {
					case OK:
						SydetoSucheInseratActivity.this.finish();
						break;
					case NO_CONNECTION:
						ErrorDialog.newDialog(SydetoSucheInseratActivity.this, 
                                R.string.abstract__con_problem_title, R.string.abstract__con_problem_msg).show();
						break;
					case LOGIN_FAILED:
						ErrorDialog.newDialog(SydetoSucheInseratActivity.this, 
                                "Es ist ein Fehler beim erstellen aufgetreten.").show();
						break;
					default:
						break;
					}
					return;
				}
			}.execute();
		} else {
			ErrorDialog.newDialog(this, "Sucheinserat", "Es sind nicht alle benötigten Felder ausgefüllt.").show();
		}
	}
	
	@SuppressWarnings("unchecked")
	private CreateUpdateSucheInseratParam initSucheInseratParams() {
		// Collects everything inside one try block: any exception, for example a null location
		// when none was chosen, sets params.name to null and returns the partly filled params.
		final CreateUpdateSucheInseratParam params = new CreateUpdateSucheInseratAsyncTask.CreateUpdateSucheInseratParam();
		
		try {
			// Name und Beschreibung
			params.name = this.vNameText.getText().toString();
            params.text = this.vDescriptionText.getText().toString();
            
            // Location
            final PlaceCategoryPairImpl loc = (PlaceCategoryPairImpl) mValues.get(PreferenceKey.LOCATION);
            params.location = loc.getCategoryId();
            
            // Objektart
            final StringBuffer objektartList = new StringBuffer();
            // The chosen type is added to the stored set itself, so the stored set can grow;
            // duplicates are ignored. With {APPARTMENT} chosen as APPARTMENT, the list holds just
            // that type's ID. IDs are joined with commas in the set's iteration order, such as
            // "a,b" for two types.
            final Set<ObjectType> typeSet = (Set<ObjectType>)mValues.get(PreferenceKey.GIVEN_OBJECT_TYPES);
            // Die gewählte Objektart zur Liste hinzufügen
            typeSet.add((ObjectType)mValues.get(PreferenceKey.CHOOSEN_OBJECT_TYPE));
            final Iterator<ObjectType> it = typeSet.iterator();
            while (it.hasNext()) {
	            objektartList.append(it.next().getId());
	            if (it.hasNext()) {
	            	objektartList.append(",");
	            }
            }
            params.objektartliste = objektartList.toString();
            
            // Kaufen/mieten
            final boolean buynotrent = (Boolean)mValues.get(PreferenceKey.USEBUYNOTRENT);
            // Buy sends only kauf; rent sends both miete and pacht as true, so a rent search also
            // covers leases.
            if (buynotrent) {
	            // Kauf
	            params.kauf = true;            
	            
	            // Miete und Pacht = false
	            params.miete = false;
	            params.pacht = false;
	            
            } else {
	            // Miete
	            params.kauf = false;            
	            
	            // Miete UND Pacht = true
	            params.miete = true;
	            params.pacht = true;
            }
            
            // Preis
            mValues.get(PreferenceKey.PRICEBUY_FROM);
            // The cast unboxes the stored Integer, so -1 ("egal") is sent as -1.
            params.kaufpreis_bis = (Integer)mValues.get(PreferenceKey.PRICEBUY_TO);
            mValues.get(PreferenceKey.PRICERENT_FROM);
            params.miete_bis = (Integer)mValues.get(PreferenceKey.PRICERENT_TO);
            
            // Flächen
            params.nutzflaeche_von = (Integer)mValues.get(PreferenceKey.SPACE_USE_FROM);
            params.nutzflaeche_bis = (Integer)mValues.get(PreferenceKey.SPACE_USE_TO);
            params.grundflaeche_von = (Integer)mValues.get(PreferenceKey.SPACE_GROUND_FROM);
            params.grundflaeche_bis = (Integer)mValues.get(PreferenceKey.SPACE_GROUND_TO);
            mValues.get(PreferenceKey.SPACE_LIVING_FROM);
            mValues.get(PreferenceKey.SPACE_LIVING_TO);
            mValues.get(PreferenceKey.SPACE_GENERAL_FROM);
            mValues.get(PreferenceKey.SPACE_GENERAL_TO);
            
            // Zimmer
            params.anzahl_zimmer_bis = (Float)mValues.get(PreferenceKey.ROOMS_FROM);
            
            // Extras
            params.moebliert = (Integer)mValues.get(PreferenceKey.IS_FURNISHED);
            params.garten = (Boolean)mValues.get(PreferenceKey.MUSTHAVE_GARDEN);
            params.terrasse = (Boolean)mValues.get(PreferenceKey.MUSTHAVE_TERRACE);
            params.balkon = (Boolean)mValues.get(PreferenceKey.MUSTHAVE_BALCONY);
            
            // Persoenliche Daten
            params.vorname = vFirstNameText.getText().toString();
            params.nachname = vLastNameText.getText().toString();
            // Email is read from settings rather than from a view, matching loadFromSettings,
            // which only shows it as a hint.
            params.email = getSetting(getString(R.string.abstract__email_key));
            params.telefon = vPhoneText.getText().toString();
            params.anrede = getSalutation();
            
            // In Einstellungen speichern
            saveSetting(getString(R.string.abstract__first_name_key), params.vorname);
            saveSetting(getString(R.string.abstract__last_name_key), params.nachname);
            saveSetting(getString(R.string.abstract__phone_key), params.telefon);
            
            // Objekt ID 
            if(mId>0) {
            	params.objectId = (int) mId;
            }
		} catch (final Exception e) {
			params.name = null;
		}
		
		return params;
	}
	
	 /**
     * OBSERVER onclick XML
     * 
     * Schließt die Activity
     */
    public void onAbortBtnClicked(final View v) {
        // Closes the screen without saving the form.
        finish();
    }
}
