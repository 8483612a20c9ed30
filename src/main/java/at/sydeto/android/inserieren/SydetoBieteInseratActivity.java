/*
 * Android screen that creates a new property listing or edits an existing one, which it takes by
 * list position from SydetoBieteInserierenDataList. All form state lives in the mValues map keyed
 * by ValueKey. loadValues fills the map from the listing or with defaults, the update methods copy
 * it into the views, and picker results, dialogs and click handlers write back into it. Price and
 * size fields sit in layouts inflated for the object type and the buy/rent choice, so their views
 * are looked up again after each rebuild. Existing images download in background tasks, and the
 * next button stays disabled until every expected image has arrived. On next, the form becomes
 * request params plus a preview model, both handed to the preview screen through a singleton.
 */
package at.sydeto.android.inserieren;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.sydeto.android.R;
import at.sydeto.android.backend.SydetoHttpClientManager;
import at.sydeto.android.estatesearch.SydetoEstateDetailsGallery;
import at.sydeto.android.estatesearch.SydetoEstateSearchSettingsLocationActivity;
import at.sydeto.android.estatesearch.SydetoEstateSearchSettingsLocationTextSearchActivity;
import at.sydeto.android.inserieren.model.SydetoBieteInserierenDataList;
import at.sydeto.android.inserieren.model.SydetoBieteInserierenOneEstate;
import at.sydeto.android.model.AddressImpl;
import at.sydeto.android.model.AddressModel;
import at.sydeto.android.model.AdvertisementDataImpl;
import at.sydeto.android.model.AdvertisementDataModel;
import at.sydeto.android.model.AdvertisementDataModel.ObjectStatus;
import at.sydeto.android.model.AgentImpl;
import at.sydeto.android.model.EstateDataImpl;
import at.sydeto.android.model.EstateDataModel;
import at.sydeto.android.model.EstateDataModel.ObjectType;
import at.sydeto.android.model.PlaceCategoryPairImpl;
import at.sydeto.android.model.WNImage;
import at.sydeto.android.model.SydetoSuggestedPlace;
import at.sydeto.android.model.task.CreateUpdateBieteInseratAsyncTask;
import at.sydeto.android.model.task.DeActivateBieteInseratAsyncTask;
import at.sydeto.android.model.task.DeleteObjectTask;
import at.sydeto.android.sendscreens.SendRequestSalutationActivity;
import at.sydeto.android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pepper.android.content.SharedPreferences;
import pepper.android.content.res.ResourcesWrapper;
import pepper.android.http.HttpClientRequest;
import pepper.android.http.HttpClientResponse;
import pepper.android.widget.ErrorDialog;
import pepper.java.util.LinkedHashMap;

/**
 * User Activity for editing/insert a new estate..
 *
 */
public class SydetoBieteInseratActivity extends Activity {

	/**
	 * Intent extra with the row's position in SydetoBieteInserierenDataList, not the object id.
	 * Without it (-1) the screen creates a new listing.
	 */
	public static final String ESTATE_ID = "estate_id";

	/**
	 * Keys of the form state in mValues. Each constant records the class that the code casts its
	 * stored value to when reading it back.
	 */
	public enum ValueKey {
		CHOOSEN_OBJECT_TYPE(ObjectType.class),//
		GIVEN_OBJECT_TYPES(Set.class),//
		OBJECT_ID(Long.class), //
		NAME(String.class), //
		IMAGES(String[].class), //
		VIDEO(String.class), //
		VIDEO_DELETE(Boolean.class), //
		BUY_NOT_RENT(Boolean.class), //
		SPACE_USE(Float.class), //
		SPACE_BUILD(Float.class), //
		SPACE_GROUND(Float.class), //
		SPACE_LIVING(Float.class), //
		ROOMS(Float.class), //
		STREET(String.class), //
		CITY(PlaceCategoryPairImpl.class), //
		RENT_COLD(Float.class), //
		COST_HEATING(Float.class), //
		COST_OPERATION(Float.class), //
		RENT_INCL_MWST(Float.class), //
		CAUTION(Float.class), //
		BUY_PRICE(Float.class), //
		EXTRA_TEXT(CharSequence.class), //
		OBJECT_STATUS(ObjectStatus.class), //
		FIRST_NAME(String.class), //
		LAST_NAME(String.class), //
		PHONE(String.class), //
		EMAIL(String.class), //
		PASSWORD(String.class), //
		CREATED(Date.class), //
		MODIFIED(Date.class), //

		;

		/**
		 * Class expected for the value stored under this key.
		 */
		public final Class<?> valueType;
		/**
		 * Always equal to the constant's name().
		 */
		public final String key;

		private ValueKey(Class<?> valueType) {
			this.key = this.name();
			this.valueType = valueType;
		}
	}

	/**
	 * Request codes passed to startActivityForResult. onActivityResult switches on them, so the
	 * four values only need to differ from each other.
	 */
	public static final int VIDEO_RESULT = 231;
	public static final int IMAGE_RESULT = 232;
	public static final int LOCATION_RESULT = 233;
	public static final int EDIT_RESULT = 234;

	/**
	 * Id passed to showDialog for the object type chooser and matched in onCreateDialog.
	 */
	private static final int DIALOG_ID_OBJECTTYPE = 1;

	private SharedPreferences mPrefs;
	/**
	 * Single store of all form values, read and written on the UI thread by the load, update,
	 * result and click methods. An entry may be present with a null value, meaning "not set".
	 */
	private Map<ValueKey, Object> mValues = new HashMap<ValueKey, Object>();

	private Resources mResources;
	private ResourcesWrapper mResourcesWrapper;
	/**
	 * Display label to object type value, in resource order. Positions in this order decide the
	 * ObjectType in getObjectTypeFromValue.
	 */
	private LinkedHashMap<String, String> mObjectTypeChoices;
	/**
	 * Reverse of mObjectTypeChoices: object type value to display label.
	 */
	private LinkedHashMap<String, String> mObjectTypeNames;

	/**
	 * Server object id in edit mode. It stays 0 for a new listing, which is why delete and the
	 * preview's edit flag check mId > 0.
	 */
	private long mId;
	/**
	 * Number of images expected. updateMediaText compares it with the count of filled slots in
	 * IMAGES to decide whether loading is complete.
	 */
	private int mImageCnt = 0;
	/**
	 * Set once a video was picked in this session, and forwarded to the preview screen.
	 */
	private boolean mNewVideo = false;

	private TextView vTitleText;

	private TextView vObjectTypeText;
	private TextView vObjectNameText;

	private LinearLayout vObjectIdContainer;
	private TextView vObjectIdText;

	private TextView vImagesCntText;
	private TextView vVideoText;

	private RadioGroup vBuyRentRadioGroup;
	private RadioButton vBuyRentRadioBuy;
	private RadioButton vBuyRentRadioRent;

	private TextView vRentColdText;
	private TextView vCostHeatingText;
	private TextView vCostOperationText;
	private TextView vRentInclMwstText;
	private TextView vCautionText;
	private TextView vBuyPriceText;
	private TextView vExtraText;
	/**
	 * Container whose child layout is replaced in updatePriceContainer. The price views below
	 * point into that child.
	 */
	private LinearLayout vPriceConatiner;

	private TextView vSpaceUseText;
	private TextView vSpaceBuildText;
	private TextView vSpaceGroundText;
	private TextView vSpaceLivingText;
	private TextView vRoomsText;
	/**
	 * Container whose child layout is replaced in updateSpaceContainer. The size views above point
	 * into that child.
	 */
	private LinearLayout vSpaceContainer;

	private EditText vStreetText;
	private TextView vCityText;

	private TextView vSalutationText;
	private TextView vFirstNameText;
	private TextView vLastNameText;
	private TextView vPhoneText;
	private TextView vMailText;

	private Button vDeleteBtn;
	private Button vDeactivateBtn;
	private Button vActivateBtn;
	private Button vNextBtn;
	private RelativeLayout vImagesBtn;

	/**
	 * One dialog field shared by image loading, delete and (de)activation, so each callback
	 * dismisses the dialog most recently created.
	 */
	private ProgressDialog mProgressD;


	/**
	 * The order matters here. Views must be found before loadValues, because loadGalleryImages
	 * already writes to vImagesCntText. Values must be loaded before initViews, which copies them
	 * into the views.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.sydeto__biete_inserat_activity);

		showInfodialog();

		mPrefs = SharedPreferences.getContextPreferences(this,
				getString(R.string.abstract__sett_key),
				Context.MODE_PRIVATE);

		// get resources
		mResources = this.getResources();
		mResourcesWrapper = new ResourcesWrapper(mResources);

		// load choices
		mObjectTypeChoices = mResourcesWrapper.getStringMap(R.array.abstract__biete_inserat__object_type__choices);
		// Built by swapping key and value of each choice entry. Duplicate values would keep only
		// the last label.
		mObjectTypeNames = new LinkedHashMap<String, String>();
		for (Map.Entry<String, String> entry : mObjectTypeChoices.entrySet()) {
			mObjectTypeNames.put(entry.getValue(), entry.getKey());
		}

		this.findViews();

		AdvertisementDataModel estate = null;

		// -1 means no listing was passed, so the screen stays in create mode and mId keeps its
		// default 0.
		int estateId = getIntent().getIntExtra(ESTATE_ID, -1);
		Log.v(this, "EstateId is: "+ estateId);
		if (estateId > -1) {

			estate = SydetoBieteInserierenDataList.instance().getItemByPosition(estateId);

			mId = estate.getObjId();
			vObjectIdText.setText(String.valueOf(mId));
			Log.v(this, "Loading Estate: "+mId +" ; " + estate.getName());

			this.enableEditMode();

		}

		//load values
		this.loadValues(estate);

		//get them images..
		if (mImageCnt > 0) {
			// mImageCnt is non-zero only after loadGalleryImages counted URLs. updateMediaText
			// dismisses this dialog once every image has arrived or failed.
			this.prepareProgressDialog("Lade Bilder", "Bitte warten..").show();
		}

		this.initViews();

	}

	/**
	 * Starts one download task per image URL. It sizes IMAGES to all images, but counts only those
	 * with a URL. With 3 images of which one has a null URL, the array gets length 3 and mImageCnt
	 * becomes 2. Each finished download fills a slot, and each failed one lowers mImageCnt. After
	 * two results, 2 filled slots equal 2 expected and loading counts as complete.
	 */
	private void loadGalleryImages(AdvertisementDataModel estate) {

		if (estate.getBilder() != null) {
			mValues.put(ValueKey.IMAGES, new String[estate.getBilder().size()]);

			// URLs are collected and counted before any task starts, so mImageCnt already holds
			// the full total when the first result arrives.
			List<String> urls = new ArrayList<String>();
			for (WNImage image: estate.getBilder()) {
				String url = image.getUrl();
				if (url == null) {
					continue;
				} else {
					vImagesCntText.setText(R.string.abstract__inserieren_loading_images);
					mImageCnt++;
					urls.add(url);
				}
			}

			for (String url: urls) {
				new BieteInseratDownloadImageTask(this, url) {
					@Override
					protected void onPostExecute(String result) {
	                    // A failed download lowers the expected count, so the filled-slot count
	                    // can still match it and the form unlocks.
	                    if (result == null) {
	                    	mImageCnt--;
	                    } else {
	                    	addUriToImageList(result);
	                    }
	                    updateMediaText();
					}
				}.execute();

			}
		}
	}

	/**
	 * Fetches one image through SydetoHttpClientManager and writes it into the app cache
	 * directory. It returns the local absolute path, or null on a non-200 status or any exception.
	 */
	private class BieteInseratDownloadImageTask extends AsyncTask<Void, Void, String> {
		Context mContext;
		String mUrl;
		File mFile;
		public BieteInseratDownloadImageTask(Context context, String url) {
			mContext = context;
			// A leading "../" loses only its two dots, so "../img/a.jpg" becomes "/img/a.jpg".
			mUrl = url.startsWith("../") ? url.substring(2) : url;
		}
		@Override
		protected String doInBackground(Void... params) {
			String localPath = null;
			Log.v(this, "loading image for inserieren: "+ mUrl);
			try {
				HttpClientRequest request = new HttpClientRequest();
				request.setUrl(mUrl);
				HttpClientResponse response = SydetoHttpClientManager.instance().startHttpRequest(request);

	            int statusCode = response.getStatusCode();
	            Log.v(this, "Got status:" + statusCode);

	            if ( statusCode == HttpURLConnection.HTTP_OK ) {

	            	//download image
	            	File path = mContext.getCacheDir();
	            	// The file name is the last path segment. Two URLs ending in the same segment
	            	// therefore write to the same cache file.
	            	String[] urlParts = mUrl.split("/");
	            	String fileName = urlParts[urlParts.length-1];

	            	mFile = new File(path.toString(), fileName);

	                FileOutputStream out = new FileOutputStream(mFile);
	                response.getEntity().writeTo(out);
	                out.close();
	                Log.v(this, "Downloaded: " + mFile.getAbsolutePath());

	                localPath = mFile.getAbsolutePath();
	            }
	            // Only reached when no exception was thrown, since the catch block skips it.
	            response.finish();

	       } catch(Exception e) {
	            Log.e(this, e);
	       }

			return localPath;
		}
	}

	/**
	 * Puts a downloaded path into the first empty slot of IMAGES. The array was sized in
	 * loadGalleryImages, so slot order follows completion order, not the order of the listing's
	 * images. When no slot is free, the downloaded file is deleted from disk.
	 */
	private void addUriToImageList(String result) {
		synchronized (mValues) {
			String[] images = (String[]) mValues.get(ValueKey.IMAGES);
			for (int i = 0; i < images.length; i++) {
				if (images[i] == null) {
					if (result == null) {
						images[i] = null;
					} else {
						images[i] = result;
					}
					mValues.put(ValueKey.IMAGES, images);
					return;
				}
			}
			Log.v(this, "Image List is full!");
			File file = new File(result);
			file.delete();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The switch dispatches on the request code. Each case acts only on RESULT_OK, so a
		// cancelled picker leaves mValues unchanged.
		switch (requestCode) {
			case VIDEO_RESULT:
				if (resultCode == RESULT_OK) {
					Uri video = data.getData();
					// The picked content URI is kept as a string, and any pending video deletion
					// from onSelcectVideoClicked is cancelled.
					mValues.put(ValueKey.VIDEO, video.toString());
					mValues.put(ValueKey.VIDEO_DELETE, false);
					mNewVideo = true;
					this.updateMediaText();
					Log.v(this, "Got Video " + video.toString());
				}
				break;
			case IMAGE_RESULT:
				if (resultCode == RESULT_OK) {
					// The gallery's returned list replaces the old one. mImageCnt is set to its
					// length, so the counts match at once and updateMediaText unlocks the form.
					mImageCnt = 0;
					String[] images = data.getStringArrayExtra(SydetoEstateDetailsGallery.IntentKeys.IMAGE_URL_ARRAY.name());
					String[] imageList = new String[images.length];
					for (int i = 0; i < images.length; i++) {
						imageList[i] = images[i];
						mImageCnt++;
					}
					mValues.put(ValueKey.IMAGES, imageList);

					updateMediaText();

				}
				break;
			case LOCATION_RESULT:
				if (resultCode == RESULT_OK) {
					final SydetoSuggestedPlace place= (SydetoSuggestedPlace) data.getSerializableExtra(
							SydetoEstateSearchSettingsLocationActivity.ACTIVITY_RESULT__PLACE_CATEGORY_STRING);

					if (place != null) {
						// A missing or non-numeric postal code stays null instead of aborting.
						// Only the category id from place.getId() is needed later, for
						// params.vkatid.
						Integer plz = null;
						if (place.getPlz() != null && place.getPlz().length() > 0)
							try{plz = Integer.valueOf(place.getPlz().trim());}catch (NumberFormatException e){};

						PlaceCategoryPairImpl location = new PlaceCategoryPairImpl(plz, place.getOrt(), Integer.valueOf(place.getId()));
						mValues.put(ValueKey.CITY, location);

						updateAdressField();
					}
				}
				break;
			case EDIT_RESULT:
				if (resultCode == RESULT_OK) {
					// The preview reported a successful save, so this form closes too.
					this.finish();
				}
				break;
			default:
				Log.v(this ,"Unknown Resultcode.");

		}
	}

	/**
	 * Shows only the place name. Without a chosen city the text view keeps whatever it had.
	 */
	private void updateAdressField() {
		PlaceCategoryPairImpl cityCat = ((PlaceCategoryPairImpl)mValues.get(ValueKey.CITY));
		if (cityCat != null) {
			String cityText = cityCat.getPlaceName();
			vCityText.setText(cityText);
		}
	}

	/**
	 * Called only when a listing was passed in. It reveals the id, delete and (de)activate
	 * controls.
	 */
	private void enableEditMode() {
		vTitleText.setText(R.string.abstract__biete_inserat_header_edit_title);
		vObjectIdContainer.setVisibility(View.VISIBLE);
		vDeleteBtn.setVisibility(View.VISIBLE);
		((FrameLayout)findViewById(R.id.sydeto__biete_inserat_de_activate_layout)).setVisibility(View.VISIBLE);
	}

	private void initViews() {

		// The listener is set before updateByRentRadioGroup checks a button, so that first check
		// already writes BUY_NOT_RENT and builds the matching price layout.
		vBuyRentRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				if (checkedId == R.id.sydeto__biete_inserat__buyrentchoice_radio_buy)
					mValues.put(ValueKey.BUY_NOT_RENT, true);
				else
					mValues.put(ValueKey.BUY_NOT_RENT, false);

				updatePriceContainer();
				updatePriceViews();
			}
		});

		vStreetText.setText((CharSequence)mValues.get(ValueKey.STREET));
		vObjectNameText.setText((CharSequence)mValues.get(ValueKey.NAME));
		vExtraText.setText((CharSequence)mValues.get(ValueKey.EXTRA_TEXT));

		// The button is disabled while images are still downloading. updateMediaText enables it
		// again when the counts match.
		if (mImageCnt > 0)
			vNextBtn.setEnabled(false);

		updateObjectTypeText();
		updateMediaText();
		updateByRentRadioGroup();
		updatePriceContainer();
		updateSpaceContainer();
		updatePriceViews();
		updateSpaceViews();

		updateDeActivateBtn();
		updateAdressField();
	}

	/**
	 * Any status other than OK, including null for a new listing, offers Activate. Only OK offers
	 * Deactivate.
	 */
	private void updateDeActivateBtn() {
		ObjectStatus status  = (ObjectStatus) mValues.get(ValueKey.OBJECT_STATUS);
		if (status != ObjectStatus.OK) {
			vActivateBtn.setVisibility(View.VISIBLE);
			vDeactivateBtn.setVisibility(View.GONE);
		} else {
			vDeactivateBtn.setVisibility(View.VISIBLE);
			vActivateBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Looks the views up again first, because the size layout may have been replaced. Fields
	 * absent from the current layout are null and skipped.
	 */
	private void updateSpaceViews() {

		this.findSpaceViews();

		if (vSpaceUseText != null)
			vSpaceUseText.setText(this.checkString(mValues.get(ValueKey.SPACE_USE)));

		if (vSpaceBuildText != null)
			vSpaceBuildText.setText(this.checkString(mValues.get(ValueKey.SPACE_BUILD)));

		if (vSpaceGroundText != null)
			vSpaceGroundText.setText(this.checkString(mValues.get(ValueKey.SPACE_GROUND)));

		if (vSpaceLivingText != null)
			vSpaceLivingText.setText(this.checkString(mValues.get(ValueKey.SPACE_LIVING)));

		if (vRoomsText != null)
			vRoomsText.setText(this.checkString(mValues.get(ValueKey.ROOMS)));

	}

	/**
	 * Same as updateSpaceViews: views are looked up again in the current price layout, and those
	 * it lacks stay null and are skipped.
	 */
	private void updatePriceViews() {

		this.findPriceViews();

		if (vRentColdText != null)
			vRentColdText.setText(this.checkString(mValues.get(ValueKey.RENT_COLD)));

		if (vCostHeatingText != null)
			vCostHeatingText.setText(this.checkString(mValues.get(ValueKey.COST_HEATING)));

		if (vCostOperationText != null)
			vCostOperationText.setText(this.checkString(mValues.get(ValueKey.COST_OPERATION)));

		if (vRentInclMwstText != null)
			vRentInclMwstText.setText(this.checkString(mValues.get(ValueKey.RENT_INCL_MWST)));

		if (vBuyPriceText != null)
			vBuyPriceText.setText(this.checkString(mValues.get(ValueKey.BUY_PRICE)));

		if (vCautionText != null)
			vCautionText.setText(this.checkString(mValues.get(ValueKey.CAUTION)));

	}

	/**
	 * Turns a stored value into display text. Null and any type other than String, Float or
	 * Integer give "", and a Float 52.5 gives "52.5".
	 */
	private CharSequence checkString(Object object) {
		if (object == null)
			return "";
		else if (object instanceof String)
			return (CharSequence)object;
		else if (object instanceof Float)
			return String.valueOf(object);
		else if (object instanceof Integer)
			return String.valueOf(object);
		else
			return "";

	}

	/**
	 * Counts filled slots in IMAGES. With 1 of 3 loaded, the label reads "<loading text> 1/3" and
	 * the images button is not clickable. With all present, it shows the count, enables next and
	 * dismisses the progress dialog. The video line offers delete when a video is set.
	 */
	private void updateMediaText() {
		String[] imageStrings = (String[]) mValues.get(ValueKey.IMAGES);
		int imageCnt = 0;
		if (imageStrings!=null) {
			for (String str : imageStrings) {
				if (str != null) {
					Log.v(this, "Image"+imageCnt+": "+str);
					imageCnt++;
				}
			}
		}
		if (imageCnt == mImageCnt) {
			vImagesBtn.setClickable(true);
			vImagesCntText.setText(String.valueOf(imageCnt));
			vNextBtn.setEnabled(true);
			if (mProgressD != null)
				mProgressD.dismiss();
		} else {
			vImagesBtn.setClickable(false);
			vImagesCntText.setText(getString(R.string.abstract__inserieren_loading_images) + " "+ imageCnt + "/" + mImageCnt );
		}
		String video = (String) mValues.get(ValueKey.VIDEO);
		Log.v(this, "Video : " + video);
		if (video != null)
			vVideoText.setText(R.string.abstract__biete_inserat__video__hint_del);
		else
			vVideoText.setText(R.string.abstract__biete_inserat__video__hint);
	}

	/**
	 * Land is always sold and a shared flat always rented, so those types force BUY_NOT_RENT and
	 * lock both buttons. A missing BUY_NOT_RENT is shown as rent.
	 */
	private void updateByRentRadioGroup() {

		ObjectType objType = (ObjectType)mValues.get(ValueKey.CHOOSEN_OBJECT_TYPE);

		if (objType == ObjectType.ESTATE) {
			mValues.put(ValueKey.BUY_NOT_RENT, true);
			vBuyRentRadioBuy.setEnabled(false);
			vBuyRentRadioRent.setEnabled(false);
		} else if (objType == ObjectType.SHAREDFLAT) {
			mValues.put(ValueKey.BUY_NOT_RENT, false);
			vBuyRentRadioBuy.setEnabled(false);
			vBuyRentRadioRent.setEnabled(false);
		} else {
			vBuyRentRadioBuy.setEnabled(true);
			vBuyRentRadioRent.setEnabled(true);
		}

		Boolean buynotrent = (Boolean)mValues.get(ValueKey.BUY_NOT_RENT);
		buynotrent = (buynotrent == null)? false: buynotrent;
		// Checking a button fires the group listener, which stores the same choice and rebuilds
		// the price layout.
		vBuyRentRadioBuy.setChecked(buynotrent);
		vBuyRentRadioRent.setChecked(!buynotrent);
	}

	/**
	 * Fills every key for the listing, or null/default values for a new one. Keys are put even
	 * when null, so later reads find the key present.
	 */
	private void loadValues(AdvertisementDataModel estate) {

		if (estate != null) {
			mValues.put(ValueKey.OBJECT_ID, estate.getObjId());
			// A copy of the listing's types, because initBieteInseratParams later adds to this
			// set.
			mValues.put(ValueKey.GIVEN_OBJECT_TYPES, new HashSet<ObjectType>(estate.getObjectType()));
			ObjectType impType = EstateDataImpl.getMostImportantObjectType(estate.getObjectType());
			// Falls back to APPARTMENT when no most important type is found.
			mValues.put(ValueKey.CHOOSEN_OBJECT_TYPE, (impType!=null)?impType:ObjectType.APPARTMENT );
			mValues.put(ValueKey.NAME, estate.getName());
			// Starts empty, and loadGalleryImages replaces it with a sized array if the listing
			// has images.
			mValues.put(ValueKey.IMAGES, new String[0]);
			mValues.put(ValueKey.VIDEO, estate.getVideo());
			mValues.put(ValueKey.VIDEO_DELETE, false);
			mValues.put(ValueKey.BUY_NOT_RENT, estate.isKauf());
			mValues.put(ValueKey.SPACE_USE, estate.getNutzflaeche());
			mValues.put(ValueKey.SPACE_BUILD, estate.getVerbaubareflaeche());
			mValues.put(ValueKey.SPACE_GROUND, estate.getGrundflaeche());
			mValues.put(ValueKey.SPACE_LIVING, estate.getWohnflaeche());
			mValues.put(ValueKey.ROOMS, estate.getAnzahlzimmer());
			mValues.put(ValueKey.STREET, estate.getAdresse().getStreet());

			AddressModel address = estate.getAdresse();
			int plz = 0;
			{ try { plz = Integer.valueOf(address.getPLZ()); } catch ( NumberFormatException e ) {}}

			PlaceCategoryPairImpl placecat =
					new PlaceCategoryPairImpl(plz,
							address.getCity(),
							(address.getVKatId() != null) ? address.getVKatId().intValue() : 0);

			mValues.put(ValueKey.CITY, placecat);
			mValues.put(ValueKey.RENT_COLD, estate.getKaltmiete());
			mValues.put(ValueKey.COST_HEATING, estate.getHeizkosten());
			mValues.put(ValueKey.COST_OPERATION, estate.getBetriebskosten());
			mValues.put(ValueKey.RENT_INCL_MWST, estate.getMietegesamt());
			mValues.put(ValueKey.EXTRA_TEXT, estate.getBeschreibung());
			mValues.put(ValueKey.BUY_PRICE, estate.getKaufpreis());
			mValues.put(ValueKey.CAUTION, estate.getKaution());

			mValues.put(ValueKey.OBJECT_STATUS, estate.getObjectStatus());

			mValues.put(ValueKey.CREATED, estate.getCreated());
			mValues.put(ValueKey.MODIFIED, estate.getModified());

			loadGalleryImages(estate);


		} else {
			mValues.put(ValueKey.OBJECT_ID, null);
			HashSet <ObjectType> oTSet = new HashSet<ObjectType>();
			oTSet.add(ObjectType.APPARTMENT);
			mValues.put(ValueKey.GIVEN_OBJECT_TYPES, oTSet);
			mValues.put(ValueKey.CHOOSEN_OBJECT_TYPE, ObjectType.APPARTMENT);
			mValues.put(ValueKey.NAME, null);
			mValues.put(ValueKey.IMAGES, new String[0]);
			mValues.put(ValueKey.VIDEO, null);
			mValues.put(ValueKey.VIDEO_DELETE, false);
			mValues.put(ValueKey.BUY_NOT_RENT, false);
			mValues.put(ValueKey.SPACE_USE, null);
			mValues.put(ValueKey.SPACE_BUILD, null);
			mValues.put(ValueKey.SPACE_GROUND, null);
			mValues.put(ValueKey.SPACE_LIVING, null);
			mValues.put(ValueKey.ROOMS, null);
			mValues.put(ValueKey.STREET, null);
			mValues.put(ValueKey.CITY, null);
			mValues.put(ValueKey.RENT_COLD, null);
			mValues.put(ValueKey.COST_HEATING, null);
			mValues.put(ValueKey.COST_OPERATION, null);
			mValues.put(ValueKey.RENT_INCL_MWST, null);
			mValues.put(ValueKey.EXTRA_TEXT, null);
			mValues.put(ValueKey.BUY_PRICE, null);
			mValues.put(ValueKey.CAUTION, null);
			mValues.put(ValueKey.OBJECT_STATUS, null);
			// A new listing gets the same instant as created and modified time.
			Date now = new Date();
			mValues.put(ValueKey.CREATED, now);
			mValues.put(ValueKey.MODIFIED, now);

		}
	}

	/**
	 * Replaces the price layout with one of four. Land gets its own buy or lease layout, and all
	 * other types share the default buy or lease layout. BUY_NOT_RENT is unboxed, so it must hold
	 * a Boolean at this point.
	 */
	private void updatePriceContainer() {

		LayoutInflater layoutInflater =	(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		vPriceConatiner = (LinearLayout) findViewById(R.id.sydeto__biete_inserat_estate_price_container);
		vPriceConatiner.removeAllViews();
		ObjectType objectType = (ObjectType)mValues.get(ValueKey.CHOOSEN_OBJECT_TYPE);

		boolean buynotrent = (Boolean)mValues.get(ValueKey.BUY_NOT_RENT);

		View child = null;

		if (objectType == ObjectType.ESTATE) {
			if (buynotrent) {
				// Inflating against the container with attachToRoot false gives the child the
				// container's layout params, and addView then attaches it.
				child = layoutInflater.inflate(R.layout.sydeto__biete_inserat_finance_land_buy, vPriceConatiner, false);
				vPriceConatiner.addView(child);
			} else {
				child = layoutInflater.inflate(R.layout.sydeto__biete_inserat_finance_land_lease, vPriceConatiner, false);
				vPriceConatiner.addView(child);
			}
		} else
			if (buynotrent) {
				child = layoutInflater.inflate(R.layout.sydeto__biete_inserat_finance_default_buy, vPriceConatiner, false);
				vPriceConatiner.addView(child);
			} else {
				child = layoutInflater.inflate(R.layout.sydeto__biete_inserat_finance_default_lease, vPriceConatiner, false);
				vPriceConatiner.addView(child);
		}
	}

	/**
	 * Replaces the size layout by object type. Apartment and shared flat share the flat layout.
	 * The size views are looked up again at the end, so they point into the new child.
	 */
	private void updateSpaceContainer() {
		LayoutInflater layoutInflater =	(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		vSpaceContainer = (LinearLayout) findViewById(R.id.sydeto__biete_inserat_estate_space_container);
		vSpaceContainer.removeAllViews();
		ObjectType objectType = (ObjectType)mValues.get(ValueKey.CHOOSEN_OBJECT_TYPE);
		View child = null;

		// Switching on the enum requires a non-null chosen type.
		switch (objectType) {
			case APPARTMENT:
				child = layoutInflater.inflate(R.layout.sydeto__biete_inserat_sizes_flat, vSpaceContainer, false);
				vSpaceContainer.addView(child);
				break;
			case ESTATE:
				child = layoutInflater.inflate(R.layout.sydeto__biete_inserat_sizes_land, vSpaceContainer, false);
				vSpaceContainer.addView(child);
				break;
			case HOUSE:
				child = layoutInflater.inflate(R.layout.sydeto__biete_inserat_sizes_house, vSpaceContainer, false);
				vSpaceContainer.addView(child);
				break;
			case OFFICE:
				child = layoutInflater.inflate(R.layout.sydeto__biete_inserat_sizes_office, vSpaceContainer, false);
				vSpaceContainer.addView(child);
				break;
			case SHAREDFLAT:
				child = layoutInflater.inflate(R.layout.sydeto__biete_inserat_sizes_flat, vSpaceContainer, false);
				vSpaceContainer.addView(child);
				break;
			default:
				break;
		}

		this.findSpaceViews();
	}

	/**
	 * Reloading on every start refreshes the salutation after the user returns from
	 * SendRequestSalutationActivity.
	 */
	@Override
	public void onStart() {
		super.onStart();
		loadFromSettings();
	}

	private void findViews() {
		vTitleText = (TextView)findViewById(R.id.sydeto__biete_inserat__header_title);

		vObjectTypeText = (TextView)findViewById(R.id.sydeto__biete_inserat__objecttype_current);
		vObjectNameText = (TextView)findViewById(R.id.sydeto__biete_inserat__edit_name_edit);

		vObjectIdContainer = (LinearLayout)findViewById(R.id.sydeto__biete_inserat__id_container);
		vObjectIdText = (TextView)findViewById(R.id.sydeto__biete_inserat__id_text);

		vImagesCntText = (TextView)findViewById(R.id.sydeto__biete_inserat__images_current_cnt);
		vVideoText = (TextView)findViewById(R.id.sydeto__biete_inserat__video_current_text);

		vBuyRentRadioGroup = (RadioGroup)findViewById(R.id.sydeto__biete_inserat__buyrentchoice_radiogroup);
		vBuyRentRadioBuy = (RadioButton)findViewById(R.id.sydeto__biete_inserat__buyrentchoice_radio_buy);
		vBuyRentRadioRent = (RadioButton)findViewById(R.id.sydeto__biete_inserat__buyrentchoice_radio_rent);

		vStreetText = (EditText)findViewById(R.id.sydeto__biete_inserat_object_location_street_text);
		vCityText = (TextView)findViewById(R.id.sydeto__biete_inserat__object_location_city_text);

		vExtraText = (TextView)findViewById(R.id.sydeto__biete_inserat__extra_text_edit);

		vSalutationText = (TextView)findViewById(R.id.sydeto__biete_inserat_contact_salutation_text);
		vFirstNameText = (TextView)findViewById(R.id.sydeto__biete_inserat_contact_first_name_text);
		vLastNameText = (TextView)findViewById(R.id.sydeto__biete_inserat_contact_last_name_text);
		vPhoneText = (TextView)findViewById(R.id.sydeto__biete_inserat_contact_phone_text);
		vMailText = (TextView)findViewById(R.id.sydeto__biete_inserat_contact_mail_text);

		vDeleteBtn = (Button)findViewById(R.id.sydeto__biete_inserat_delete_btn);
		vDeactivateBtn = (Button)findViewById(R.id.sydeto__biete_inserat_deactivate_btn);
		vActivateBtn = (Button)findViewById(R.id.sydeto__biete_inserat_activate_btn);
		vNextBtn = (Button)findViewById(R.id.sydeto__biete_inserat_next_btn);
		vImagesBtn = (RelativeLayout)findViewById(R.id.sydeto__biete_inserat_images_btn);

		// Before the price and size containers are filled, these lookups may find nothing and
		// leave the fields null.
		this.findPriceViews();
		this.findSpaceViews();

	}

	private void findSpaceViews() {
		vSpaceUseText = (TextView)findViewById(R.id.sydeto__biete_inserat_space_use_text);
		vSpaceBuildText = (TextView)findViewById(R.id.sydeto__biete_inserat_space_build_text);
		vSpaceGroundText = (TextView)findViewById(R.id.sydeto__biete_inserat_space_ground_text);
		vSpaceLivingText = (TextView)findViewById(R.id.sydeto__biete_inserat_space_living_text);
		vRoomsText = (TextView)findViewById(R.id.sydeto__biete_inserat_rooms_text);
	}

	private void findPriceViews() {
		vRentColdText = (TextView)findViewById(R.id.sydeto__biete_inserat_rent_cold_text);
		vCostHeatingText = (TextView)findViewById(R.id.sydeto__biete_inserat_cost_heating_text);
		vCostOperationText = (TextView)findViewById(R.id.sydeto__biete_inserat_cost_operating_text);
		vRentInclMwstText = (TextView)findViewById(R.id.sydeto__biete_inserat_rent_incl_mwst_text);
		vBuyPriceText = (TextView)findViewById(R.id.sydeto__biete_inserat_buy_price_text);
		vCautionText = (TextView)findViewById(R.id.sydeto__biete_inserat_caution_text);
	}

	/**
	 * Reads the contact data from settings into the views and mValues. A missing setting yields
	 * an empty value. Name and phone fill their views only on the first start, so a later start
	 * keeps what the user typed.
	 */
	private void loadFromSettings() {

		// A stored email is shown only as the mail view's hint. initBieteInseratParams reads it
		// back from that hint.
		String salutation = this.getSalutation();
		String firstName = this.getSetting(
				this.getString(R.string.abstract__first_name_key));
		String lastName = this.getSetting(
				this.getString(R.string.abstract__last_name_key));
		String phone = this.getSetting(
				this.getString(R.string.abstract__phone_key));
		String mail = this.getSetting(
				this.getString(R.string.abstract__email_key));
		String password = this.getSetting(
				this.getString(R.string.abstract__password_key));


		vSalutationText.setText(salutation);
		if (!mValues.containsKey(ValueKey.FIRST_NAME)) vFirstNameText.setText(firstName);
		if (!mValues.containsKey(ValueKey.LAST_NAME)) vLastNameText.setText(lastName);
		if (!mValues.containsKey(ValueKey.PHONE)) vPhoneText.setText(phone);
		vMailText.setHint(mail);

		mValues.put(ValueKey.FIRST_NAME, firstName);
		mValues.put(ValueKey.LAST_NAME, lastName);
		mValues.put(ValueKey.PHONE, phone);
		mValues.put(ValueKey.EMAIL, mail);
		mValues.put(ValueKey.PASSWORD, password);
	}

	/**
	 * The stored index, or the default from the integer resource, picks an entry of the gender
	 * array. The index must lie within that array.
	 */
	private String getSalutation() {

		int selection = mPrefs.getInt(this.getString(R.string.abstract__salutation_key),
				getResources().getInteger(R.integer.abstract__salutation_default));

		String[] gender = getResources().getStringArray(R.array.gender_array);

		return gender[selection];
	}

	/**
	 * A missing setting gives an empty string, never null.
	 */
	private String getSetting(String key) {
		return mPrefs.getString(key, "");
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		switch (id) {
			case DIALOG_ID_OBJECTTYPE:
				// Labels appear in resource order. The preselected row is found by matching the
				// chosen type's name against those labels.
				String items[] =  mObjectTypeChoices.keySet().toArray(new String[0]);

				String selectedKey = ((EstateDataModel.ObjectType)mValues.get(ValueKey.CHOOSEN_OBJECT_TYPE)).getName();
				Log.v(this, "selected key: " + selectedKey);
				int index = mObjectTypeChoices.findIndexByKey(selectedKey);

				return new AlertDialog.Builder(this)
						.setTitle(R.string.abstract__estatesearchsettings__object_type__dialog_title)
						.setSingleChoiceItems(items, index, optionDialogOnClickListener).create();

			default:
				// Only the object type dialog is known, and any other id throws.
				throw new IllegalStateException("non existant dialog ID requested");
		}
	}

	/**
	 * Maps the tapped row to label, then to value, then to ObjectType. The chosen type becomes the
	 * only given type. The containers are rebuilt before the views are filled, because filling
	 * looks up views inside the new layouts.
	 */
	DialogInterface.OnClickListener optionDialogOnClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int item) {
			String objectTypeName = mObjectTypeChoices.findKeyByIndex(item);
			String objectType = mObjectTypeChoices.get(objectTypeName);

			mValues.put(ValueKey.CHOOSEN_OBJECT_TYPE, getObjectTypeFromValue(objectType));
			mValues.put(ValueKey.GIVEN_OBJECT_TYPES, EnumSet.of(getObjectTypeFromValue(objectType)));

			updateObjectTypeText();
			updateSpaceContainer();
			updatePriceContainer();
			updateSpaceViews();
			updatePriceViews();

			dialog.dismiss();
		}
	};

	/**
	 * Maps by position in the choices resource: 0 house, 1 apartment, 2 land, 3 office, 4 shared
	 * flat. Any other position, including a value not found, gives APPARTMENT. The resource order
	 * must match this switch.
	 */
	private ObjectType getObjectTypeFromValue(String value) {
		ObjectType type;
		int pos = mObjectTypeChoices.findIndexByValue(value);

		switch (pos) {
			case 0:
				type = ObjectType.HOUSE;
				break;
			case 1:
				type = ObjectType.APPARTMENT;
				break;
			case 2:
				type = ObjectType.ESTATE;
				break;
			case 3:
				type = ObjectType.OFFICE;
				break;
			case 4:
				type = ObjectType.SHAREDFLAT;
				break;
			default:
				type = ObjectType.APPARTMENT;
		}

		return type;
	}

	/**
	 * Shows the enum's own name. For land or shared flat it checks and locks the fixed buy/rent
	 * choice, which also fires the radio group listener.
	 */
	private void updateObjectTypeText() {
		ObjectType type = (ObjectType)mValues.get(ValueKey.CHOOSEN_OBJECT_TYPE);
		Log.v(this, "Object Type is " + type.getName());
		vObjectTypeText.setText(type.getName());

		if (type == ObjectType.ESTATE) {
			vBuyRentRadioBuy.setChecked(true);
			vBuyRentRadioBuy.setEnabled(false);
			vBuyRentRadioRent.setEnabled(false);
		} else if (type == ObjectType.SHAREDFLAT) {
			vBuyRentRadioRent.setChecked(true);
			vBuyRentRadioBuy.setEnabled(false);
			vBuyRentRadioRent.setEnabled(false);
		} else {
			vBuyRentRadioBuy.setEnabled(true);
			vBuyRentRadioRent.setEnabled(true);
		}
	}

	private void showInfodialog() {

		// The flag is written before the dialog is shown, so the info text appears only on the
		// first creation of this screen.
		SharedPreferences activityPreferences = SharedPreferences.getActivityPreferences(this, Context.MODE_PRIVATE);

		boolean alreadyViewed = activityPreferences.getBoolean(getString(R.string.abstract__biete_inserieren_infodialog_key), false);

		// always save it as viewed
		activityPreferences.edit().putBoolean(getString(R.string.abstract__biete_inserieren_infodialog_key), true).commit();

		if (!alreadyViewed) {
			getInfoDialog().show();
		}

	}

	private Dialog getInfoDialog() {

		AlertDialog.Builder b = new AlertDialog.Builder(this);

		b.setTitle(R.string.abstract__biete_inserieren_infodialog_title);
		b.setMessage(R.string.abstract__biete_inserieren_infodialog_text);
		b.setIcon(android.R.drawable.ic_dialog_info);
		b.setPositiveButton(R.string.abstract__biete_inserieren_infodialog_btn, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		return b.create();
	}

	public void onObjectTypeFilterClicked(View v) {
		this.showDialog(DIALOG_ID_OBJECTTYPE);
	}

	/**
	 * The choice made there is read back through preferences in onStart.
	 */
	public void onSalutationClicked(View v) {
		Intent i = new Intent(this, SendRequestSalutationActivity.class);
		this.startActivity(i);
	}

	public void onSelectLocationClicked(View v) {
		Intent i = new Intent(this, SydetoEstateSearchSettingsLocationTextSearchActivity.class);
		this.startActivityForResult(i, LOCATION_RESULT);
	}

	/**
	 * Runs only for a saved listing (mId > 0). The screen closes on success, and a connection
	 * problem shows an error dialog.
	 */
	public void onDeleteClicked(View v) {

		if (mId > 0) {

			mProgressD = new ProgressDialog(this);
			mProgressD.setTitle("Lösche Objekt");
			mProgressD.setMessage("Bitte warten..");
			mProgressD.setIndeterminate(true);
			mProgressD.setCancelable(true);
			mProgressD.setInverseBackgroundForced(true);
			mProgressD.show();

			new DeleteObjectTask(this, mId) {

				@Override
				protected void onPostExecute(ReturnCode returnCode) {
					mProgressD.dismiss();
					switch (returnCode) {
						case OK:
							SydetoBieteInseratActivity.this.finish();
							break;
						case NO_CONNECTION:
							ErrorDialog.newDialog(SydetoBieteInseratActivity.this, R.string.abstract__con_problem_title, R.string.abstract__con_problem_msg).show();
							break;
						case FAILED:
							ErrorDialog.newDialog(SydetoBieteInseratActivity.this, "Es ist ein Fehler beim Löschen aufgetreten.").show();
						default:
							break;
					}
				}

			}.execute();
		}
	}

	/**
	 * Sends the current path list to the gallery in edit mode. The edited list returns through
	 * IMAGE_RESULT.
	 */
	public void onSelectImagesClicked(View v) {
		String[] images = (String[]) mValues.get(ValueKey.IMAGES);
		Intent i = new Intent(this, SydetoEstateDetailsGallery.class);
		i.putExtra(SydetoEstateDetailsGallery.IntentKeys.IMAGE_URL_ARRAY.name(), images);
		i.putExtra(SydetoEstateDetailsGallery.IntentKeys.GALLERY_MODE.name(),
				SydetoEstateDetailsGallery.GalleryMode.EDIT_MODE.name());
		startActivityForResult(i, IMAGE_RESULT);
	}

	/**
	 * Acts as a toggle. Without a video it opens a video picker. With one it clears the video and
	 * marks it for deletion on save.
	 */
	public void onSelcectVideoClicked(View v) {
		String video = (String) mValues.get(ValueKey.VIDEO);
		if (video == null) {
			Intent mediaChooser = new Intent(Intent.ACTION_GET_CONTENT);
			mediaChooser.setType("video/*");
			startActivityForResult(mediaChooser, VIDEO_RESULT);
		} else {
			mValues.put(ValueKey.VIDEO, null);
			mValues.put(ValueKey.VIDEO_DELETE, true);
		}
		this.updateMediaText();
	}

	/**
	 * An OK status means the listing is live and gets deactivated, and any other status activates
	 * it. Credentials come from the stored settings, not from the form.
	 */
	public void onDeactivateClicked(View v) {
		long objectId = mId;

		String dialogTitle;
		boolean activate;

		ObjectStatus status = (ObjectStatus)mValues.get(ValueKey.OBJECT_STATUS);
		if (status == ObjectStatus.OK) {
			activate = false;
			dialogTitle = "Deaktiviere Inserat.";
		} else {
			activate = true;
			dialogTitle = "Aktiviere Inserat.";
		}

		String email = getSetting(this.getString(R.string.abstract__email_key));
		String password = getSetting(this.getString(R.string.abstract__password_key));

		this.prepareProgressDialog(dialogTitle, "Bitte warten...").show();

		new DeActivateBieteInseratAsyncTask(this, email, password, objectId, activate) {
			@Override
			protected void onPostExecute(ReturnCode returnCode) {

				mProgressD.dismiss();

				// A null result is treated as a generic failure before the switch, which would
				// otherwise fail on it.
				if (returnCode == null) {
					ErrorDialog.newDialog(SydetoBieteInseratActivity.this, "Es ist ein Fehler aufgetreten").show();
				} else {

					switch (returnCode) {
						case NOT_ALLOWED:
							ErrorDialog.newDialog(SydetoBieteInseratActivity.this, "Operation ist nicht erlaubt." ).show();
							break;
						case NOT_FOUND:
							ErrorDialog.newDialog(SydetoBieteInseratActivity.this, "Dieses Objekt existiert nicht").show();
							break;
						case NO_CONNECTION:
							ErrorDialog.newDialog(SydetoBieteInseratActivity.this, R.string.abstract__con_problem_title, R.string.abstract__con_problem_msg).show();
							break;
						case OK:
							SydetoBieteInseratActivity.this.finish();
							break;
					}
				}
			}
        }.execute();
	}

	/**
	 * Collects the form. If it is valid, it hands params and the listing to the preview through
	 * the SydetoBieteInserierenOneEstate singleton. Otherwise it shows the missing fields.
	 */
	public void onNextClicked(View v) {
		// This call must come before generateEstate, because it copies the view contents into
		// mValues, which generateEstate reads.
		CreateUpdateBieteInseratAsyncTask.CreateUpdateBieteInseratParam params = this.initBieteInseratParams();

		// valid() returns null when everything is filled in, and otherwise a text naming the
		// missing fields, which is shown below.
		if ( params.valid() == null ) {
			SydetoBieteInserierenOneEstate.instance().setParams(params);

			AdvertisementDataModel estate = this.generateEstate();
			SydetoBieteInserierenOneEstate.instance().setEstate(estate);

			Intent i = new Intent(this, SydetoBieteInseratPreviewActivity.class);
			if (mId > 0)
				i.putExtra(SydetoBieteInseratPreviewActivity.EXTRA_EDIT, true);
			if (mNewVideo)
				i.putExtra(SydetoBieteInseratPreviewActivity.VIDEO_NEW, mNewVideo);
			this.startActivityForResult(i, EDIT_RESULT);

		} else{
			ErrorDialog.newDialog(this, "Nicht alle erforderlichen Felder wurden ausgefüllt: " + params.valid()).show();
		}
	}

	public void onAbortClicked(View v) {
		this.finish();
	}

	/**
	 * An empty name is stored as null, so it counts as not given.
	 */
	private void getEstateNameDescription() {
		String name = vObjectNameText.getText().toString();
		if (name != null && name.equals(""))
			mValues.put(ValueKey.NAME, null);
		else
			mValues.put(ValueKey.NAME, name);

		CharSequence description = vExtraText.getText();
		if (description != null && description == "")
			mValues.put(ValueKey.EXTRA_TEXT, null);
		else
			mValues.put(ValueKey.EXTRA_TEXT, description);
	}


	/**
	 * Parses a numeric field into mValues. A shown field always writes the key: empty text, or
	 * text that is not a float, clears it.
	 */
	private void getFloat(TextView textView, ValueKey key) {
		String text = null;
		if (textView != null) {
			text = textView.getText().toString();
			if (text.equals("")) text = null;
			mValues.put(key, null);
		}
		// "12.5" stores 12.5f, while "12,5" throws, leaving the key null. A null view, absent from
		// the current layout, leaves the old value untouched.
		if (text != null)  try { mValues.put(key, Float.valueOf(text)); } catch (NumberFormatException e) {}
	}

	private CreateUpdateBieteInseratAsyncTask.CreateUpdateBieteInseratParam initBieteInseratParams() {

		CreateUpdateBieteInseratAsyncTask.CreateUpdateBieteInseratParam params = new CreateUpdateBieteInseratAsyncTask.CreateUpdateBieteInseratParam();

		// Null for a new listing, the server id when editing.
		params.objectId = (Long) mValues.get(ValueKey.OBJECT_ID);

		StringBuffer objektartList = new StringBuffer();
		@SuppressWarnings("unchecked")
		Set<ObjectType> typeSet = (Set<ObjectType>) mValues.get(ValueKey.GIVEN_OBJECT_TYPES);
		// Adds to the set stored in mValues, so the chosen type stays in it afterwards.
		typeSet.add((EstateDataModel.ObjectType)mValues.get(ValueKey.CHOOSEN_OBJECT_TYPE));
		// Joins the type ids with commas in the set's iteration order, for example two types give
		// "a,b" with no trailing comma.
		for (Iterator<ObjectType> it = typeSet.iterator(); it.hasNext(); ) {

			objektartList.append(it.next().getId());
			if (it.hasNext()) objektartList.append(",");
		}
		params.objektartliste = objektartList.toString();

		this.getEstateNameDescription();

		params.name = (String) mValues.get(ValueKey.NAME);

		List<String> images = new ArrayList<String> (Arrays.asList((String[]) mValues.get(ValueKey.IMAGES)));
		params.bilder = images;

		params.video = (String) mValues.get(ValueKey.VIDEO);
		params.video_delete = (Boolean) mValues.get(ValueKey.VIDEO_DELETE);

		params.kauf = (Boolean) mValues.get(ValueKey.BUY_NOT_RENT);
		// Rent is always the opposite of buy.
		params.miete = !params.kauf;

		this.getFloat(vSpaceUseText, ValueKey.SPACE_USE);
		params.nutzflaeche = (Float) mValues.get(ValueKey.SPACE_USE);
		this.getFloat(vSpaceBuildText, ValueKey.SPACE_BUILD);
		params.verbaubare_flaeche = (Float) mValues.get(ValueKey.SPACE_BUILD);
		this.getFloat(vSpaceGroundText, ValueKey.SPACE_GROUND);
		params.grundflaeche = (Float) mValues.get(ValueKey.SPACE_GROUND);
		this.getFloat(vSpaceLivingText, ValueKey.SPACE_LIVING);
		params.wohnflaeche = (Float) mValues.get(ValueKey.SPACE_LIVING);
		this.getFloat(vRoomsText, ValueKey.ROOMS);
		params.anzahl_zimmer = (Float) mValues.get(ValueKey.ROOMS);

		String street = vStreetText.getText().toString();
		mValues.put(ValueKey.STREET, street);
		params.strasse = (String) mValues.get(ValueKey.STREET);

		PlaceCategoryPairImpl loc = (PlaceCategoryPairImpl) mValues.get(ValueKey.CITY);
		// Without a chosen city, vkatid keeps the default of the params class.
		if (loc != null)
			params.vkatid = loc.getCategoryId();

		this.getFloat(vRentColdText, ValueKey.RENT_COLD);
		params.kaltmiete = (Float) mValues.get(ValueKey.RENT_COLD);
		this.getFloat(vCostHeatingText, ValueKey.COST_HEATING);
		params.heizkosten = (Float) mValues.get(ValueKey.COST_HEATING);
		this.getFloat(vCostOperationText, ValueKey.COST_OPERATION);
		params.betriebskosten = (Float) mValues.get(ValueKey.COST_OPERATION);
		this.getFloat(vRentInclMwstText, ValueKey.RENT_INCL_MWST);
		params.miete_gesamt = (Float) mValues.get(ValueKey.RENT_INCL_MWST);

		// The description is cast to Spanned, so the value must come from the text view.
		params.beschreibung = ((Spanned)mValues.get(ValueKey.EXTRA_TEXT)).toString();

		this.getFloat(vBuyPriceText, ValueKey.BUY_PRICE);
		params.kaufpreis = (Float) mValues.get(ValueKey.BUY_PRICE);
		this.getFloat(vCautionText, ValueKey.CAUTION);
		params.kaution = (Float) mValues.get(ValueKey.CAUTION);

		mValues.put(ValueKey.FIRST_NAME, vFirstNameText.getText().toString());
		mValues.put(ValueKey.LAST_NAME, vLastNameText.getText().toString());
		mValues.put(ValueKey.PHONE, vPhoneText.getText().toString());
		// The email comes from the mail view's hint, which loadFromSettings set from preferences.
		mValues.put(ValueKey.EMAIL, vMailText.getHint().toString());

		params.vorname  = (String) mValues.get(ValueKey.FIRST_NAME);
		params.nachname = (String) mValues.get(ValueKey.LAST_NAME);
		params.telefon  = (String) mValues.get(ValueKey.PHONE);
		params.email	= (String) mValues.get(ValueKey.EMAIL);
		params.password = (String) mValues.get(ValueKey.PASSWORD);
		params.anrede = this.getSalutation();

		// Saving the contact fields lets the next loadFromSettings fill them in again.
		this.saveSetting(this.getString(R.string.abstract__first_name_key), params.vorname);
		this.saveSetting(this.getString(R.string.abstract__last_name_key), params.nachname);
		this.saveSetting(this.getString(R.string.abstract__phone_key), params.telefon);

		return params;
	}

	/**
	 * commit writes the preference synchronously before returning.
	 */
	private void saveSetting(String key, String value) {
		SharedPreferences.Editor edit = mPrefs.edit();
		edit.putString(key, value);
		edit.commit();
	}

	/**
	 * Builds the preview model purely from mValues, so initBieteInseratParams must run first. Each
	 * image path becomes a WNImage with a null first argument, and the address carries only the
	 * street and the city name.
	 */
	private AdvertisementDataModel generateEstate() {
		AdvertisementDataImpl estate = new AdvertisementDataImpl();

		estate.setObjId((Long) mValues.get(ValueKey.OBJECT_ID));
		@SuppressWarnings("unchecked")
		Set<ObjectType> objectTypes = (Set<ObjectType>) mValues.get(ValueKey.GIVEN_OBJECT_TYPES);
		if (objectTypes != null) estate.setObjectTypes(objectTypes);
		estate.setName((String) mValues.get(ValueKey.NAME));
		String [] images = (String[])mValues.get(ValueKey.IMAGES);
		List <WNImage> wnImages = new ArrayList<WNImage>();
		for (String imageUri: images) {
			wnImages.add(new WNImage(null, imageUri));
		}
		estate.setBilder(wnImages);
		estate.setVideo((String) mValues.get(ValueKey.VIDEO));

		estate.setKauf((Boolean) mValues.get(ValueKey.BUY_NOT_RENT));
		estate.setMiete(!estate.isKauf());

		estate.setNutzflaeche((Float) mValues.get(ValueKey.SPACE_USE));
		estate.setVerbaubareflaeche((Float) mValues.get(ValueKey.SPACE_BUILD));
		estate.setGrundflaeche((Float) mValues.get(ValueKey.SPACE_GROUND));
		estate.setWohnflaeche((Float) mValues.get(ValueKey.SPACE_LIVING));
		estate.setAnzahlzimmer((Float) mValues.get(ValueKey.ROOMS));
		AddressImpl address = new AddressImpl();
		address.setStreet((String) mValues.get(ValueKey.STREET));
		PlaceCategoryPairImpl placecat = ((PlaceCategoryPairImpl)mValues.get(ValueKey.CITY));
		if (placecat != null)
			address.setCity(placecat.getPlaceName());

		estate.setAdresse(address);

		estate.setKaltmiete((Float) mValues.get(ValueKey.RENT_COLD));
		estate.setHeizkosten((Float) mValues.get(ValueKey.COST_HEATING));
		estate.setBetriebskosten((Float) mValues.get(ValueKey.COST_OPERATION));
		estate.setMietegesamt((Float) mValues.get(ValueKey.RENT_INCL_MWST));
		estate.setBeschreibung(((Spanned) mValues.get(ValueKey.EXTRA_TEXT)).toString());

		estate.setKaufpreis((Float) mValues.get(ValueKey.BUY_PRICE));
		estate.setKaution((Float) mValues.get(ValueKey.CAUTION));

		estate.setCreated((Date) mValues.get(ValueKey.CREATED));
		estate.setModified((Date) mValues.get(ValueKey.MODIFIED));

		AgentImpl agent = new AgentImpl();

		agent.setMaFirstName((String) mValues.get(ValueKey.FIRST_NAME));
		agent.setMaLastName((String) mValues.get(ValueKey.LAST_NAME));
		agent.setPhone((String) mValues.get(ValueKey.PHONE));

		estate.setAgent(agent);

		return estate;
	}

	/**
	 * Stores the dialog in mProgressD so async callbacks can dismiss it. It returns the dialog
	 * without showing it.
	 */
	private ProgressDialog prepareProgressDialog(String title, String message) {
		mProgressD = new ProgressDialog(this);
		mProgressD.setTitle(title);
		mProgressD.setMessage(message);
		mProgressD.setIndeterminate(true);
		mProgressD.setCancelable(true);
		mProgressD.setInverseBackgroundForced(true);
		return mProgressD;
	}

}
