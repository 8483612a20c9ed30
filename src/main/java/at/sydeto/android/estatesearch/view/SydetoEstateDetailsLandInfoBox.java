/*
 * Shows a plot's total and buildable area in a table inflated from a layout. Both setters share a
 * helper that appends the square-metre sign to every non-null value.
 */
package at.sydeto.android.estatesearch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableLayout;
import android.widget.TextView;

import at.sydeto.android.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class SydetoEstateDetailsLandInfoBox extends TableLayout {

	private TextView mTotalArea;
	private TextView mBuildableArea;
	
	private NumberFormat areaFormat;

	public SydetoEstateDetailsLandInfoBox(Context context, AttributeSet attrs) {
		super(context, attrs);

		initiate();
	}

	public SydetoEstateDetailsLandInfoBox(Context context) {
		super(context);

		initiate();
	}

	private void initiate() {
		inflate(getContext(), R.layout.sydeto__estatedetails_land, this);

		// setTotalArea writes into the cell with the ground-area id.
		mTotalArea = (TextView) findViewById(R.id.sydeto__estatedetails_land_ground_area_txt);
		mBuildableArea = (TextView) findViewById(R.id.sydeto__estatedetails_land_buildable_area_txt);

		areaFormat = NumberFormat.getInstance(Locale.GERMAN);

		// Caps decimals at two without padding, so 1200.75f shows 1.200,75 and 500f shows 500.
		if (areaFormat instanceof DecimalFormat) {
			((DecimalFormat) areaFormat).setMaximumFractionDigits(2);
		}
	}

	public void setTotalArea(Float area) {
		mTotalArea.setText(getValueOrNoInformation(area));
	}

	public void setBuildableArea(Float area) {
		mBuildableArea.setText(getValueOrNoInformation(area));
	}

	/**
	 * Null gives the no-information resource string; this helper has no unit-free branch.
	 */
	private String getValueOrNoInformation(Float value) {
		if (value == null) {
			return getContext().getString(R.string.abstract__no_information_available);
		} else {
			return areaFormat.format(value) + " m\u00B2";
		}
	}
}
