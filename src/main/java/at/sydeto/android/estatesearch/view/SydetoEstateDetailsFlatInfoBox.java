/*
 * Shows a flat's room count and living area in a table inflated from a layout. Numbers are
 * formatted with German separators and up to two decimals, and missing values show a
 * no-information string.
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

public class SydetoEstateDetailsFlatInfoBox extends TableLayout {

	private TextView mRoomsTxt;
	private TextView mLivingAreaTxt;
	
	private NumberFormat areaFormat;
	
	public SydetoEstateDetailsFlatInfoBox(Context context) {
		super(context);
		
		initiate();
	}
	
	public SydetoEstateDetailsFlatInfoBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initiate();
	}

	private void initiate() {
		inflate( getContext(), R.layout.sydeto__estatedetails_flat, this );
		
		mRoomsTxt = (TextView)findViewById(R.id.sydeto__estatedetails_flat_room_count_txt);
		mLivingAreaTxt = (TextView)findViewById(R.id.sydeto__estatedetails_flat_living_area_txt);
	
		// Only a maximum of two fraction digits is set, so whole numbers drop their decimals: 3f
		// shows 3 and 65.5f shows 65,5.
		areaFormat = NumberFormat.getInstance( Locale.GERMAN );
		
		if( areaFormat instanceof DecimalFormat ) {
			((DecimalFormat)areaFormat).setMaximumFractionDigits( 2 );
		}	
	}
	
	public void setRooms(Float rooms) {
		mRoomsTxt.setText( getValueOrNoInformation( rooms, false ) );
	}
	
	public void setLivingArea(Float area) {
		mLivingAreaTxt.setText( getValueOrNoInformation( area, true ) );
	}

	/**
	 * sqarem appends a space and the square-metre sign, which is used for the area but not for the
	 * room count. Null gives the no-information resource string.
	 */
	private String getValueOrNoInformation( Float value, boolean sqarem ) {
		if( value == null ) {
			return getContext().getString( R.string.abstract__no_information_available );
		} else {
			return areaFormat.format(value) + (sqarem ? " m\u00B2" : "");
		}
	}
}
