/*
 * A table layout inflated from its own resource; its setters write formatted values into four text
 * views that are looked up once at construction.
 */
package at.sydeto.android.estatesearch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import at.sydeto.android.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Shows the room count and three areas of a building. Each is a German-formatted number, the
 * areas followed by " m²", or the no-information text when the value is null.
 */
public class SydetoEstateDetailsAppBuildingInfoBox extends TableLayout {

	private TextView mUsefulAreaTxt;
	private TextView mRoomsTxt;
	private TextView mGroundAreaTxt;
	private TextView mLivingAreaTxt;
	private NumberFormat areaFormat;
	
	public SydetoEstateDetailsAppBuildingInfoBox(Context context) {
		super(context);
		initiate();
	}
	
	public SydetoEstateDetailsAppBuildingInfoBox(Context context, AttributeSet attrs ) {
		super(context, attrs);
		initiate();
	}

	/**
	 * Runs after the super constructor, because the layout must be inflated into this view before
	 * its text views can be found.
	 */
	private void initiate() {
		View.inflate(getContext(), R.layout.sydeto__estatedetails_app_building, this);
		mRoomsTxt	= (TextView) findViewById(R.id.sydeto__estatedetails_appbuilding_room_count_txt);
		mUsefulAreaTxt = (TextView) findViewById(R.id.sydeto__estatedetails_appbuilding_useful_area_txt);
		mGroundAreaTxt = (TextView) findViewById(R.id.sydeto__estatedetails_appbuilding_ground_area_txt);
		mLivingAreaTxt	 = (TextView) findViewById(R.id.sydeto__estatedetails_appbuilding_living_area_txt);
		// German grouping and decimal comma with at most two fraction digits: 1234.567 shows as
		// "1.234,57", and 85.5 as "85,5".
		areaFormat = NumberFormat.getInstance(Locale.GERMAN);
		if (areaFormat instanceof DecimalFormat) {
			((DecimalFormat) areaFormat).setMaximumFractionDigits(2);
		}
	}
	
	public void setUsefulArea(Float area) {
		mUsefulAreaTxt.setText(getValueOrNoInformation(area));
	}
	
	public void setRooms(Float in) {
		// Rooms share the area format but get no unit, so 3.5 shows as "3,5"; null falls through
		// to the no-information text.
		mRoomsTxt.setText(in == null ? getValueOrNoInformation(in) : areaFormat.format(in));
	}
	
	public void setLivingArea(Float area) {
		mLivingAreaTxt.setText(getValueOrNoInformation(area));
	}
	
	public void setGroundArea(Float area) {
		mGroundAreaTxt.setText(getValueOrNoInformation(area));
	}
	
	/**
	 * Null gives the localized no-information string; any other value is formatted with areaFormat
	 * and gets " m²" appended.
	 */
	private String getValueOrNoInformation(Object value) {
		return value == null
			? getContext().getString(R.string.abstract__no_information_available)
			: (areaFormat.format(value) +" m²");
	}
	
}
