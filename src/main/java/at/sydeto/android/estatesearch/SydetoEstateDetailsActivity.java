/*
 * Shows one property listing in detail and lets the user step to neighbouring listings, phone the
 * agent, send a request, recommend the listing and toggle it as a favourite. onCreate restores or
 * reads a list position and a data-source type, and picks the search list or the favourites list
 * as mDataSource. It then fetches the object through getEstateObjectByPosition and runs findViews,
 * updateNextPrevButton and fillForm in that order. The next and previous handlers repeat that
 * sequence after inflating the layout again. fillForm sets mObjectIsBuyNotRent first, then fills
 * each section from mEstateObject. When a map list supplied object ids, positions index into
 * mMapListObjIds instead of the data source, and favourite changes report back through
 * SydetoFavoriteDataListResultHandler.
 */
package at.sydeto.android.estatesearch;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.sydeto.android.R;
import at.sydeto.android.advertising.AdvertisementWidget;
import at.sydeto.android.analytics.SydetoGASessionManager;
import at.sydeto.android.estatesearch.model.SydetoEstateDataList;
import at.sydeto.android.estatesearch.view.SydetoEstateDetailsAppBuildingInfoBox;
import at.sydeto.android.estatesearch.view.SydetoEstateDetailsEnergyCertificateBox;
import at.sydeto.android.estatesearch.view.SydetoEstateDetailsFinanceDefaultBuyBox;
import at.sydeto.android.estatesearch.view.SydetoEstateDetailsFinanceDefaultLeaseBox;
import at.sydeto.android.estatesearch.view.SydetoEstateDetailsFinanceLGBBuyBox;
import at.sydeto.android.estatesearch.view.SydetoEstateDetailsFinanceLGBLeaseBox;
import at.sydeto.android.estatesearch.view.SydetoEstateDetailsFinanceLandBuyBox;
import at.sydeto.android.estatesearch.view.SydetoEstateDetailsFinanceLandLeaseBox;
import at.sydeto.android.estatesearch.view.SydetoEstateDetailsFlatInfoBox;
import at.sydeto.android.estatesearch.view.SydetoEstateDetailsHouseInfoBox;
import at.sydeto.android.estatesearch.view.SydetoEstateDetailsLandInfoBox;
import at.sydeto.android.estatesearch.view.SydetoEstateDetailsOfficeInfoBox;
import at.sydeto.android.favorites.model.SydetoFavoritesDataList;
import at.sydeto.android.model.AddressModel;
import at.sydeto.android.model.AgentModel;
import at.sydeto.android.model.EstateDataImpl;
import at.sydeto.android.model.EstateDataModel;
import at.sydeto.android.model.EstateDataModel.ObjectType;
import at.sydeto.android.model.WNImage;
import at.sydeto.android.model.SydetoRemoteDataCollection;
import at.sydeto.android.model.task.TrackAgentCallAsyncTask;
import at.sydeto.android.sendscreens.SendRequestActivity;
import at.sydeto.android.settings.SydetoSettingsActivity;
import at.sydeto.android.util.Log;
import at.sydeto.android.util.SydetoPicasso;
import at.sydeto.android.view.SydetoViewPager;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.zalroto.oewa.OEWAWrapper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import pepper.android.app.FragmentActivity;
import pepper.android.content.SharedPreferences;
import pepper.android.widget.ErrorDialog;

/**
 * Extends the pepper FragmentActivity, which supplies getSupportFragmentManager for the phone-size
 * image pager.
 */
public class SydetoEstateDetailsActivity extends FragmentActivity {

	/**
	 * Intent extra key for the index of the estate within the chosen source. onCreate treats a
	 * missing value, read as -1, as an error, and onSendRequestClicked reuses this key when it
	 * starts the request screen.
	 */
	public static final String ESTATE_DATA__MODEL_POSITION = "estate_data__model_position";
	/**
	 * Intent extra key that selects the data source. Its value is one of the two constants below,
	 * and onCreate falls back to the search source when the extra is absent.
	 */
	public static final String ESTATE_DATA__DATA_SOURCE = "estate_data__data_source";
	public static final int ESTATE_DATA__DATA_SOURCE__SEARCH = 1;
	public static final int ESTATE_DATA__DATA_SOURCE__FAVORITES = 2;

	/**
	 * Prefix of the page path sent to the analytics tracker, with the object id appended; for
	 * example, id 42 gives "/detailview/42".
	 */
	private static final String TRACKER_DETAIL_PATH = "/detailview/";

	/**
	 * Dialog ids passed to showDialog and resolved in onCreateDialog.
	 */
	private static final int LOGIN_NEEDED_DIALOG = 1;
	private static final int FIRST_TIME_FAVORITE_CLICKED = 2;
	private static final int ERROR_LOADING_OBJECT = 3;

	/**
	 * Image URLs of the current estate, filled by setImages with blank entries skipped.
	 * mImageCaptions is filled in the same loop, so both lists share indices.
	 */
	private List<String> mImageUrls = new ArrayList<String>();
	private List<String> mImageCaptions = new ArrayList<String>();

	// display elements
	private TextView mTitle;
	private TextView mAddressPLZCityTxt;
	private TextView mAddressStreetTxt;
	private TextView mAddressNearbyText;
	private ImageView mAddressIconImageView;
	private TextView mAgentNameTxt;
	private TextView mAgentMaidPhoneTxt;
	private TextView mAgentOfficePhoneTxt;
	private View mAgentOfficePhoneContainerView;
	private TextView mAgentMaidNameTxt;
	private ImageView mAgentMaidImage;
	private TextView mAgentAddressTxt;
	private ImageView mAgentImage;
	private TextView mDescriptionTxt;
	private TextView mReferenceTxt;
	private RelativeLayout vImageContainer;
	private SydetoViewPager mImagePager;
	private TextView mVideoTxt;
	private LinearLayout mInfoLayout;
	private LinearLayout mDetailsDetailsLayout;
	private CheckBox mFavoriteCheckBox;
	private View vAddressLayout;

	// image count
	private TextView mImageCount;

	// next/prev/call buttons
	private ImageButton mNextObjectBtn;
	private ImageButton mPrevObjectBtn;
	private ImageButton mCallBtn;

	// ads
	private AdvertisementWidget mAdTop;
	private AdvertisementWidget mAdMiddle;

	private SydetoEstateDetailsEnergyCertificateBox mEnergyCertificateBox;

	// data
	private EstateDataModel mEstateObject;
	/**
	 * Package-private list the estate is read from, assigned in onCreate from the source type.
	 * Both the search list and the favourites list are used through this
	 * SydetoRemoteDataCollection reference.
	 */
	SydetoRemoteDataCollection mDataSource;
	/**
	 * Index of the displayed estate. It points into mDataSource, or into mMapListObjIds when that
	 * array is set. The next and previous handlers change it, and onSaveInstanceState stores it.
	 */
	private int mListPosition;
	/**
	 * Read from a boolean resource in findViews. When true, images are laid out side by side in a
	 * scroll view instead of a pager, and the image counter is not used.
	 */
	private boolean mIsSW600DPOrGreater = false;
	/**
	 * True shows the estate as for sale, false as for rent. It is set at the start of fillForm,
	 * before setHeader and setFinanceInfoBox read it.
	 */
	private boolean mObjectIsBuyNotRent = true;
	/**
	 * Stays -1 until onCreate assigns it. Any value other than the two source constants makes
	 * onCreate log an error and call finish.
	 */
	private int mDataSourceType = -1;
	/**
	 * Receives result messages of favourite add and remove calls. It is created once in onCreate
	 * and reused for every estate shown in this activity.
	 */
	private SydetoFavoriteDataListResultHandler mFavDataListResultHandler;
	/**
	 * True when the current estate has no usable image URL. updateImageCount and onImageClicked
	 * check it before touching the pager or opening the gallery.
	 */
	private boolean mNoImages = false;

	// tablet
	private HorizontalScrollView vTabletImageScrollView;
	private LinearLayout vTabletImageContainer;

	// nearby objects are supplied by the SydetoEstateMapList activity
	private long[] mMapListObjIds = null;

	// SharedPreferences keys
	private static String FIRST_TIME_FAVORITE_CLICKED_PREF_KEY = "first_time_favorite_clicked";


	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sydeto__estatedetailsactivity);
		// Registers this activity with the analytics session. onDestroy decrements the count, so
		// the two calls must stay paired.
		SydetoGASessionManager.getInstance().incrementActivityCount();
		 
		mFavDataListResultHandler = new SydetoFavoriteDataListResultHandler(this);
		
		if (savedInstanceState != null){
			// Zustand nach dem Neuerzeugen der Activity wiederherstellen
			mListPosition = savedInstanceState.getInt(InstanceState.LIST_POSITION.name());
			mDataSourceType = savedInstanceState.getInt(InstanceState.DATA_SOURCE.name());
			mMapListObjIds = savedInstanceState.getLongArray(InstanceState.MAPLIST_OBJECT_IDS.name());
		} else {
			Intent i = getIntent();
			// -1 is the sentinel for a missing position extra.
			mListPosition = i.getIntExtra(ESTATE_DATA__MODEL_POSITION, -1);
			if (mListPosition == -1){
				Log.e(this, "no object position provided");
				finish();
			}
			mDataSourceType = i.getIntExtra(ESTATE_DATA__DATA_SOURCE, ESTATE_DATA__DATA_SOURCE__SEARCH);
			// The ids extra is present only when this screen is started from the map list.
			// Otherwise mMapListObjIds stays null and positions index the data source directly.
			if (i.hasExtra(SydetoEstateMapList.IntentKey.OBJECT_IDS.name())){
				mMapListObjIds = i.getLongArrayExtra(SydetoEstateMapList.IntentKey.OBJECT_IDS.name());
			}
		}

		Log.v(this, "mListPosition: " + mListPosition + ", mDataSourceType: " + mDataSourceType);

		// Both sources come from their static instance() accessors, so only the position and the
		// source type travel in the intent extras.
		switch (mDataSourceType) {
		case ESTATE_DATA__DATA_SOURCE__SEARCH:
			mDataSource = SydetoEstateDataList.instance();
			break;
		case ESTATE_DATA__DATA_SOURCE__FAVORITES:
			mDataSource = SydetoFavoritesDataList.instance();
			break;
		default:
			Log.e(this, "no data_source_type provided!");
			finish();
			break;
		}

		// Besides returning the object, this call records page views and queues the viewed flag
		// (see getEstateObjectByPosition).
		mEstateObject = getEstateObjectByPosition(mListPosition);

		// findViews must run before updateNextPrevButton and fillForm, because both dereference
		// the view fields it assigns.
		if (mEstateObject != null){
			findViews();
			updateNextPrevButton();
			fillForm();
		} else {
			// When the lookup fails, no views are bound. Both buttons of the error dialog finish
			// the activity.
			showDialog(ERROR_LOADING_OBJECT);
		}
		
	}

	@Override
	protected void onStart() {
	
		super.onStart();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// alle wichtigen Daten sichern, falls die Activity neu erzeugt wird
		outState.putInt(InstanceState.LIST_POSITION.name(), mListPosition);
		outState.putInt(InstanceState.DATA_SOURCE.name(), mDataSourceType);
		// mMapListObjIds may be null. Bundle.getLongArray then returns null on restore, so the
		// activity comes back in the same non-map mode.
		outState.putLongArray(InstanceState.MAPLIST_OBJECT_IDS.name(), mMapListObjIds);
	}

	  
	
	@Override
	protected void onPause() {
		
		super.onPause();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Balances the increment made in onCreate.
		SydetoGASessionManager.getInstance().decrementActivityCount();
	}
	
	/**
	 * Binds every view field from the current layout. It must run after each setContentView: the
	 * next and previous handlers inflate a fresh layout, and old references would point at
	 * detached views.
	 */
	private void findViews(){
		mTitle = (TextView) findViewById(R.id.sydeto__estate_details_title);
		vAddressLayout = findViewById(R.id.sydeto__estate_details_address_layout);
		mAddressPLZCityTxt = (TextView) findViewById(R.id.sydeto__estate_details_address_plzcity);
		mAddressStreetTxt = (TextView) findViewById(R.id.sydeto__estate_details_address_street);
		mAddressNearbyText = (TextView) findViewById(R.id.sydeto__estate_details_address_nearby);
		mAddressIconImageView = (ImageView) findViewById(R.id.sydeto__estate_details_address__location_icon);
		mAgentNameTxt = (TextView) findViewById(R.id.sydeto__estate_details_provider_name);
		mAgentOfficePhoneTxt = (TextView) findViewById(R.id.sydeto__estate_details_provider_office_phone );
		mAgentOfficePhoneContainerView = findViewById(R.id.sydeto__estate_details_provider_phone_layout );
		mAgentMaidPhoneTxt = (TextView) findViewById(R.id.sydeto__estate_details_provider_maid_phone);
		mAgentMaidNameTxt = (TextView) findViewById(R.id.sydeto__estate_details_provider_maid_name);
		mAgentMaidImage = (ImageView) findViewById(R.id.sydeto__estate_details_provider_maid_image);
		mAgentAddressTxt = (TextView) findViewById(R.id.sydeto__estate_details_provider_address);
		mAgentImage = (ImageView) findViewById(R.id.sydeto__estate_details_provider_image);
		mDescriptionTxt = (TextView) findViewById(R.id.sydeto__estate_details_description);
		mReferenceTxt = (TextView) findViewById(R.id.sydeto__estate_details_reference);
		vImageContainer = (RelativeLayout) findViewById(R.id.sydeto__estate_details__image_container );
		mImagePager = (SydetoViewPager) findViewById(R.id.sydeto__estate_details_image_holder);
		mInfoLayout = (LinearLayout) findViewById(R.id.sydeto__estatedetails_info_layout);
		mDetailsDetailsLayout = (LinearLayout) findViewById(R.id.sydeto__estatedetails_details_layout);
		mFavoriteCheckBox = (CheckBox)findViewById(R.id.sydeto__estate_details_footer_star);
		mImageCount = (TextView) findViewById(R.id.sydeto__estate_details_image_count);
		mNextObjectBtn = (ImageButton) findViewById(R.id.sydeto__estate_details_next_btn);
		mPrevObjectBtn = (ImageButton) findViewById(R.id.sydeto__estate_details_prev_btn);
		mCallBtn= (ImageButton) findViewById(R.id.sydeto__estate_details_footer_phone );
		mAdTop = (AdvertisementWidget) findViewById(R.id.sydeto__estate_details_ad_top);
		mAdMiddle = (AdvertisementWidget) findViewById(R.id.sydeto__estate_details_ad_middle);
		mVideoTxt = (TextView) findViewById(R.id.sydeto__estate_details_video);
		mEnergyCertificateBox = (SydetoEstateDetailsEnergyCertificateBox) findViewById(R.id.sydeto__estate_details_energycertificate);
		// On sw600dp-or-larger configurations, the image container's children are removed and
		// replaced by a horizontal scroll view. That view holds a horizontal LinearLayout, which
		// setSingleImage fills.
		mIsSW600DPOrGreater = getResources().getBoolean(R.bool.abstract__is_sw600dp_or_greater);
		if (mIsSW600DPOrGreater){
			vImageContainer.removeAllViews();
			vTabletImageScrollView = new HorizontalScrollView(this);
			vTabletImageScrollView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
			vTabletImageScrollView.setScrollBarStyle(HorizontalScrollView.SCROLLBARS_OUTSIDE_INSET);
			vImageContainer.addView(vTabletImageScrollView);
			vTabletImageContainer = new LinearLayout(this);
			// FrameLayout parameters are used because HorizontalScrollView is a FrameLayout
			// subclass.
			vTabletImageContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
			vTabletImageContainer.setOrientation(LinearLayout.HORIZONTAL);
			vTabletImageScrollView.addView(vTabletImageContainer);
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		switch (id) {
		// Asks the user to log in. The positive button opens SydetoSettingsActivity, and the
		// negative button only dismisses.
		case LOGIN_NEEDED_DIALOG:
			builder.setTitle("Login notwendig");
			builder.setMessage("Sie müssen eingeloggt sein um Objekte weiterempfehlen zu können.");
			builder.setIcon(android.R.drawable.ic_dialog_alert);

			builder.setPositiveButton("Einstellungen", new DialogInterface.OnClickListener() {  public void onClick(DialogInterface dialog, int which) {
				Intent i = new Intent(SydetoEstateDetailsActivity.this, SydetoSettingsActivity.class);
				startActivity(i);
				dialog.dismiss();
			}
			});
			builder.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
			});
			dialog = builder.create();
			break;
		// Informational notice that the favourite checkbox listener shows on the first add.
		case FIRST_TIME_FAVORITE_CLICKED:
			builder.setTitle("Objekt gespeichert");
			builder.setMessage("Das Objekt wurde in ihrer Merkliste gespeichert.\nSie finden die Merkliste in der Übersicht.");
			builder.setNeutralButton("OK", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
			});
			builder.setIcon(android.R.drawable.ic_dialog_info);

			dialog = builder.create();

			break;
		// Both buttons finish the activity, because no estate is loaded. The positive button first
		// opens a chooser for a prefilled support e-mail.
		case ERROR_LOADING_OBJECT:
			builder.setTitle("Es ist ein Fehler aufgetreten");
			builder.setMessage("Es tut uns leid, dass von Ihnen gewählte Objekt kann nicht angezeigt werden.\nWir würden uns freuen, wenn Sie uns im Fehlerbericht kurz beschreiben könnten wie es zu dem Fehler gekommen ist.");
			builder.setIcon(android.R.drawable.ic_dialog_info);

			builder.setPositiveButton("Fehlerbericht", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("plain/text");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@estate-portal.example"});
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Fehlerbericht: Objektdetails");
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Bitte beschreiben Sie kurz wie es zu dem Fehler gekommen ist:");
				startActivity(Intent.createChooser(emailIntent, "Fehlerbericht senden (Email)"));
				dialog.dismiss();
				SydetoEstateDetailsActivity.this.finish();
			}
			});
			builder.setNegativeButton("Ignorieren", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				SydetoEstateDetailsActivity.this.finish();
			}
			});

			dialog = builder.create();

			break;
		default:
			// An unknown id returns null, which showDialog treats as no dialog to show.
			dialog = null;
			break;
		}

		return dialog;
	}

	private EstateDataModel.ObjectType getObjectTypeAccordingToDataSource(){
		// For search results, the type comes from the search list's getCurrentObjectType, not from
		// the object. Favorites reduce the object's own types with getMostImportantObjectType. The
		// cast holds because onCreate assigns a SydetoEstateDataList for the search source type.
		return mDataSourceType == ESTATE_DATA__DATA_SOURCE__SEARCH
				? ((SydetoEstateDataList)mDataSource).getCurrentObjectType()
						: EstateDataImpl.getMostImportantObjectType(mEstateObject.getObjectType());
	}

	/**
	 * Builds the counter label from the pager's 0-based current item; for example, item 2 of 5
	 * shows "Bild 3 von 5". On large screens the label is left as it is.
	 */
	private void updateImageCount(){
		if (!mIsSW600DPOrGreater) {
			if (mNoImages) {
				// A null text clears the label when the estate has no images.
				mImageCount.setText(null); 
			} else {
				int i = mImagePager.getCurrentItem() + 1;
				int count = mImagePager.getCount();
				mImageCount.setText("Bild " + i + " von " + count);
			}
		}
	}


	/**
	 * Previous is disabled at index 0. Next is disabled at the last index of the list being
	 * navigated: the map id array if present, otherwise the loaded count of the data source. For
	 * example, with 20 loaded items, position 19 disables next.
	 */
	private void updateNextPrevButton(){
		if (mListPosition == 0){
			mPrevObjectBtn.setEnabled(false);
		} else {
			mPrevObjectBtn.setEnabled(true);
		}

		if (mMapListObjIds != null){
			if (mListPosition == mMapListObjIds.length - 1){
				disableNextButton();
			} else {
				enableNextButton();
			}
		} else {
			if (mListPosition == mDataSource.getLoadedCount() - 1){
				disableNextButton();
			} else {
				enableNextButton();
			}
		}
	}

	private void disableNextButton(){
		mNextObjectBtn.setEnabled(false);
	}

	private void enableNextButton(){
		mNextObjectBtn.setEnabled(true);
	}

	/**
	 *	Oeffnet Telefon Dialer mit hinterlegter Telefonnummer
	 */
	public void onTelephoneClicked(View v){
		// Prefers the contact person's phone and falls back to the agent's office phone when that
		// is null, matching which phone row setAgent shows.
		String telNr = mEstateObject.getAgent().getMaPhone() != null ? mEstateObject.getAgent().getMaPhone() : mEstateObject.getAgent().getPhone();
		callNumber(telNr);
	}
	
	/**
	 *	Oeffnet Telefon Dialer mit hinterlegter Telefonnummer
	 */
	public void onAgentOfficeTelephoneClicked(View v){
		String telNr = mEstateObject.getAgent().getPhone();
		callNumber(telNr);
	}
	
	/**
	 * A null number does nothing. The "tel:" prefix makes a dial URI, and ACTION_DIAL opens the
	 * dialer with the number filled in without placing the call.
	 */
	private void callNumber(String telNr){
		if (telNr != null){
			String tel2call = "tel:" + telNr;	
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(tel2call));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(intent);
				// The call flag, the footer background and the call tracking are updated only
				// after startActivity returns. An exception from any of these steps is reported as
				// a toast saying the telephone function is not available.
				mDataSource.setEstateObjectCalled(mEstateObject, true);
				// update footer button
				setFooterCallButtonState(true);
				TrackAgentCallAsyncTask.trackAgentCall(mEstateObject.getObjId());
			} catch (Exception e){
				Toast.makeText(this, "Telefon-Funktionalität auf diesem Gerät nicht aktiviert.", Toast.LENGTH_SHORT).show();
			}
		}
		
	}

	/**
	 * Button "Anfrage senden" wurde geklickt
	 */
	public void onSendRequestClicked(View v){
		// The request screen gets the data source type and the estate's position in that source,
		// under the same keys; in cluster mode mListPosition is an index into mMapListObjIds.
		Intent i = new Intent(this, SendRequestActivity.class);
		i.putExtra(ESTATE_DATA__DATA_SOURCE, mDataSourceType);
		// The cast assumes map mode is used only with the search source, the same assumption
		// getEstateObjectByPosition makes.
		i.putExtra(ESTATE_DATA__MODEL_POSITION, mMapListObjIds != null ? ((SydetoEstateDataList)mDataSource).getPositionOfItem(mEstateObject) : mListPosition);
		startActivity(i);
	}

	/**
	 * Button "Weiterempfehlen" wurde geklickt
	 */
	public void onRecommendClicked(View v){
		// The shared text is a fixed message followed by the site name, with the estate's website
		// link appended directly.
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, 
				"Schau Dir diese Immobilie auf estate-portal.example an! \n\nwww.estate-portal.example" + mEstateObject.getWebsiteLink());
		try {
			// createChooser wraps the intent. When no app can handle it, the
			// ActivityNotFoundException is turned into a toast.
			startActivity(Intent.createChooser(emailIntent, "Immobilie empfehlen"));
		} catch (ActivityNotFoundException e){
			Toast.makeText(this, "Es ist kein Emailprogramm konfiguriert.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * ImageButton oder ImageView "Bild" wurde geklickt
	 */
	public void onImageClicked(View v){
		// Passes every collected URL as a String array to the gallery. Nothing happens when the
		// estate has no images.
		if (!mNoImages){
			Intent i = new Intent(this, SydetoEstateDetailsGallery.class);
			i.putExtra(SydetoEstateDetailsGallery.IntentKeys.IMAGE_URL_ARRAY.name(), mImageUrls.toArray(new String[mImageUrls.size()]));
			startActivity(i);
		}
	}

	/**
	 * Button "Zurück" wurde geklickt
	 */
	public void onBackBtnClicked(View v){
		// Uses the system back handling, so the on-screen button behaves like the back key.
		onBackPressed();
	}

	/**
	 * Zum vorherigen Objekt wechseln
	 */
	public void onPrevObjectBtnClicked(View v){
		// Lade neues Objekt
		mListPosition--;
		// The position is changed before fetching, so after a failed fetch the counter keeps the
		// new value and the error dialog closes the activity.
		mEstateObject = getEstateObjectByPosition(mListPosition);

		if (mEstateObject != null){
			// aktualisiere Oberflaeche
			setContentView(R.layout.sydeto__estatedetailsactivity);
			// The fresh setContentView discards the info boxes and detail rows added for the
			// previous estate, which fillForm would otherwise append to. findViews must follow it
			// to rebind the fields.
			findViews();
			updateNextPrevButton();
			fillForm();
		} else {
			showDialog(ERROR_LOADING_OBJECT);
		}
	}

	/**
	 * ImageButton "Vorwärts" wurde geklickt
	 */
	public void onNextObjectBtnClicked(View v){
		// Lade neues Objekt
		mListPosition++;
		// Mirrors onPrevObjectBtnClicked, with the position incremented instead.
		mEstateObject = getEstateObjectByPosition(mListPosition);

		if (mEstateObject != null){
			// aktualisiere Oberflaeche
			setContentView(R.layout.sydeto__estatedetailsactivity);
			findViews();
			updateNextPrevButton();
			// fillForm runs against the newly inflated views bound by findViews just above.
			fillForm();
		} else {
			showDialog(ERROR_LOADING_OBJECT);
		}
	}

	public void onVideoClicked(View v){
		String videoUrl = mEstateObject.getVideo();
		Log.v(this, "video url: " + videoUrl);
		videoUrl += ".mp4";
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse(videoUrl), "video/*");
		startActivity(i);
	}

	/**
	 * In map mode, the estate is looked up by id in the search list. Otherwise it is fetched by
	 * position from the data source, where any exception is logged and returned as null. A
	 * non-null result is counted in both trackers and gets the viewed flag queued.
	 */
	private EstateDataModel getEstateObjectByPosition(int position){
		EstateDataModel object;
		if (mMapListObjIds != null){
			long id = mMapListObjIds[position];
			object = ((SydetoEstateDataList)mDataSource).getItemById(id);
		} else {
			try {
				object = mDataSource.getItemByPosition(position);
			} catch (Exception e) {
				Log.w(this, e);
				return null;
			}
		}
		if (object != null){
			// track page
			OEWAWrapper.instance().trackPage(getString(R.string.oewa__main_categories));
			GoogleAnalyticsTracker.getInstance().trackPageView(TRACKER_DETAIL_PATH + object.getObjId());
			// Setting the viewed flag is deferred to an idle handler, so it runs only once the
			// main queue has no pending work, after the screen is built.
			Looper.myQueue().addIdleHandler(new ChangeEstateFlagIdleHandler(object));
		}
		return object;
	}

	/**
	 * Calls mDataSource.objectDetailedViewed for one estate when the looper next goes idle.
	 */
	private class ChangeEstateFlagIdleHandler implements MessageQueue.IdleHandler {
		private EstateDataModel mHandlerEstateObject;
		public ChangeEstateFlagIdleHandler(EstateDataModel estateObject){
			mHandlerEstateObject =estateObject;
		}
		@Override
		public boolean queueIdle() {
			SydetoEstateDetailsActivity.this.mDataSource.objectDetailedViewed(mHandlerEstateObject);
			// Returning false removes the handler after this single run.
			return false;
		}


	}

	/**
	 * Builds every section of the screen from mEstateObject. The views must already be bound by
	 * findViews.
	 */
	private void fillForm(){
		Log.d(this, "Filling Form from object with id " + mEstateObject.getObjId());

		// determine objectIsBuyNotRent flag
		if (mDataSource instanceof SydetoEstateDataList ){
			mObjectIsBuyNotRent = ((SydetoEstateDataList)mDataSource).isSearchBuyNotRent();
		} else if (mEstateObject.isMiete() != null && 
				mEstateObject.isMiete() == true &&
				mEstateObject.getMietegesamt() != null){
			mObjectIsBuyNotRent = false;
		} else {
			mObjectIsBuyNotRent = true;
		}



		// setHeader and setFinanceInfoBox rely on mObjectIsBuyNotRent having been set above.
		setHeader();
		setAdvertisements();
		setObjectTitle();
		setImages();
		setDateCreatedModified();
		setAddress();
		setFinanceInfoBox();
		setFactsInfoBox();
		setDetailsList();
		setEnergyCertificate();
		setVideo();
		setDescription();
		setAgent();
		setOpenImmoObjectId();

		// The listener is attached before setFooterButtonState calls setChecked, so that
		// programmatic change also reaches onCheckedChanged. There, the comparison with
		// isInMerkliste stops it from touching the favourites list.
		setFavoriteCheckBoxListener();
		setFooterButtonState();

	}

	/**
	 * Shows the video link only for a non-blank URL; a value of only whitespace counts as none.
	 */
	private void setVideo(){
		if (mEstateObject.getVideo() != null && mEstateObject.getVideo().trim().length() > 0){
			mVideoTxt.setVisibility(View.VISIBLE);
		} else {
			mVideoTxt.setVisibility(View.GONE);
		}
	}

	/**
	 * Syncs the star checkbox and the call button background with the estate's stored flags.
	 */
	private void setFooterButtonState(){
		Log.v(this, "setting mFavoriteCheckBox to " + mEstateObject.isInMerkliste());
		mFavoriteCheckBox.setChecked(mEstateObject.isInMerkliste());
		setFooterCallButtonState(mEstateObject.hasBeenContactedPhone());
	}

	/**
	 * The marked background shows the agent was already phoned. callNumber switches to it right
	 * after dialing.
	 */
	private void setFooterCallButtonState(boolean hasBeenContactedPhone){
		if (hasBeenContactedPhone){
			mCallBtn.setBackgroundResource(R.drawable.sydeto__details_footer_phone_marked_button);
		} else {
			mCallBtn.setBackgroundResource(R.drawable.sydeto__details_footer_phone_button);
		}
	}

	private void setFavoriteCheckBoxListener(){
		mFavoriteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.v(this, "onCheckedChanged");

				// The preferences are fetched on each change and hold only the first-favourite
				// marker key.
				SharedPreferences preferences = SharedPreferences.getActivityPreferences(SydetoEstateDetailsActivity.this, Context.MODE_PRIVATE);

				// only modify the list if the updated state differs from mEstateObject.isInMerkliste()
				if (isChecked != mEstateObject.isInMerkliste()){
					if (isChecked){
						// show dialog if the favorite has been added to the merklist the first time
						if (!preferences.contains(FIRST_TIME_FAVORITE_CLICKED_PREF_KEY)){
							showDialog(FIRST_TIME_FAVORITE_CLICKED);
							// Because only the key's presence is tested, writing it once
							// suppresses the dialog for every later add.
							preferences.edit().putBoolean(FIRST_TIME_FAVORITE_CLICKED_PREF_KEY, true).commit();
						}
						// Add and remove results are reported to mFavDataListResultHandler, which
						// reacts only to CONNECTION_PROBLEM. The checkbox state is not changed
						// here.
						SydetoFavoritesDataList.instance().addItem(mEstateObject, mFavDataListResultHandler);
					} else {
						SydetoFavoritesDataList.instance().removeItem(mEstateObject, mFavDataListResultHandler);
					}
				}
			}

		});
	}

	/**
	 * A null name leaves the layout's default title text.
	 */
	private void setObjectTitle(){
		if (mEstateObject.getName() != null){
			mTitle.setText(mEstateObject.getName());
		}
	}

	/**
	 * Falls back to a string resource for "no reference number" when the OpenImmo id is null.
	 */
	private void setOpenImmoObjectId(){
		if (mEstateObject.getOpenimmoobjektid() != null){
			mReferenceTxt.setText(mEstateObject.getOpenimmoobjektid());
		} else {
			mReferenceTxt.setText(R.string.sydeto__estatedetails_keine_referenznummer);
		}
	}

	/**
	 * Fills the agent block. The logo, contact image and company rows are hidden with GONE when
	 * their data is null.
	 */
	private void setAgent(){
		AgentModel agent = mEstateObject.getAgent();

		Picasso picasso = SydetoPicasso.sharedInstance();

		//set logo image
		if (agent.getLogo() != null){
			mAgentImage.setVisibility(View.VISIBLE);
			// Cancelling first keeps a pending download from an earlier fill from landing in this
			// view after the new request.
			picasso.cancelRequest(mAgentImage);
			picasso.load(agent.getLogo())
			.resizeDimen(R.dimen.abstract__estatedetailsactivity_agent_logo_width, R.dimen.abstract__estatedetailsactivity_agent_logo_height)
			.centerInside()
			.into(mAgentImage);
		} else {
			mAgentImage.setVisibility(View.GONE);
		}

		//set maid image
		if (agent.getMaImageUrl() != null){
			mAgentMaidImage.setVisibility(View.VISIBLE);
			picasso.cancelRequest(mAgentMaidImage);
			picasso.load(agent.getMaImageUrl())
			.resizeDimen(R.dimen.abstract__estatedetailsactivity_agent_maid_image_width, R.dimen.abstract__estatedetailsactivity_agent_maid_image_height)
			.centerInside()
			.into(mAgentMaidImage);
		} else {
			mAgentMaidImage.setVisibility(View.GONE);
		}

		// set agent company name
		if (agent.getCompany() != null){
			mAgentNameTxt.setVisibility(View.VISIBLE);
			mAgentNameTxt.setText(agent.getCompany());
		} else {
			mAgentNameTxt.setVisibility(View.GONE);
		}

		// set maid name
		if (agent.getMaFirstName() != null && agent.getMaLastName() != null){
			// Joins whichever name parts exist. A first name alone is shown by itself, and no name
			// parts give empty text.
			mAgentMaidNameTxt.setText(agent.getMaFirstName() + " " + agent.getMaLastName());
		} else if (agent.getMaLastName() != null){
			mAgentMaidNameTxt.setText(agent.getMaLastName());
		} else if (agent.getMaFirstName() != null){
			mAgentMaidNameTxt.setText(agent.getMaFirstName());
		} else {
			mAgentMaidNameTxt.setText("");
		}

		// set contact phone
		mAgentMaidPhoneTxt.setText(agent.getMaPhone());

		// set agent office phone number, if maid phone is not available
		if (agent.getMaPhone() != null){
			// The office phone row is shown only when there is no contact-person phone, the same
			// fallback onTelephoneClicked uses.
			mAgentOfficePhoneContainerView.setVisibility(View.GONE);
		} else {
			mAgentOfficePhoneContainerView.setVisibility(View.VISIBLE);
			mAgentOfficePhoneTxt.setText(agent.getPhone());
		}

		// set agent address
		mAgentAddressTxt.setText(agent.getStreet() + ", " + agent.getPLZ() + " " + agent.getCity());
	}

	/**
	 * Concatenates the description, the OpenImmo supplement, the deposit free text and the object
	 * id, with a blank line between present parts. For example, only a supplement and id 7 give
	 * "supplement", a blank line, then "EstatePortalId: 7".
	 */
	private void setDescription(){
		StringBuilder builder = new StringBuilder();
		String beschreibung = null;
		if (mEstateObject.getBeschreibung() != null){
			beschreibung = mEstateObject.getBeschreibung().toString();
		}
		String zusatz = mEstateObject.getOpenimmoZusatz();
		String freitext = mEstateObject.getKautionFreitext();

		if (beschreibung != null){
			builder.append(beschreibung);
		}

		if (zusatz != null){
			// The length check keeps a leading blank line out when the earlier parts were null.
			if (builder.length() > 0){
				builder.append("\n\n");
			}
			builder.append(zusatz);
		}

		if (freitext != null){
			if (builder.length() > 0){
				builder.append("\n\n");
			}
			builder.append(freitext);
		}

		// add object id
		if (mEstateObject.getObjId() != null){
			if (builder.length() > 0){
				builder.append("\n\n");
			}
			builder.append("EstatePortalId: ");
			builder.append(mEstateObject.getObjId().toString());
		}

		mDescriptionTxt.setText(builder.toString());

	}

	/**
	 * Renders detail strings as stacked TextViews whose backgrounds form one rounded block. A
	 * single entry gets all corners rounded. Otherwise the first gets top corners, middle entries
	 * none and the last bottom corners. A null or empty list hides the section.
	 */
	private void setDetailsList(){
		List<String> details = mEstateObject.getDetailsList();

		// getDimension returns pixels, which is why the text size is set with COMPLEX_UNIT_PX
		// below.
		float size = getResources().getDimension(R.dimen.sydeto__estate_details_detaillist_text_size__dimen);

		if (details == null || details.size() == 0){
			mDetailsDetailsLayout.setVisibility(View.GONE);
		} else if (details.size() == 1 ) {
			TextView oneDetail = new TextView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			
			// These margins are raw pixels, not density-independent units.
			params.bottomMargin = 10;
			params.topMargin = 10;
			params.width = LinearLayout.LayoutParams.FILL_PARENT;
			params.height = LinearLayout.LayoutParams.WRAP_CONTENT;

			oneDetail.setLayoutParams(params);
			oneDetail.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			oneDetail.setBackgroundResource(R.drawable.sydeto__background_round_corner);
			oneDetail.setText(details.get(0));
			mDetailsDetailsLayout.addView(oneDetail);
		} else {
			// first entry
			TextView firstDetail = new TextView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			
			// Angabe in Pixel (10)
			params.bottomMargin = 1;
			params.topMargin = 10;
			params.width = LinearLayout.LayoutParams.FILL_PARENT;
			params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			 
			firstDetail.setLayoutParams(params);
			firstDetail.setBackgroundResource(R.drawable.sydeto__background_round_top_corners);
			firstDetail.setText(details.get(0));
			firstDetail.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			mDetailsDetailsLayout.addView(firstDetail);

			// From index 1, entries before the last are middle rows. With 3 entries, index 1 is a
			// middle row and index 2 the last.
			for (int i = 1; i < details.size(); i++){
				if (i < (details.size() - 1)){
					// middle entries
					TextView anotherDetail = new TextView(this);
					LinearLayout.LayoutParams anotherParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					
					anotherParams.bottomMargin = 1;
					anotherParams.topMargin = 0;
					anotherParams.width = LinearLayout.LayoutParams.FILL_PARENT;
					anotherParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
					
					anotherDetail.setLayoutParams(anotherParams);
					anotherDetail.setBackgroundResource(R.drawable.sydeto__background_round_no_corner);
					anotherDetail.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
					anotherDetail.setText(details.get(i));
					mDetailsDetailsLayout.addView(anotherDetail);
				} else {
					// last entry
					TextView lastDetail = new TextView(this);
					LinearLayout.LayoutParams lastParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					
					lastParams.bottomMargin = 10;
					lastParams.topMargin = 0;
					lastParams.width = LinearLayout.LayoutParams.FILL_PARENT;
					lastParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
					
					lastDetail.setLayoutParams(lastParams);
					lastDetail.setBackgroundResource(R.drawable.sydeto__background_round_bottom_corners);
					lastDetail.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
					lastDetail.setText(details.get(i));
					mDetailsDetailsLayout.addView(lastDetail);
				}
			}
		}
	}



	/**
	 * Adds at most one facts box, chosen by object type. A null type only logs, and types not
	 * listed fall to default with no box.
	 */
	private void setFactsInfoBox(){
		ObjectType objectType = getObjectTypeAccordingToDataSource();
		if (objectType == null){
			Log.v(this, "found no objecttype");
		} else {
			switch (objectType) {
			case HOUSE:
				SydetoEstateDetailsHouseInfoBox houseInfoBox = new SydetoEstateDetailsHouseInfoBox(this);
				houseInfoBox.setRooms(mEstateObject.getAnzahlzimmer());
				houseInfoBox.setUsefulArea(mEstateObject.getNutzflaeche());
				houseInfoBox.setGroundArea(mEstateObject.getGrundflaeche());
				houseInfoBox.setLivingArea(mEstateObject.getWohnflaeche());

				mInfoLayout.addView(houseInfoBox);
				break;

			// These four flat-like types share one box that shows rooms and living area.
			case SHAREDFLAT:
			case APPARTMENT:
			case TOP_FLOOR:
			case BARE_ATTIC:
				SydetoEstateDetailsFlatInfoBox flatInfoBox = new SydetoEstateDetailsFlatInfoBox(this);
				flatInfoBox.setRooms(mEstateObject.getAnzahlzimmer());
				flatInfoBox.setLivingArea(mEstateObject.getWohnflaeche());
				mInfoLayout.addView(flatInfoBox);
				break;

			// Land shows total area and buildable area instead of rooms.
			case ESTATE:
				SydetoEstateDetailsLandInfoBox landInfoBox = new SydetoEstateDetailsLandInfoBox(this);
				landInfoBox.setTotalArea(mEstateObject.getGrundflaeche());
				landInfoBox.setBuildableArea(mEstateObject.getVerbaubareflaeche());
				mInfoLayout.addView(landInfoBox);
				break;

			case OFFICE:
			case TAVERN:
				SydetoEstateDetailsOfficeInfoBox officeInfoBox = new SydetoEstateDetailsOfficeInfoBox(this);
				officeInfoBox.setRooms(mEstateObject.getAnzahlzimmer());
				officeInfoBox.setUsefulArea(mEstateObject.getNutzflaeche());
				mInfoLayout.addView(officeInfoBox);
				break;

			case APPARTMENT_BUILDING:
				SydetoEstateDetailsAppBuildingInfoBox appBuildingBox = new SydetoEstateDetailsAppBuildingInfoBox(this);
				appBuildingBox.setRooms(mEstateObject.getAnzahlzimmer());
				appBuildingBox.setUsefulArea(mEstateObject.getNutzflaeche());
				appBuildingBox.setGroundArea(mEstateObject.getGrundflaeche());
				appBuildingBox.setLivingArea(mEstateObject.getWohnflaeche());
				mInfoLayout.addView(appBuildingBox);
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Picks one of six finance boxes from the buy-or-rent flag combined with land,
	 * tavern-or-office, or other. A null object type fails every equality test and lands in the
	 * default box.
	 */
	private void setFinanceInfoBox(){
		ObjectType objectType = getObjectTypeAccordingToDataSource();

		if (!mObjectIsBuyNotRent){
			if (objectType == ObjectType.ESTATE){
				// GRUND / Bauland - miete
				Log.v(this, "grund zu vermieten");
				SydetoEstateDetailsFinanceLandLeaseBox financeInfos = new SydetoEstateDetailsFinanceLandLeaseBox(this);
				financeInfos.setTotalLease(mEstateObject.getMietegesamt());
				// provision (inkl. umsatzsteuer)
				if (mEstateObject.isProvisionsfrei() != null && mEstateObject.isProvisionsfrei() == true){
					financeInfos.setCommision(null, true);
				} else {
					financeInfos.setCommision(mEstateObject.getProvison(), false);
				}
				// umsatzsteuer
				financeInfos.setSalesTax(mEstateObject.getUstnettomiete());
				mInfoLayout.addView(financeInfos);
			}
			else if (objectType == ObjectType.TAVERN || objectType == ObjectType.OFFICE) {
				// Lokal, Büro oder Geschäft - miete
				Log.v(this, "Lokal/Geschäft/Büro zu vermieten");
				SydetoEstateDetailsFinanceLGBLeaseBox financeInfos = new SydetoEstateDetailsFinanceLGBLeaseBox(this);
				financeInfos.setTotalLease(mEstateObject.getMietegesamt());
				financeInfos.setColdLease(mEstateObject.getKaltmiete());
				financeInfos.setNettoLease(mEstateObject.getNettokaltmiete());
				financeInfos.setOperatingCosts(mEstateObject.getBetriebskosten());
				financeInfos.setHeatingCosts(mEstateObject.getHeizkosten());
				// provision (inkl. umsatzsteuer)
				if (mEstateObject.isProvisionsfrei() != null && mEstateObject.isProvisionsfrei() == true){
					financeInfos.setCommision(null, true);
				} else {
					financeInfos.setCommision(mEstateObject.getProvison(), false);
				}
				financeInfos.setDeposit(mEstateObject.getKaution());
				financeInfos.setSalesTax(mEstateObject.getUstnettomiete());
				// Only the tavern and office rent box adds per-square-metre rent and cost ranges.
				financeInfos.setLeaseM2From(mEstateObject.getNettoMieteM2Von());
				financeInfos.setLeaseM2To(mEstateObject.getNettoMieteM2Bis());
				financeInfos.setHeatingCostM2(mEstateObject.getHeizkostenM2());
				financeInfos.setOperatingCostM2(mEstateObject.getBetriebskostenM2());
				mInfoLayout.addView(financeInfos);
			} else {
				// alles andere zu vermieten
				Log.v(this, "irgendwas zu vermieten");
				SydetoEstateDetailsFinanceDefaultLeaseBox financeInfos = new SydetoEstateDetailsFinanceDefaultLeaseBox(this);
				financeInfos.setTotalLease(mEstateObject.getMietegesamt());
				financeInfos.setColdLease(mEstateObject.getKaltmiete());
				financeInfos.setNettoLease(mEstateObject.getNettokaltmiete());
				financeInfos.setOperatingCosts(mEstateObject.getBetriebskosten());
				financeInfos.setHeatingCosts(mEstateObject.getHeizkosten());
				// provision (inkl. umsatzsteuer)
				if (mEstateObject.isProvisionsfrei() != null && mEstateObject.isProvisionsfrei() == true){
					financeInfos.setCommision(null, true);
				} else {
					financeInfos.setCommision(mEstateObject.getProvison(), false);
				}
				financeInfos.setDeposit(mEstateObject.getKaution());
				financeInfos.setSalesTax(mEstateObject.getUstnettomiete());
				mInfoLayout.addView(financeInfos);
			}
		} else {

			if (objectType == ObjectType.ESTATE){
				// GRUND / Bauland - kauf
				Log.v(this, "grund zu kaufen");
				SydetoEstateDetailsFinanceLandBuyBox financeInfos = new SydetoEstateDetailsFinanceLandBuyBox(this);
				// kaufpreis
				financeInfos.setPrice(mEstateObject.getKaufpreis());
				// provision
				if (mEstateObject.isProvisionsfrei() != null && mEstateObject.isProvisionsfrei()== true){
					financeInfos.setCommision(null, true);
				} else {
					financeInfos.setCommision(mEstateObject.getProvison(), false);
				}
				mInfoLayout.addView(financeInfos);
			}
			else if (objectType == ObjectType.TAVERN || objectType == ObjectType.OFFICE) {
				// Lokal, Büro oder Geschäft - kaufen
				Log.v(this, "Lokal/Geschäft/Büro zu verkaufen");
				SydetoEstateDetailsFinanceLGBBuyBox financeInfos = new SydetoEstateDetailsFinanceLGBBuyBox(this);
				financeInfos.setPrice(mEstateObject.getKaufpreis());
				financeInfos.setOperatingCosts(mEstateObject.getBetriebskosten());
				financeInfos.setHeatingCosts(mEstateObject.getHeizkosten());
				// provision (inkl. umsatzsteuer)
				if (mEstateObject.isProvisionsfrei() != null && mEstateObject.isProvisionsfrei() == true){
					financeInfos.setCommision(null, true);
				} else {
					financeInfos.setCommision(mEstateObject.getProvison(), false);
				}
				// Per-square-metre price range and costs appear only for tavern and office
				// purchases.
				financeInfos.setBuyPriceM2From(mEstateObject.getKaufpreisM2Von());
				financeInfos.setBuyPriceM2To(mEstateObject.getKaufpreisM2Bis());
				financeInfos.setHeatingCostM2(mEstateObject.getHeizkostenM2());
				financeInfos.setOperatingCostM2(mEstateObject.getBetriebskostenM2());
				mInfoLayout.addView(financeInfos);
			} else {
				// alles andere kaufen
				Log.v(this, "irgendwas zu kaufen");
				SydetoEstateDetailsFinanceDefaultBuyBox financeInfos = new SydetoEstateDetailsFinanceDefaultBuyBox(this);
				financeInfos.setPrice(mEstateObject.getKaufpreis());
				financeInfos.setOperatingCosts(mEstateObject.getBetriebskosten());
				financeInfos.setHeatingCosts(mEstateObject.getHeizkosten());
				// provision (inkl. umsatzsteuer)
				if (mEstateObject.isProvisionsfrei() != null && mEstateObject.isProvisionsfrei() == true){
					financeInfos.setCommision(null, true);
				} else {
					financeInfos.setCommision(mEstateObject.getProvison(), false);
				}
				mInfoLayout.addView(financeInfos);
			}
		}
	}

	/**
	 * Fills the address block. The address radius decides whether the street is shown, which icon
	 * appears and whether the block opens the map.
	 */
	private void setAddress(){
		AddressModel address = mEstateObject.getAdresse();

		Long radius = address.getRadius();
		String street = address.getStreet();
		String plz = address.getPLZ();
		String city = address.getCity();

		// setting the address string
		if (street != null && radius != null && radius == 1){
			mAddressStreetTxt.setText(street);
		} else {
			mAddressStreetTxt.setVisibility(View.GONE);
		}

		// A null postcode or city becomes empty, so the joined text has no "null" in it. When both
		// are null, the result is a single space.
		if (plz == null) plz = "";
		if (city == null) city = "";

		mAddressPLZCityTxt.setText(plz + " " + city);
		// setting the nearby string
		if (mEstateObject.getNaehe() != null) {
			// Html.fromHtml strips the markup so only plain text follows the "Nähe " prefix.
			String nearby = Html.fromHtml(mEstateObject.getNaehe()).toString();
			mAddressNearbyText.setText("Nähe " + nearby);
			mAddressNearbyText.setVisibility(View.VISIBLE);
		} else {
			mAddressNearbyText.setVisibility(View.GONE);
		}

		// making the address clickable, setting the location icon and setting
		// OnClick listener
		if (radius != null && radius >= 0) {
			 

			// A non-negative radius makes the block clickable. Radius 0 gets the district icon, 1
			// the exact icon, and any larger value the vague icon.
			Log.d(this, "Address is clickable, radius == " + radius);

			if (radius == 0) {
				mAddressIconImageView
						.setImageResource(R.drawable.sydeto__location_icon_district); 
			} else if (radius == 1) {
				mAddressIconImageView
						.setImageResource(R.drawable.sydeto__location_icon_exact);
			} else {
				mAddressIconImageView
						.setImageResource(R.drawable.sydeto__location_icon_vague);
			}

			// The listener reads mEstateObject when clicked and passes its address to the map
			// screen as an extra.
			vAddressLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SydetoEstateDetailsActivity.this,
							EstateAddressMapActivity.class);
					intent.putExtra(EstateAddressMapActivity.IntentKey.ESTATE_ADDRESS.name(),
							mEstateObject.getAdresse());
					startActivity(intent);
				}
			});

		} else {
			Log.d(this, "Address not clickable, because radius == " + radius);

			// A null or negative radius attaches no listener, and setClickable(false) keeps the
			// block inert.
			vAddressLayout.setClickable(false); 

		}

	}

	/**
	 * Formats the created and modified dates as day.month.year without zero padding;
	 * Calendar.MONTH is 0-based, so month index 2 prints as 3. A null date leaves the layout's
	 * text unchanged.
	 */
	private void setDateCreatedModified(){
		// One calendar in the default time zone is reused for both dates, since each setTime fully
		// replaces its value.
		GregorianCalendar date = new GregorianCalendar();
		String dateCreatedString;
		if (mEstateObject.getCreated() != null){
			date.setTime(mEstateObject.getCreated());

			dateCreatedString = date.get(Calendar.DAY_OF_MONTH) + "." +
					(date.get(Calendar.MONTH) + 1) + "." +
					date.get(Calendar.YEAR);

			((TextView)findViewById(R.id.sydeto__estate_details_date_created_txt)).setText(dateCreatedString);
		}

		if (mEstateObject.getModified() != null){
			date.setTime(mEstateObject.getModified());

			String dateModifiedString = date.get(Calendar.DAY_OF_MONTH) + "." +
					(date.get(Calendar.MONTH) + 1) + "." +
					date.get(Calendar.YEAR);

			((TextView)findViewById(R.id.sydeto__estate_details_date_modified_txt)).setText(dateModifiedString);
		}
	}


	/**
	 * Large-screen path: loads one URL with Picasso into a new ImageView, which shows a
	 * placeholder while loading, and adds it to the scroll row with 4 px side margins. Tapping the
	 * image opens the gallery.
	 */
	private void setSingleImage(String url){
		ImageView image = new ImageView(this); 
		SydetoPicasso.sharedInstance()
		.load(url)
		.placeholder(R.drawable.sydeto__detailsactivity_bild_laden)
		.into(image);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		params.leftMargin  = 4;
		params.rightMargin = 4;
		image.setLayoutParams(params);
		image.setScaleType(ImageView.ScaleType.CENTER);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onImageClicked(v);
			}
		});

		vTabletImageContainer.addView(image);
	}
	/**
	 * Collects the URLs, then fills either the large-screen row or the pager, and finally sets
	 * mNoImages and hides the container when there are none. updateImageCount comes last because
	 * it reads mNoImages.
	 */
	private void setImages(){
		// Both lists are fields reused across estates during next and previous navigation, so they
		// are emptied before refilling.
		mImageUrls.clear();
		mImageCaptions.clear();
		// Container height in pixels, passed on so the images are requested for that height.
		float imageHeight = getResources().getDimension(R.dimen.sydeto__estatedetails__image_container_height__dimen);

		// add all images to list
		if (mEstateObject.getBilder() != null){
			for (WNImage image : mEstateObject.getBilder()){
				String url = image.getUrl();
				// only add non-empty addresses
				if (url != null && url.trim().length() != 0){
					mImageUrls.add(url);
					mImageCaptions.add(image.getTitle());
				}
			}
		}


		if (mIsSW600DPOrGreater){

			// we want to display all images at once
			String url;
			for (String seq : mImageUrls){
				// WNImage derives each URL from the stored one for the container height, giving
				// height priority.
				url = WNImage.getImageUrlForImageWithPrioritySize(seq, imageHeight, WNImage.ImagePriority.HEIGHT);
				setSingleImage(url);
			}

		} else {

			// The pager receives the unmodified list together with the same height and priority,
			// plus the fragment manager for its pages.
			mImagePager.setImageUrls(mImageUrls, getSupportFragmentManager(), imageHeight, WNImage.ImagePriority.HEIGHT);
			mImagePager.setOnItemClickListener(new SydetoViewPager.SydetoViewPagerOnItemClickListener() {
				@Override
				public void onItemClicked(int itemPos) {
					onImageClicked(null);
				}
			});
			// Only onPageSelected is used, to refresh the "Bild i von n" counter when the user
			// swipes.
			mImagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {				
				@Override
				public void onPageSelected(int position) {
					updateImageCount();
				}
				@Override
				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {}				
				@Override
				public void onPageScrollStateChanged(int state) {}
			});

		}
		
		int count = mImageUrls.size();
		Log.v(this, "imageContainer child count: " + count);
		// Counts the collected URLs, so an estate whose images all have blank URLs is treated as
		// having none.
		if (count == 0){
			mNoImages = true;
			vImageContainer.setVisibility(View.GONE);
		} else {
			mNoImages = false;
		}
		updateImageCount();
	}

	/**
	 * The header is a type label followed by "Kauf" or "Miete" from mObjectIsBuyNotRent; for
	 * example, a house for rent gives "Haus / Miete". A null type gives just "Kauf" or "Miete".
	 */
	private void setHeader(){
		StringBuilder headerBuilder = new StringBuilder();
		ObjectType objectType = getObjectTypeAccordingToDataSource();

		if (objectType != null){
			switch (objectType) {
			case APPARTMENT:
				headerBuilder.append("Wohnung / ");
				break;
			case BARE_ATTIC:
				headerBuilder.append("Rohdachboden / ");
				break;
			case ESTATE:
				headerBuilder.append("Grundstück / ");
				break;
			case HOUSE:
				headerBuilder.append("Haus / ");
				break;
			case OFFICE:
				headerBuilder.append("Büro / ");
				break;
			case SHAREDFLAT:
				headerBuilder.append("Wohngemeinschaft / ");
				break;
			case TAVERN:
				headerBuilder.append("Lokal/Geschäft / ");
				break;		
			case APPARTMENT_BUILDING:
				headerBuilder.append("Zinshaus / ");
				break;
			case TOP_FLOOR:
				headerBuilder.append("Dachgeschoßwohnung / ");
				break;
			}
		}

		if (mObjectIsBuyNotRent){
			headerBuilder.append("Kauf");
		} else {
			headerBuilder.append("Miete");
		}
		((TextView)findViewById(R.id.sydeto__estate_details_header_title)).setText(headerBuilder.toString());
	}

	/**
	 * When all four values are null, the box shows its no-information state. Otherwise all four
	 * setters run, and any single value may still be null.
	 */
	private void setEnergyCertificate(){
		// check for null
		if (mEstateObject.getHeizwaermebedarfWert() == null
				&& mEstateObject.getHeizwaermebedarfKlasse() == null
				&& mEstateObject.getFgeeKlasse() == null
				&& mEstateObject.getFgeeWert() == null){
			mEnergyCertificateBox.setNoInformation();
		} else {
			mEnergyCertificateBox.setHeizwaermebedarfKlasse(mEstateObject.getHeizwaermebedarfKlasse());
			mEnergyCertificateBox.setHeizwaermebedarfWert(mEstateObject.getHeizwaermebedarfWert());
			mEnergyCertificateBox.setFgeeKlasse(mEstateObject.getFgeeKlasse());
			mEnergyCertificateBox.setFgeeWert(mEstateObject.getFgeeWert());
		}
	}


	/**
	 * Both ad slots get their position and the object id as a string. This requires getObjId to be
	 * non-null for every displayed estate.
	 */
	private void setAdvertisements(){
		mAdTop.setPos(AdvertisementWidget.AdvertisementPos.POS_DETAIL_TOP);
		mAdTop.setObjId(mEstateObject.getObjId().toString());
		mAdMiddle.setPos(AdvertisementWidget.AdvertisementPos.POS_DETAIL_MIDDLE);
		mAdMiddle.setObjId(mEstateObject.getObjId().toString());
	}

	/**
	 * Bundle keys taken through name(), shared by onCreate and onSaveInstanceState so saving and
	 * restoring use the same strings.
	 */
	private enum InstanceState {
		LIST_POSITION,
		DATA_SOURCE,
		MAPLIST_OBJECT_IDS,
	}

	/**
	 * Static handler holding the activity as a FragmentActivity. Each message's what field is an
	 * ordinal into SydetoFavoritesDataList.MessageType.
	 */
	public static class SydetoFavoriteDataListResultHandler extends Handler {

		private final FragmentActivity mParent;

		public SydetoFavoriteDataListResultHandler (FragmentActivity parent){
			mParent = parent;
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				// msg.what indexes MessageType.values(). An out-of-range value throws
				// ArrayIndexOutOfBoundsException, which the catch below logs.
				SydetoFavoritesDataList.MessageType msgType = SydetoFavoritesDataList.MessageType.values()[msg.what];

				switch (msgType) {
				case CONNECTION_PROBLEM:
					// The dialog is skipped when the activity is finishing, since it would need a
					// window that is going away.
					if (!mParent.isFinishing()){

						String title = mParent.getString(R.string.abstract__con_problem_title);
						String message = "Die gewünschte Änderung an der Merkliste konnte nicht zu estate-portal.example gesendet werden.\n";
						message += mParent.getString(R.string.abstract__con_problem_msg);

						ErrorDialog.newDialog(mParent, title, message).show();
					}
					break;

				// Other message types need no reaction on this screen.
				default:
					break;
				}
			} catch (Exception e){
				Log.e(this, e);
			}
		}
	}
}
