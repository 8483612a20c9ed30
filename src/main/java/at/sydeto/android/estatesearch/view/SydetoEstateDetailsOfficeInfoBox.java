/*
 * Shows an office's room count and useful area in a table inflated from a layout. Numbers are
 * formatted with German separators and at most two decimals, and null is shown as a no-information
 * string.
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

public class SydetoEstateDetailsOfficeInfoBox extends TableLayout {

	private TextView mRoomsTxt;
	private TextView mUsefulAreaTxt;
	
	private NumberFormat areaFormat;
	
	public SydetoEstateDetailsOfficeInfoBox(Context context) {
		super(context);
		
		initiate();
	}
	
	public SydetoEstateDetailsOfficeInfoBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initiate();
	}

	private void initiate() {
		inflate( getContext(), R.layout.sydeto__estatedetails_office, this );

		mRoomsTxt = (TextView)findViewById(R.id.sydeto__estatedetails_office_room_count_txt);
		mUsefulAreaTxt = (TextView)findViewById(R.id.sydeto__estatedetails_office_useful_area_txt);
		
		areaFormat = NumberFormat.getInstance( Locale.GERMAN );
		
		// Only the maximum is set, so 2f shows 2 and 85.5f shows 85,5.
		if( areaFormat instanceof DecimalFormat ) {
			((DecimalFormat)areaFormat).setMaximumFractionDigits( 2 );
		}
		
	}

	public void setUsefulArea(Float area) {
		mUsefulAreaTxt.setText( getValueOrNoInformation(area, true) );
	}
	
	public void setRooms(Float rooms) {
		mRoomsTxt.setText( getValueOrNoInformation( rooms, false ) );
	}
	
	/**
	 * Takes an Object, but NumberFormat.format accepts only Number values and throws
	 * IllegalArgumentException otherwise; both callers pass a Float. sqarem adds the square-metre
	 * sign for the area.
	 */
	private String getValueOrNoInformation( Object value, boolean sqarem ) {
		if( value == null ) {
			return getContext().getString( R.string.abstract__no_information_available );
		} else {
			return areaFormat.format(value) + (sqarem ? " m\u00B2" : "");
		}

	}
}
