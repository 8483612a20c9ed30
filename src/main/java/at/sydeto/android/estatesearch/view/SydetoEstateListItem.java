/*
 * Builds one row of an estate list as a RelativeLayout that inflates its own layout, caches the
 * child views in fields, and is then filled by the caller through setters. The setters write only
 * to those cached views, so inflate() must run before any setter, and both constructors do this.
 * Size, rooms and phone number each hide their whole box when the value is missing. setFlags picks
 * which status icons show, and setBackground styles the row and its boxes by row parity.
 */
package at.sydeto.android.estatesearch.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.sydeto.android.R;
import at.sydeto.android.model.EstateDataModel;

/**
 * @Description: Estate List item
 */
public class SydetoEstateListItem extends RelativeLayout {
    /**
     * Root of the inflated layout, found by id; setBackground changes its background rather than
     * this view's own.
     */
    private RelativeLayout mRoot;

    private ImageView mImage;
    private TextView mPrice;
    private TextView mUpdateAge;
    private TextView mTitle;
    private TextView mZipCity;

    private TextView mSize;
    private TextView mRooms;
    private TextView mTel;

    private ImageView mInfoNew;
    private ImageView mInfoStar;
    private ImageView mInfoMail;
    private ImageView mInfoCall;
    private ImageView mInfoDetails;
    private ImageView mInfoIsPresentable;

    /**
     * Containers that the setters show or hide as a whole, so a value's text is never visible
     * without its box.
     */
    private LinearLayout mRoomsBox;
    private LinearLayout mSizeBox;
    private LinearLayout mTelBox;
    private LinearLayout mCommisionFreeBox;

    public SydetoEstateListItem(Context context) {
	super(context);
	inflate();

    }

    public SydetoEstateListItem(Context context, EstateDataModel estate) {
	super(context);
	inflate();

    }

    /**
     * Inflates the layout
     */
    private void inflate() {
	// This overload of inflate attaches the layout as children of this view, so the findViewById
	// lookups below only succeed after this call.
	inflate(getContext(), R.layout.sydeto__estate_listviewitem, this);
	mRoot = (RelativeLayout) findViewById(R.id.sydeto__estate_listitem_layout);
	mImage = (ImageView) findViewById(R.id.sydeto__estate_listitem_image);
	mPrice = (TextView) findViewById(R.id.sydeto__estate_listitem_price);
	mTitle = (TextView) findViewById(R.id.sydeto__estate_listitem_title);
	mZipCity = (TextView) findViewById(R.id.sydeto__estate_listitem_pc_city);

	mSize = (TextView) findViewById(R.id.sydeto__estate_listitem_size);
	mRooms = (TextView) findViewById(R.id.sydeto__estate_listitem_rooms);
	mUpdateAge = (TextView) findViewById(R.id.sydeto__estate_listitem_update_age);
	mTel = (TextView) findViewById(R.id.sydeto__estate_listitem_tel);

	mInfoNew = (ImageView) findViewById(R.id.sydeto__estate_listitem_new_image);
	mInfoCall = (ImageView) findViewById(R.id.sydeto__estate_listitem_call_image);
	mInfoMail = (ImageView) findViewById(R.id.sydeto__estate_listitem_mail_image);
	mInfoStar = (ImageView) findViewById(R.id.sydeto__estate_listitem_star_image);
	mInfoDetails = (ImageView) findViewById(R.id.sydeto__estate_listitem_details_image);
	mInfoIsPresentable = (ImageView) findViewById(R.id.sydeto__estate_listitem_mappresentable_image);

	mSizeBox = (LinearLayout) findViewById(R.id.sydeto__estate_listitem_size_box);
	mRoomsBox = (LinearLayout) findViewById(R.id.sydeto__estate_listitem_rooms_box);
	mTelBox = (LinearLayout) findViewById(R.id.sydeto__estate_listitem_tel_box);
	mCommisionFreeBox = (LinearLayout) findViewById(R.id.sydeto__estate_listitem_commisionfree_box);

    }

    /**
     * @param image
     *            The image
     */
    public void setImage(Drawable image) {
	mImage.setImageDrawable(image);
    }

    /**
     * @param price
     *            the price
     */
    public void setPrice(String price) {
	// A null, empty or whitespace-only price clears the text; any other value gets the euro sign
	// appended, so "1200" shows as "1200 €".
	if (price == null || price.trim().length() == 0) {
	    mPrice.setText(null);
	} else {
	    mPrice.setText(price + " \u20ac");
	}
    }

    /**
     * @param title
     *            Estate title
     */
    public void setTitle(String title) {
	mTitle.setText(title);
    }

    /**
     * @param zipCity
     *            The Zip & City
     */
    public void setZipCity(String zipCity) {
	mZipCity.setText(zipCity);
    }

    public void setSize(String size) {
	// Only null hides the box; an empty string stays visible and shows only the unit, so ""
	// becomes " m²".
	if (size == null) {
	    mSizeBox.setVisibility(View.GONE);
	} else {
	    mSizeBox.setVisibility(View.VISIBLE);
	    mSize.setText(size + " m\u00b2");
	}
    }

    public void setRooms(String rooms) {
	// Null or empty hides the box, but a whitespace-only value is shown; "3" becomes "3 Zimmer".
	if (rooms == null || rooms.equals("")) {
	    mRoomsBox.setVisibility(View.GONE);
	} else {
	    mRoomsBox.setVisibility(View.VISIBLE);
	    mRooms.setText(rooms + " Zimmer");
	}
    }

    /**
     * Hides the update age; the value is not shown.
     */
    public void setUpdateAge(String age) {
	mUpdateAge.setVisibility(View.GONE);
    }

    /**
     * Icons follow two modes. If any contact or list flag is set, the call, mail and star icons
     * mirror their flags, and the details and new icons are hidden. The presentable icon is set on
     * its own, whatever the other flags are. Every icon is given an explicit visibility on each
     * call, so no state from an earlier call remains.
     */
    public void setFlags(boolean isNew, boolean detailsViewed,
	    boolean contactedPhone, boolean contactedMail, boolean inMerkliste,
	    boolean isPresentable) {

	if (isPresentable) {
	    mInfoIsPresentable.setVisibility(View.VISIBLE);
	} else {
	    mInfoIsPresentable.setVisibility(View.GONE);
	}
	if (contactedPhone || contactedMail || inMerkliste) {
	    if (contactedPhone) {
		mInfoCall.setVisibility(View.VISIBLE);
	    } else {
		mInfoCall.setVisibility(View.GONE);
	    }
	    if (inMerkliste) {
		mInfoStar.setVisibility(View.VISIBLE);
	    } else {
		mInfoStar.setVisibility(View.GONE);
	    }
	    if (contactedMail) {
		mInfoMail.setVisibility(View.VISIBLE);
	    } else {
		mInfoMail.setVisibility(View.GONE);
	    }
	    mInfoDetails.setVisibility(View.GONE);
	    mInfoNew.setVisibility(View.GONE);
	} else {
	    // Without contact or list flags, at most one icon shows, and details wins over new. For
	    // example, isNew and detailsViewed both true show only the details icon, and all flags
	    // false hide every icon except possibly the presentable one.
	    if (detailsViewed) {
		mInfoCall.setVisibility(View.GONE);
		mInfoDetails.setVisibility(View.VISIBLE);
		mInfoNew.setVisibility(View.GONE);
		mInfoStar.setVisibility(View.GONE);
		mInfoMail.setVisibility(View.GONE);
	    } else if (isNew) {
		mInfoCall.setVisibility(View.GONE);
		mInfoDetails.setVisibility(View.GONE);
		mInfoNew.setVisibility(View.VISIBLE);
		mInfoStar.setVisibility(View.GONE);
		mInfoMail.setVisibility(View.GONE);
	    } else {
		mInfoCall.setVisibility(View.GONE);
		mInfoDetails.setVisibility(View.GONE);
		mInfoNew.setVisibility(View.GONE);
		mInfoStar.setVisibility(View.GONE);
		mInfoMail.setVisibility(View.GONE);
	    }
	}

    }

    public void setPhoneNumber(String phoneNumber) {
	// Only null hides the box; an empty string still shows an empty box. The text is set before
	// the box is made visible.
	if (phoneNumber == null) {
	    mTelBox.setVisibility(View.GONE);
	} else {
	    mTel.setText(phoneNumber);
	    mTelBox.setVisibility(View.VISIBLE);
	}
    }

    /**
     * Even rows get the even row drawable with grey box corners, and odd rows get the odd drawable
     * with white box corners. All five backgrounds are set on every call, so nothing from an
     * earlier parity remains.
     */
    public void setBackground(boolean isEven) {
	if (isEven) {
	    mRoot.setBackgroundResource(R.drawable.sydeto__listitem_background_even);
	    mTelBox.setBackgroundResource(R.drawable.sydeto__estate_list_round_corner_grey);
	    mSizeBox.setBackgroundResource(R.drawable.sydeto__estate_list_round_corner_grey);
	    mRoomsBox.setBackgroundResource(R.drawable.sydeto__estate_list_round_corner_grey);
	    mCommisionFreeBox.setBackgroundResource(R.drawable.sydeto__estate_list_round_corner_grey);
	} else {
	    mRoot.setBackgroundResource(R.drawable.sydeto__listitem_background_odd);
	    mTelBox.setBackgroundResource(R.drawable.sydeto__estate_list_round_corner_white);
	    mSizeBox.setBackgroundResource(R.drawable.sydeto__estate_list_round_corner_white);
	    mRoomsBox.setBackgroundResource(R.drawable.sydeto__estate_list_round_corner_white);
	    mCommisionFreeBox.setBackgroundResource(R.drawable.sydeto__estate_list_round_corner_white);
	}
    }

    public void setCommisionFree(boolean isCommisionFree) {
	// Visibility here is independent of setBackground, which restyles this box even while it is
	// hidden.
	if (isCommisionFree) {
	    mCommisionFreeBox.setVisibility(View.VISIBLE);
	} else {
	    mCommisionFreeBox.setVisibility(View.GONE);
	}
    }

}
