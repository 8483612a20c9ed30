/*
 * Draws a map marker as a status-specific base image with two centred lines of text on top. The
 * constructor fixes the text first in setText, then picks the base drawable, text colour, text
 * offsets and text size in setMarker. Drawing, sizing, bounds, opacity, alpha and colour filter
 * all go through mBaseMarker, which is assigned only in setState from the drawable that setMarker
 * chose. Alpha and colour filter changes also reach the text paint, and markers covering several
 * objects show a count and the NORMAL status.
 */
package at.sydeto.android.estatesearch.drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import at.sydeto.android.R;
import at.sydeto.android.model.EstateDataModel;
import at.sydeto.android.model.SydetoLocalisationModel;

public class SydetoMapMarker extends Drawable {

	private String mFirstLine = "";
	private String mSecondLine = "";
	/**
	 * Chosen in setMarker by radius and status; setState copies it into mBaseMarker.
	 */
	private Drawable mDefaultStateBaseMarker;
	/**
	 * Assigned only in setState and read by every drawing, sizing and forwarding method below.
	 */
	private Drawable mBaseMarker;
	private TextPaint mTPaint = new TextPaint();
	/**
	 * Stored negative; draw negates them. Example for a 100 px high district marker:
	 * (int)(-100/2.6) = -38 and (int)(-100/1.8) = -55, so the lines are drawn at y 38 and 55.
	 */
	private int mDrawHeightFirstLine;
	private int mDrawHeightSecondLine;
	/**
	 * Half the intrinsic width, the x at which both centre-aligned lines are drawn.
	 */
	private int mDrawWidth;
	private final SydetoLocalisationModel mLocalisationItem;
	private final EstateDataModel mSingleEstate;
	private final Context mContext;
	private final EstateDataModel.ObjectType mCurrentObjectType;
	/**
	 * Width of a sample string at the paint's default size; setMarker scales the text so that this
	 * width spans four fifths of the marker.
	 */
	private float mMaxTextWidth;

	private enum ObjectStatus {
		NORMAL, NEW, VIEWED, FAVORITE, MAILED, CALLED, FAVCONT
	}

	public SydetoMapMarker(Context ctx, SydetoLocalisationModel locItem, EstateDataModel singleEstate, EstateDataModel.ObjectType currentObjectType) {
		mContext = ctx;
		mLocalisationItem = locItem;
		mSingleEstate = singleEstate;
		mCurrentObjectType = currentObjectType;
		// setText and setMarker read only the constructor arguments; the stroke width, centring
		// and anti-aliasing below are set after setMarker has already scaled the text size.
		setText();
		setMarker();

		mTPaint.setStrokeWidth(40);
		mTPaint.setTextAlign(Paint.Align.CENTER);
		mTPaint.setAntiAlias(true);
	}

	/**
	 * A BitmapDrawable gives its own bitmap; any other drawable is rendered into a new ARGB_8888
	 * bitmap of its intrinsic size, which also resets that drawable's bounds.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap;

		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}
		return bitmap;
	}

	private void setMarker() {
		ObjectStatus markerStatus = getMarkerStatus();

		mMaxTextWidth = mTPaint.measureText("2222.0 m²");

		// Radius 0 picks district markers with white text, radius 1 exact markers with black text,
		// and any other radius neighbourhood markers with white text set lower, e.g. at y 50 and
		// 71 for height 100.
		if (mLocalisationItem.getRadius() == 0) {
			mDefaultStateBaseMarker = getDistrictBaseMarker(markerStatus);
			mDrawHeightFirstLine = (int) (-mDefaultStateBaseMarker.getIntrinsicHeight() / 2.6);
			mDrawHeightSecondLine = (int) (-mDefaultStateBaseMarker.getIntrinsicHeight() / 1.8);
			mTPaint.setColor(mContext.getResources().getColor(android.R.color.white));
		} else if (mLocalisationItem.getRadius() == 1) {
			mDefaultStateBaseMarker = getExactBaseMarker(markerStatus);
			mDrawHeightFirstLine = (int) (-mDefaultStateBaseMarker.getIntrinsicHeight() / 2.6);
			mDrawHeightSecondLine = (int) (-mDefaultStateBaseMarker.getIntrinsicHeight() / 1.8);
			mTPaint.setColor(mContext.getResources().getColor(android.R.color.black));
		} else {
			mDefaultStateBaseMarker = getNeighbourhoodBaseMarker(markerStatus);
			mDrawHeightFirstLine = (int) (-mDefaultStateBaseMarker.getIntrinsicHeight() / 2.0);
			mDrawHeightSecondLine = (int) (-mDefaultStateBaseMarker.getIntrinsicHeight() / 1.4);
			mTPaint.setColor(mContext.getResources().getColor(android.R.color.white));
		}

		// width*4/5 is integer arithmetic before the float division; e.g. a 120 px marker and an
		// 80 px sample give 96/80 = 1.2, enlarging the text by a fifth.
		float scale = (mDefaultStateBaseMarker.getIntrinsicWidth() * 4 / 5) / mMaxTextWidth;
		mTPaint.setTextSize(mTPaint.getTextSize() * scale);
		mDrawWidth = mDefaultStateBaseMarker.getIntrinsicWidth() / 2;
	}

	private Drawable getExactBaseMarker(ObjectStatus markerStatus) {
		Drawable drawable;
		// Each status maps to its own exact-marker resource, and the default branch falls back to
		// the standard one; the district and neighbourhood switches below follow the same pattern.
		switch (markerStatus) {
		case NORMAL:
			drawable = mContext.getResources().getDrawable(R.drawable.sydeto__exact_map_marker_std);
			break;
		case NEW:
			drawable = mContext.getResources().getDrawable(R.drawable.sydeto__exact_map_marker_new);
			break;
		case FAVORITE:
			drawable = mContext.getResources().getDrawable(R.drawable.sydeto__exact_map_marker_favorite);
			break;
		case MAILED:
			drawable = mContext.getResources().getDrawable(R.drawable.sydeto__exact_map_marker_mailed);
			break;
		case CALLED:
			drawable = mContext.getResources().getDrawable(R.drawable.sydeto__exact_map_marker_called);
			break;
		case FAVCONT:
			drawable = mContext.getResources().getDrawable(R.drawable.sydeto__exact_map_marker_favcont);
			break;
		case VIEWED:
			drawable = mContext.getResources().getDrawable(R.drawable.sydeto__exact_map_marker_viewed);
			break;
		default:
			drawable = mContext.getResources().getDrawable(R.drawable.sydeto__exact_map_marker_std);
		}
		return drawable;
	}

	private Drawable getDistrictBaseMarker(ObjectStatus markerStatus) {
		Drawable drawable;
		switch (markerStatus) {
		case NORMAL:
			drawable = mContext.getResources().getDrawable(R.drawable.sydeto__district_map_marker_std);
			break;
		case NEW:
			drawable = mContext.getResources().getDrawable(R.drawable.sydeto__district_map_marker_new);
			break;
		case FAVORITE:
			drawable = mContext.getResources().getDrawable(R.drawable.sydeto__district_map_marker_favorite);
			break;
		case MAILED:
			drawable = mContext.getResources().getDrawable(R.drawable.sydeto__district_map_marker_mailed);
			break;
		case CALLED:
			drawable = mContext.getResources().getDrawable(R.drawable.sydeto__district_map_marker_called);
			break;
		case FAVCONT:
			drawable = mContext.getResources().getDrawable(R.drawable.sydeto__district_map_marker_favcont);
			break;
		case VIEWED:
			drawable = mContext.getResources().getDrawable(R.drawable.sydeto__district_map_marker_viewed);
			break;
		default:
			drawable = mContext.getResources().getDrawable(R.drawable.sydeto__district_map_marker_std);
		}
		return drawable;
	}

	private Drawable getNeighbourhoodBaseMarker(ObjectStatus markerStatus) {
		Drawable drawable;
		switch (markerStatus) {
		case NORMAL:
			drawable = mContext.getResources().getDrawable(R.drawable.sydeto__neighbourhood_map_marker_std);
			break;
		case NEW:
			drawable = mContext.getResources().getDrawable(R.drawable.sydeto__neighbourhood_map_marker_new);
			break;
		case FAVORITE:
			drawable = mContext.getResources().getDrawable(R.drawable.sydeto__neighbourhood_map_marker_favorite);
			break;
		case MAILED:
			drawable = mContext.getResources().getDrawable(R.drawable.sydeto__neighbourhood_map_marker_mailed);
			break;
		case CALLED:
			drawable = mContext.getResources().getDrawable(R.drawable.sydeto__neighbourhood_map_marker_called);
			break;
		case FAVCONT:
			drawable = mContext.getResources().getDrawable(R.drawable.sydeto__neighbourhood_map_marker_favcont);
			break;
		case VIEWED:
			drawable = mContext.getResources().getDrawable(R.drawable.sydeto__neighbourhood_map_marker_viewed);
			break;
		default:
			drawable = mContext.getResources().getDrawable(R.drawable.sydeto__neighbourhood_map_marker_std);
		}
		return drawable;
	}

	private ObjectStatus getMarkerStatus() {
		ObjectStatus objectStatus;
		if (mLocalisationItem.getObjectIds().size() > 1) // no status for cluster markers
			objectStatus = ObjectStatus.NORMAL;
		else if (mSingleEstate == null)
			objectStatus = ObjectStatus.NORMAL;
		else if (mSingleEstate.isInMerkliste() && (mSingleEstate.hasBeenContactedMail() || mSingleEstate.hasBeenContactedPhone()))
			objectStatus = ObjectStatus.FAVCONT;
		else if (mSingleEstate.isInMerkliste())
			objectStatus = ObjectStatus.FAVORITE;
		else if (mSingleEstate.hasBeenContactedPhone())
			objectStatus = ObjectStatus.CALLED;
		else if (mSingleEstate.hasBeenContactedMail())
			objectStatus = ObjectStatus.MAILED;
		else if (mSingleEstate.hasShownDetails())
			objectStatus = ObjectStatus.VIEWED;
		else if (mSingleEstate.isNew())
			objectStatus = ObjectStatus.NEW;
		else
			objectStatus = ObjectStatus.NORMAL;

		return objectStatus;
	}

	private void setText() {
		// Exactly one object shows figures from the estate; zero or several objects show the
		// object count over a fixed word.
		if (mLocalisationItem.getObjectIds().size() == 1) {
			// Land uses getGrundflaeche, houses and taverns getNutzflaeche plus rooms, offices and
			// apartment buildings getNutzflaeche alone, and flats getWohnflaeche plus rooms; other
			// types leave both lines empty.
			switch (mCurrentObjectType) {
			case ESTATE:
				mFirstLine = mSingleEstate.getGrundflaeche() != null ? mSingleEstate.getGrundflaeche().toString() + " m²" : "";
				mSecondLine = "";
				break;
			case HOUSE:
			case TAVERN:
				mFirstLine = mSingleEstate.getNutzflaeche() != null ? mSingleEstate.getNutzflaeche().toString() + " m²" : "";
				mSecondLine = mSingleEstate.getAnzahlzimmer() != null ? mSingleEstate.getAnzahlzimmer().toString() + " Zi." : "";
				break;
			case OFFICE:
			case APPARTMENT_BUILDING:
				mFirstLine = mSingleEstate.getNutzflaeche() != null ? mSingleEstate.getNutzflaeche().toString() + " m²" : "";
				mSecondLine = "";
				break;
			case TOP_FLOOR:
			case BARE_ATTIC:
			case APPARTMENT:
			case SHAREDFLAT:
				mFirstLine = mSingleEstate.getWohnflaeche() != null ? mSingleEstate.getWohnflaeche().toString() + " m²" : "";
				mSecondLine = mSingleEstate.getAnzahlzimmer() != null ? mSingleEstate.getAnzahlzimmer().toString() + " Zi." : "";
				break;
			default:
				break;
			}
			// When both lines are blank after trimming, a fixed two-word placeholder fills them.
			if ((mFirstLine.trim().length() + mSecondLine.trim().length()) == 0) {
				mFirstLine = "Keine";
				mSecondLine = "Angaben";
			}
		} else {
			mFirstLine = String.valueOf(mLocalisationItem.getObjectIds().size());
			mSecondLine = "Objekte";
		}
	}

	@Override
	public void draw(Canvas canvas) {
		mBaseMarker.draw(canvas);
		// The y values are taken from the canvas origin, not from this drawable's bounds, whereas
		// the base image draws inside its own bounds.
		canvas.drawText(mFirstLine, mDrawWidth, -mDrawHeightFirstLine, mTPaint);
		canvas.drawText(mSecondLine, mDrawWidth, -mDrawHeightSecondLine, mTPaint);
	}

	@Override
	public boolean setState(int[] stateSet) {
		// stateSet is ignored: the first call switches mBaseMarker to the default base and reports
		// a change, and later calls report none.
		if (mBaseMarker == mDefaultStateBaseMarker)
			return false;
		mBaseMarker = mDefaultStateBaseMarker;
		mBaseMarker.invalidateSelf();
		return true;
	}

	@Override
	public int getIntrinsicHeight() {
		return mBaseMarker.getIntrinsicHeight();
	}

	@Override
	public int getIntrinsicWidth() {
		return mBaseMarker.getIntrinsicWidth();
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
		// Forwarded so the base image always occupies the same rectangle as this drawable.
		mBaseMarker.setBounds(left, top, right, bottom);
	}

	@Override
	public void setBounds(Rect bounds) {
		super.setBounds(bounds);
		mBaseMarker.setBounds(bounds);
	}

	@Override
	public int getOpacity() {
		// Opacity is the base image's; the text plays no part in it.
		return mBaseMarker.getOpacity();
	}

	@Override
	public void setAlpha(int alpha) {
		// The text paint gets the same alpha, so the text fades together with the marker.
		mBaseMarker.setAlpha(alpha);
		mTPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mBaseMarker.setColorFilter(cf);
		mTPaint.setColorFilter(cf);
	}
}
