/*
 * Shows a preview of the estate ad being composed, taken from the estate held by the shared
 * SydetoBieteInserierenOneEstate instance, and lets the user either go back or send it to the
 * server. onCreate reads two boolean intent extras, findViews binds the layout views and, on wide
 * screens, swaps the image pager for a horizontal strip, then fillForm runs one set* method per
 * section, each reading mEstateObject and writing into those views. onReleaseBtnClicked uploads
 * the shared params with CreateUpdateBieteInseratAsyncTask and finishes with RESULT_OK on success,
 * while onEditBtnClicked finishes with RESULT_CANCELED. Image taps open
 * SydetoEstateDetailsGallery, and the video link opens an external player.
 */
package at.sydeto.android.inserieren;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.sydeto.android.R;
import at.sydeto.android.estatesearch.SydetoEstateDetailsGallery;
import at.sydeto.android.estatesearch.view.SydetoEstateDetailsEnergyCertificateBox;
import at.sydeto.android.estatesearch.view.SydetoEstateDetailsFinanceDefaultBuyBox;
import at.sydeto.android.estatesearch.view.SydetoEstateDetailsFinanceDefaultLeaseBox;
import at.sydeto.android.estatesearch.view.SydetoEstateDetailsFinanceLandBuyBox;
import at.sydeto.android.estatesearch.view.SydetoEstateDetailsFinanceLandLeaseBox;
import at.sydeto.android.estatesearch.view.SydetoEstateDetailsFlatInfoBox;
import at.sydeto.android.estatesearch.view.SydetoEstateDetailsHouseInfoBox;
import at.sydeto.android.estatesearch.view.SydetoEstateDetailsLandInfoBox;
import at.sydeto.android.estatesearch.view.SydetoEstateDetailsOfficeInfoBox;
import at.sydeto.android.inserieren.model.SydetoBieteInserierenOneEstate;
import at.sydeto.android.model.AddressModel;
import at.sydeto.android.model.AdvertisementDataModel;
import at.sydeto.android.model.AgentModel;
import at.sydeto.android.model.EstateDataImpl;
import at.sydeto.android.model.EstateDataModel;
import at.sydeto.android.model.WNImage;
import at.sydeto.android.model.task.CreateUpdateBieteInseratAsyncTask;
import at.sydeto.android.util.Log;
import at.sydeto.android.util.SydetoPicasso;
import at.sydeto.android.view.SydetoViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import pepper.android.app.FragmentActivity;
import pepper.android.widget.ErrorDialog;

public class SydetoBieteInseratPreviewActivity extends FragmentActivity {
    
    /**
     * Boolean intent extra, false when absent; when true, fillForm relabels the next button with
     * the update text.
     */
    public static final String EXTRA_EDIT = "extra_edit";
    /**
     * Boolean intent extra, false when absent; when false, onVideoClicked appends ".mp4" to the
     * stored video URL before opening it.
     */
    public static final String VIDEO_NEW = "video_new";
    
    private ImageView mAgentImage;
    private TextView mTitle, mAddressPLZCityTxt, mAddressStreetTxt, mAgentNameTxt;
    private TextView mAgentOfficePhoneTxt, mAgentMaidPhoneTxt, mAgentMaidNameTxt, mAgentAddressTxt;
    private TextView mDescriptionTxt, mReferenceTxt, mVideoTxt, mImageCount;
    private Button mNextBtn;
    private RelativeLayout vImageContainer;
    private LinearLayout mInfoLayout, vContactMailLayout, vContactPhoneLayout, mDetailsDetailsLayout;
    private TextView vContactTitleText;
    private SydetoEstateDetailsEnergyCertificateBox mEnergyCertificateBox;
    private AdvertisementDataModel mEstateObject;
    private SydetoViewPager mImagePager;
    private ProgressDialog mProgressD;
    /**
     * mIsSW600DPOrGreater is read from a resource flag in findViews and picks the tablet strip or
     * the phone pager; mNoImages is set by setImages and read by updateImageCount; the other two
     * hold the intent extras.
     */
    private boolean mIsSW600DPOrGreater = false, mNoImages = false, mEditMode = false, mVideoNew = false;

    /**
     * Non-blank image URLs of the estate, rebuilt by setImages on each call; only these are shown
     * in the pager or strip.
     */
    private List<String> mImageUrls = new ArrayList<>();

    /**
     * scroll view (tablet UI)
     */
    private HorizontalScrollView vTabletImageScrollView;
    /**
     * linear layout within scroll view (tablet UI)
     */
    private LinearLayout vTabletImageContainer;

    /**
     * The order of steps matters: mEstateObject and the intent flags must be set, and findViews
     * must have bound the views and the screen-size flag, before fillForm reads them.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.sydeto__biete_inserat_preview_activity);
        
        // The preview shows the estate held by the shared SydetoBieteInserierenOneEstate
        // instance, the same one whose params are sent in onReleaseBtnClicked.
        mEstateObject = SydetoBieteInserierenOneEstate.instance().getEstate();

        mEditMode = getIntent().getBooleanExtra(EXTRA_EDIT, false);
        mVideoNew = getIntent().getBooleanExtra(VIDEO_NEW, false);
        
        findViews();
        
        // This preview reuses the estate details layout, so the contact title is hidden and the
        // contact rows are made non-clickable to keep taps from acting on an ad that is not yet
        // published.
        vContactTitleText.setVisibility(View.GONE);
        vContactMailLayout.setClickable(false);
        vContactPhoneLayout.setClickable(false);
        ((RelativeLayout) findViewById(R.id.sydeto__estate_details_provider_agent_layout)).setClickable(false);
        ((RelativeLayout) findViewById(R.id.sydeto__estate_details_provider_phone_layout)).setClickable(false);
        
        fillForm();
    }
    
    /**
     * Each set* call appends new child views, such as info boxes and detail rows, without clearing
     * old ones, so this runs once from onCreate. setFinanceInfoBox runs before setFactsInfoBox, so
     * the finance box sits above the facts box in mInfoLayout.
     */
    private void fillForm() {
        setObjectTitle();
        setImages();
        setDateCreatedModified();
        setAddress();
        setFinanceInfoBox();
        setFactsInfoBox();
        setVideo();
        setDetailsList();
        setEnergyCertificate();

        setDescription();
        setAgent();
        setOpenImmoObjectId();
        
        // Only the label changes; the release handler sends the same shared params in both modes.
        if(mEditMode) {
            mNextBtn.setText(R.string.abstract__inserieren_update_btn);
        }
    }
    
    /**
     * Applies to the phone pager only, since the tablet strip has no counter. The position is
     * zero-based, so item 0 of 3 shows "Bild 1 von 3"; with no images the text is cleared. Runs at
     * the end of setImages and on every page change.
     */
    private void updateImageCount() {
        if (!mIsSW600DPOrGreater) {
            if (mNoImages) {
                mImageCount.setText(null);
            } else {
                final int i = mImagePager.getCurrentItem() + 1;
                final int count = mImagePager.getCount();
                mImageCount.setText("Bild " + i + " von " + count);
            }
        }
    }

    private void setObjectTitle() {
        // A null name leaves whatever text the layout already holds.
        if (mEstateObject.getName() != null) {
            mTitle.setText(mEstateObject.getName());
        }
    }

    private void setOpenImmoObjectId() {
        // A missing OpenImmo id shows the "no reference number" string, so the field is never left
        // blank.
        if (mEstateObject.getOpenimmoobjektid() != null) {
            mReferenceTxt.setText(mEstateObject.getOpenimmoobjektid());
        } else {
            mReferenceTxt.setText(R.string.sydeto__estatedetails_keine_referenznummer);
        }

    }

    private void setAgent() {

        // getAgent() must not return null here. Java string concatenation turns a null name or
        // address part into the text "null".
        final AgentModel agent = mEstateObject.getAgent();

        mAgentNameTxt.setText(agent.getCompany());
        mAgentMaidNameTxt.setText(agent.getMaFirstName() + " " + agent.getMaLastName());
        mAgentMaidPhoneTxt.setText(agent.getMaPhone());
        mAgentOfficePhoneTxt.setText(agent.getPhone());
        mAgentAddressTxt.setText(agent.getStreet() + ", " + agent.getPLZ() + " " + agent.getCity());
    }

    private void setEnergyCertificate() {
        // The box falls back to "no information" only when all four values are null; if any one is
        // set, all four setters run, including those given null.
        if (mEstateObject.getHeizwaermebedarfWert() == null && mEstateObject.getHeizwaermebedarfKlasse() == null
                && mEstateObject.getFgeeKlasse() == null && mEstateObject.getFgeeWert() == null) {
            mEnergyCertificateBox.setNoInformation();
        } else {
            mEnergyCertificateBox.setHeizwaermebedarfKlasse(mEstateObject.getHeizwaermebedarfKlasse());
            mEnergyCertificateBox.setHeizwaermebedarfWert(mEstateObject.getHeizwaermebedarfWert());
            mEnergyCertificateBox.setFgeeKlasse(mEstateObject.getFgeeKlasse());
            mEnergyCertificateBox.setFgeeWert(mEstateObject.getFgeeWert());
        }

    }

    private void setDescription() {
        if (mEstateObject.getBeschreibung() != null) {
            mDescriptionTxt.setText(mEstateObject.getBeschreibung());
        }
    }

    /**
     * Builds the details as one visual card from stacked TextViews. A single entry gets fully
     * rounded corners and 10 px margins. Otherwise the first row is rounded on top, the middle
     * rows have no corners, and the last row is rounded at the bottom, with 1 px gaps between
     * rows. For three details: row 0 has margins top 10 and bottom 1, row 1 has top 0 and bottom
     * 1, and row 2 has top 0 and bottom 10.
     */
    private void setDetailsList() {

        final List<String> details = mEstateObject.getDetailsList();

        // A null or empty list hides the whole details section instead of showing an empty card.
        if (details == null || details.size() == 0) {
            mDetailsDetailsLayout.setVisibility(View.GONE);
        } else if (details.size() == 1) {
            final TextView oneDetail = new TextView(this);
            // Margins in LayoutParams are raw pixels, so the gaps do not scale with screen
            // density.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = 10;
            params.topMargin = 10;
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            oneDetail.setLayoutParams(params);
            oneDetail.setBackgroundResource(R.drawable.sydeto__background_round_corner);
            oneDetail.setText(details.get(0));
            mDetailsDetailsLayout.addView(oneDetail);
        } else {
            final TextView firstDetail = new TextView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = 1;
            params.topMargin = 10;
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            firstDetail.setLayoutParams(params);
            firstDetail.setBackgroundResource(R.drawable.sydeto__background_round_top_corners);
            firstDetail.setText(details.get(0));
            mDetailsDetailsLayout.addView(firstDetail);
            // The loop starts at 1 because the first row was added above; index size-1 takes the
            // bottom-rounded style.
            for (int i = 1; i < details.size(); i++) {

                if (i < details.size() - 1) {
                    final TextView anotherDetail = new TextView(this);
                    LinearLayout.LayoutParams anotherParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    anotherParams.bottomMargin = 1;
                    anotherParams.topMargin = 0;
                    anotherParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    anotherParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    anotherDetail.setLayoutParams(anotherParams);
                    anotherDetail.setBackgroundResource(R.drawable.sydeto__background_round_no_corner);
                    anotherDetail.setText(details.get(i));
                    mDetailsDetailsLayout.addView(anotherDetail);
                } else {
                    final TextView lastDetail = new TextView(this);
                    LinearLayout.LayoutParams lastParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lastParams.bottomMargin = 10;
                    lastParams.topMargin = 0;
                    lastParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    lastParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    lastDetail.setLayoutParams(lastParams);
                    lastDetail.setBackgroundResource(R.drawable.sydeto__background_round_bottom_corners);

                    lastDetail.setText(details.get(i));
                    mDetailsDetailsLayout.addView(lastDetail);
                }
            }
        }
    }

    private void setFactsInfoBox() {
        // Only the object type that EstateDataImpl ranks as most important decides the box, even
        // when the estate has several types.
        final EstateDataModel.ObjectType objectType = EstateDataImpl.getMostImportantObjectType(mEstateObject
                .getObjectType());
        // With no type, no facts box is added and the section shows only the finance box, if any.
        if (objectType == null) {
            Log.v(this, "found no objecttype");
            return;
        }
        switch (objectType) {
            case ESTATE: {
                final SydetoEstateDetailsLandInfoBox landInfoBox = new SydetoEstateDetailsLandInfoBox(this);
                landInfoBox.setTotalArea(mEstateObject.getGrundflaeche());
                landInfoBox.setBuildableArea(mEstateObject.getVerbaubareflaeche());
                mInfoLayout.addView(landInfoBox);
                break;
            }
            case HOUSE: {
                final SydetoEstateDetailsHouseInfoBox houseInfoBox = new SydetoEstateDetailsHouseInfoBox(this);
                houseInfoBox.setRooms(mEstateObject.getAnzahlzimmer());
                houseInfoBox.setUsefulArea(mEstateObject.getNutzflaeche());
                houseInfoBox.setGroundArea(mEstateObject.getGrundflaeche());
                mInfoLayout.addView(houseInfoBox);
                break;
            }
            // Shared flats and apartments use the same flat box, with rooms and living area.
            case SHAREDFLAT:
            case APPARTMENT: {
                final SydetoEstateDetailsFlatInfoBox flatInfoBox = new SydetoEstateDetailsFlatInfoBox(this);
                flatInfoBox.setRooms(mEstateObject.getAnzahlzimmer());
                flatInfoBox.setLivingArea(mEstateObject.getWohnflaeche());
                mInfoLayout.addView(flatInfoBox);
                break;
            }
            // Offices and taverns both use the office box, with rooms and useful area.
            case OFFICE:
            case TAVERN: {
                final SydetoEstateDetailsOfficeInfoBox officeInfoBox = new SydetoEstateDetailsOfficeInfoBox(this);
                officeInfoBox.setRooms(mEstateObject.getAnzahlzimmer());
                officeInfoBox.setUsefulArea(mEstateObject.getNutzflaeche());
                mInfoLayout.addView(officeInfoBox);
                break;
            }
            // Any other type adds no facts box.
            default: {

                break;
            }
        }
    }

    private void setFinanceInfoBox() {
        // The type is used only to choose between the land variant and the default variant of the
        // box.
        final EstateDataModel.ObjectType objectType = EstateDataImpl.getMostImportantObjectType(mEstateObject.getObjectType());
        // Rent is checked first, so an estate flagged as both rent and purchase gets the lease
        // box. A null Boolean counts as false, and an estate with neither flag gets no finance
        // box.
        if (mEstateObject.isMiete() != null && mEstateObject.isMiete()) {
            // A plot for rent (ESTATE) shows only total rent, commission and sales tax; other
            // types also show cold rent, net rent, operating and heating costs, and the deposit.
            if (objectType == EstateDataModel.ObjectType.ESTATE) {
                Log.v(this, "grund zu vermieten");
                final SydetoEstateDetailsFinanceLandLeaseBox financeInfos = new SydetoEstateDetailsFinanceLandLeaseBox(this);
                financeInfos.setTotalLease(mEstateObject.getMietegesamt());
                // When commission-free is true, the box is told so with a null amount; otherwise
                // the provision value is passed with false, even if that value is null.
                if (mEstateObject.isProvisionsfrei() != null && mEstateObject.isProvisionsfrei())
                    financeInfos.setCommision(null, true);
                else
                    financeInfos.setCommision(mEstateObject.getProvison(), false);
                financeInfos.setSalesTax(mEstateObject.getUstnettomiete());
                mInfoLayout.addView(financeInfos);
            } else {
                Log.v(this, "irgendwas zu vermieten");
                final SydetoEstateDetailsFinanceDefaultLeaseBox financeInfos = new SydetoEstateDetailsFinanceDefaultLeaseBox(this);
                financeInfos.setTotalLease(mEstateObject.getMietegesamt());
                financeInfos.setColdLease(mEstateObject.getKaltmiete());
                financeInfos.setNettoLease(mEstateObject.getNettokaltmiete());
                financeInfos.setOperatingCosts(mEstateObject.getBetriebskosten());
                financeInfos.setHeatingCosts(mEstateObject.getHeizkosten());
                if (mEstateObject.isProvisionsfrei() != null && mEstateObject.isProvisionsfrei())
                    financeInfos.setCommision(null, true);
                else
                    financeInfos.setCommision(mEstateObject.getProvison(), false);
                financeInfos.setDeposit(mEstateObject.getKaution());
                financeInfos.setSalesTax(mEstateObject.getUstnettomiete());
                mInfoLayout.addView(financeInfos);
            }
        } else if (mEstateObject.isKauf() != null && mEstateObject.isKauf()) {
            // A plot for sale shows price and commission; other types for sale also show operating
            // and heating costs.
            if (objectType == EstateDataModel.ObjectType.ESTATE) {
                Log.v(this, "grund zu kaufen");
                final SydetoEstateDetailsFinanceLandBuyBox financeInfos = new SydetoEstateDetailsFinanceLandBuyBox(this);
                financeInfos.setPrice(mEstateObject.getKaufpreis());
                if (mEstateObject.isProvisionsfrei() != null && mEstateObject.isProvisionsfrei())
                    financeInfos.setCommision(null, true);
                else
                    financeInfos.setCommision(mEstateObject.getProvison(), false);
                mInfoLayout.addView(financeInfos);
            } else {
                Log.v(this, "irgendwas zu kaufen");
                final SydetoEstateDetailsFinanceDefaultBuyBox financeInfos = new SydetoEstateDetailsFinanceDefaultBuyBox(this);
                financeInfos.setPrice(mEstateObject.getKaufpreis());
                financeInfos.setOperatingCosts(mEstateObject.getBetriebskosten());
                financeInfos.setHeatingCosts(mEstateObject.getHeizkosten());
                if (mEstateObject.isProvisionsfrei() != null && mEstateObject.isProvisionsfrei())
                    financeInfos.setCommision(null, true);
                else
                    financeInfos.setCommision(mEstateObject.getProvison(), false);

                mInfoLayout.addView(financeInfos);
            }
        }

    }

    private void setAddress() {
        final String noAddressText = getString(R.string.sydeto__estatedetails_no_address);
        // getAdresse() must not return null here.
        final AddressModel address = mEstateObject.getAdresse();
        final String street = address.getStreet(), plz = address.getPLZ(), city = address.getCity();

        // A null or empty street shows the "no address" text; postcode and city are not checked
        // for this.
        if (street == null || street.equals("")) {
            mAddressStreetTxt.setText(noAddressText);
        } else {
            mAddressStreetTxt.setText(street);
        }
        // Null postcode or city becomes an empty string, so both missing leaves a single space
        // instead of "null null".
        mAddressPLZCityTxt.setText((plz == null ? "" : plz) + " " + (city == null ? "" : city));
    }

    private void setDateCreatedModified() {

        // One calendar is reused for both dates; each branch resets it with setTime before reading
        // fields.
        final GregorianCalendar date = new GregorianCalendar();

        if (mEstateObject.getCreated() != null) {
            date.setTime(mEstateObject.getCreated());
            // Calendar.MONTH is zero-based, hence the +1, and no field is zero-padded: day 5 with
            // month index 2 gives "5.3." followed by the full year.
            final String dateCreatedString = date.get(Calendar.DATE) + "." + (date.get(Calendar.MONTH) + 1) + "." + date.get(Calendar.YEAR);
            final TextView txtDateCreated = (TextView) (findViewById(R.id.sydeto__estate_details_date_created_txt));
            txtDateCreated.setText(dateCreatedString);
        }

        // A null created or modified date leaves that field's text as it is in the layout.
        if (mEstateObject.getModified() != null) {
            date.setTime(mEstateObject.getModified());
            final String dateModifiedString = date.get(Calendar.DATE) + "." + (date.get(Calendar.MONTH) + 1) + "." + date.get(Calendar.YEAR);
            final TextView txtDateModified = (TextView) (findViewById(R.id.sydeto__estate_details_date_modified_txt));
            txtDateModified.setText(dateModifiedString);
        }
    }

    /**
     * Used only on wide screens, since vTabletImageContainer exists only when findViews built the
     * tablet strip. The URL is loaded as a local file path, scaled to fit a square the size of the
     * image container height, with a placeholder shown until it loads.
     */
    private void setSingleImage(final String url) {
        final ImageView image = new ImageView(this);
        SydetoPicasso.sharedInstance().load(new File(url)).resizeDimen(R.dimen.sydeto__estatedetails__image_container_height__dimen, R.dimen.sydeto__estatedetails__image_container_height__dimen).centerInside()
                .placeholder(R.drawable.sydeto__detailsactivity_bild_laden).into(image);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        // Side margins are 4 px, leaving an 8 px gap between neighbouring images.
        params.leftMargin = 4;
        params.rightMargin = 4;
        image.setLayoutParams(params);
        image.setScaleType(ImageView.ScaleType.CENTER);
        // Any image in the strip opens the gallery at its start; the tapped view is passed but not
        // used for positioning.
        image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                onImageClicked(v);
            }
        });
        vTabletImageContainer.addView(image);
    }

    /**
     * Collects the usable URLs, then shows them either as the tablet strip or through the phone
     * pager. It hides the image container when there are none and sets the counter at the end.
     */
    private void setImages() {
        mImageUrls.clear();
        // getDimension returns pixels as a float; the pager uses it to size images by height.
        final float imageHeight = getResources().getDimension(R.dimen.sydeto__estatedetails__image_container_height__dimen);
        if (mEstateObject.getBilder() != null)
            for (final WNImage image : mEstateObject.getBilder()) {
                final String url = image.getUrl();
                // Null, empty or whitespace-only URLs are skipped, so the image count and counter
                // only include usable images.
                if (url != null && url.trim().length() != 0)
                    mImageUrls.add(url);
            };

        if (mIsSW600DPOrGreater) {
            for (final String url : mImageUrls) {
                setSingleImage(url);
            }
        } else {
            // Child fragments go through the support FragmentManager; HEIGHT priority makes the
            // pager fit images to imageHeight.
            mImagePager.setImageUrls(mImageUrls, getSupportFragmentManager(), imageHeight, WNImage.ImagePriority.HEIGHT);

            mImagePager.setOnItemClickListener(new SydetoViewPager.SydetoViewPagerOnItemClickListener() {

                @Override
                public void onItemClicked(final int itemPos) {
                    // The item position is dropped and a null view is passed, because
                    // onImageClicked reads neither.
                    onImageClicked(null);
                }
            });

            mImagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(final int state) {
                }

                @Override
                public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(final int position) {
                    // Only page selection updates the counter; scroll progress and state changes
                    // are ignored.
                    updateImageCount();
                }
            });
        }

        final int count = mImageUrls.size();

        Log.v(this, "imageContainer child count: " + count);

        // With no images, the container is hidden and mNoImages makes updateImageCount clear the
        // counter instead of showing "Bild 1 von 0".
        if (count == 0) {
            mNoImages = true;
            // set visibility of image gallery GONE if there is no image
            vImageContainer.setVisibility(View.GONE);
        } else {
            mNoImages = false;
        }
        updateImageCount();
    }

    private void setVideo() {
        // A null or whitespace-only video hides the link, so onVideoClicked can only be reached
        // when a non-blank video is stored.
        if (mEstateObject.getVideo() != null && mEstateObject.getVideo().trim().length() > 0) {
            mVideoTxt.setVisibility(View.VISIBLE);
        } else {
            mVideoTxt.setVisibility(View.GONE);
        }
    }

    /**
     * gets reference to viewobjects, which doesn't need anything else from objects
     */
    private void findViews() {
        mTitle = (TextView) findViewById(R.id.sydeto__estate_details_title);
        mAddressPLZCityTxt = (TextView) findViewById(R.id.sydeto__estate_details_address_plzcity);
        mAddressStreetTxt = (TextView) findViewById(R.id.sydeto__estate_details_address_street);
        mAgentNameTxt = (TextView) findViewById(R.id.sydeto__estate_details_provider_name);
        mAgentOfficePhoneTxt = (TextView) findViewById(R.id.sydeto__estate_details_provider_office_phone);
        mAgentMaidPhoneTxt = (TextView) findViewById(R.id.sydeto__estate_details_provider_maid_phone);
        mAgentMaidNameTxt = (TextView) findViewById(R.id.sydeto__estate_details_provider_maid_name);
        mAgentAddressTxt = (TextView) findViewById(R.id.sydeto__estate_details_provider_address);
        mAgentImage = (ImageView) findViewById(R.id.sydeto__estate_details_provider_image);
        mDescriptionTxt = (TextView) findViewById(R.id.sydeto__estate_details_description);
        mReferenceTxt = (TextView) findViewById(R.id.sydeto__estate_details_reference);
        vImageContainer = (RelativeLayout) findViewById(R.id.sydeto__estate_details__image_container);
        mImagePager = (SydetoViewPager) findViewById(R.id.sydeto__estate_details_image_holder);
        mInfoLayout = (LinearLayout) findViewById(R.id.sydeto__estatedetails_info_layout);
        mDetailsDetailsLayout = (LinearLayout) findViewById(R.id.sydeto__estatedetails_details_layout);
        mImageCount = (TextView) findViewById(R.id.sydeto__estate_details_image_count);
        mNextBtn = (Button) findViewById(R.id.sydeto__biete_inserat_next_btn);
        mVideoTxt = (TextView) this.findViewById(R.id.sydeto__estate_details_video);

        mEnergyCertificateBox = (SydetoEstateDetailsEnergyCertificateBox) this
                .findViewById(R.id.sydeto__estate_details_energycertificate);

        vContactTitleText = (TextView) findViewById(R.id.sydeto__estate_details_contact_title);
        vContactMailLayout = (LinearLayout) findViewById(R.id.sydeto__estate_details_contact_mail_layout);
        vContactPhoneLayout = (LinearLayout) findViewById(R.id.sydeto__estate_details_contact_phone_layout);

        // Must be read before the branch below and before setImages, which both depend on it.
        mIsSW600DPOrGreater = getResources().getBoolean(R.bool.abstract__is_sw600dp_or_greater);

        // On wide screens, the layout's own children, including the pager, are removed and
        // replaced by a horizontal scroll view holding a horizontal LinearLayout that
        // setSingleImage fills. mImagePager still refers to the detached pager but is not used in
        // this mode.
        if (mIsSW600DPOrGreater) {
            vImageContainer.removeAllViews();
            vTabletImageScrollView = new HorizontalScrollView(this);
            vTabletImageScrollView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            vTabletImageScrollView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            vImageContainer.addView(vTabletImageScrollView);

            vTabletImageContainer = new LinearLayout(this);
            // FrameLayout params are used because HorizontalScrollView is a FrameLayout subclass.
            vTabletImageContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            vTabletImageContainer.setOrientation(LinearLayout.HORIZONTAL);

            // set scroll view as content
            vTabletImageScrollView.addView(vTabletImageContainer);
        }

    }

    /**
     * ends this activity
     */
    public void onEditBtnClicked(View v) {
        // RESULT_CANCELED tells the caller nothing was sent, and the caller's shared estate stays
        // as it is for further editing.
        setResult(RESULT_CANCELED);
        finish();
    }
    
    /**
     * Sends data to server
     */
    public void onReleaseBtnClicked(View v) {

        // Sending again waits for this upload's result.
        mNextBtn.setEnabled(false);
        // Disabling the button keeps a second tap from starting another upload while one is
        // running; onPostExecute enables it again.
        mProgressD = new ProgressDialog(this);
        mProgressD.setTitle("Erstelle Biete-Inserat");
        mProgressD.setMessage("Bitte warten..");
        mProgressD.setIndeterminate(true);
        // Cancelling only dismisses the dialog; nothing here cancels the task, so the upload still
        // finishes and onPostExecute still runs.
        mProgressD.setCancelable(true);
        mProgressD.setInverseBackgroundForced(true);
        mProgressD.show();

        // Sends the params from the same shared instance the preview was built from.
        final CreateUpdateBieteInseratAsyncTask.CreateUpdateBieteInseratParam params = SydetoBieteInserierenOneEstate.instance().getParams();
        new CreateUpdateBieteInseratAsyncTask(this, params) {
            @Override
            protected void onPostExecute(CreateUpdateBieteInseratAsyncTask.ReturnCode errorCode) {
                Log.v(this, "Created inserat: " + errorCode);
                SydetoBieteInseratPreviewActivity.this.mProgressD.dismiss();
                SydetoBieteInseratPreviewActivity.this.mNextBtn.setEnabled(true);
                // Only OK closes the activity with RESULT_OK. Unknown-error and no-connection
                // codes show an error dialog and keep the preview open for another try, while any
                // other code only re-enables the button.
                switch (errorCode) {
                    case OK:
                        SydetoBieteInseratPreviewActivity.this.setResult(RESULT_OK);
                        SydetoBieteInseratPreviewActivity.this.finish();
                        break;
                    case UNKNOWN_ERROR:
                        ErrorDialog.newDialog(SydetoBieteInseratPreviewActivity.this, R.string.abstract__unknown_error_title, R.string.abstract__unknow_error_msg).show();
                        break;
                    case NO_CONNECTION:
                        ErrorDialog.newDialog(SydetoBieteInseratPreviewActivity.this, R.string.abstract__con_problem_title, R.string.abstract__con_problem_msg).show();
                        break;
                    default:
                        break;
                }
            }
        }.execute();
    }

    public void onTelephoneClicked(final View clickedView) {
        // The contact person's phone takes precedence, and the office phone is used only when that
        // one is null.
        callNumber(mEstateObject.getAgent().getMaPhone() != null ? mEstateObject.getAgent().getMaPhone() : mEstateObject.getAgent().getPhone());
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call. A null
     * number does nothing, and NEW_TASK starts the dialer in its own task.
     */
    private void callNumber(final String number) {
        if (number != null) {
            final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    public void onVideoClicked(final View v) {
        // Reached only when setVideo showed the link, meaning a non-blank video is stored. Without
        // VIDEO_NEW, a stored value "clip" becomes "clip.mp4".
        String videoUrl = mEstateObject.getVideo();
        if (!mVideoNew) {
            videoUrl += ".mp4";
        }
        final Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse(videoUrl), "video/*");
        startActivity(i);
    }

    /**
     * starts the image gallery
     */
    public void onImageClicked(final View clickedView) {
        // Unlike mImageUrls, this array takes every WNImage URL unfiltered, so its indexes follow
        // getBilder() directly; getBilder() must not be null when this runs.
        final String images[] = new String[mEstateObject.getBilder().size()];
        int count = 0;
        for (final WNImage image : mEstateObject.getBilder()) {
            images[count] = image.getUrl();
            ++count;
        }

        final Intent i = new Intent(this, SydetoEstateDetailsGallery.class);
        i.putExtra(SydetoEstateDetailsGallery.IntentKeys.IMAGE_URL_ARRAY.name(), images);
        // The gallery is opened to view only, with all the images and no starting position.
        i.putExtra(SydetoEstateDetailsGallery.IntentKeys.GALLERY_MODE.name(), SydetoEstateDetailsGallery.GalleryMode.VIEW_MODE.name());
        startActivity(i);
    }
}
