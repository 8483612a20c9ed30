/*
 * Shows a house's room count and its living, useful and ground areas in a table inflated from a
 * layout. All four setters share one helper that formats with German separators and at most two
 * decimals, adds the square-metre sign to areas only, and turns null into a no-information string.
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

public class SydetoEstateDetailsHouseInfoBox extends TableLayout {

	private TextView mRoomsTxt;
	private TextView mLivingAreaTxt;
	private TextView mUsefulAreaTxt;
	private TextView mGroundAreaTxt;
	
	
	private NumberFormat areaFormat;
	
	public SydetoEstateDetailsHouseInfoBox(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		
		initiate();
	}

	public SydetoEstateDetailsHouseInfoBox(Context context) {
		super(context);
		
		initiate();
	}

	private void initiate() {
		// Must run before the lookups below, which find the cells among the inflated children.
		inflate( getContext(), R.layout.sydeto__estatedetails_house, this );
		
		mRoomsTxt = (TextView)findViewById(R.id.sydeto__estatedetails_house_room_count_txt);
		mGroundAreaTxt = (TextView)findViewById(R.id.sydeto__estatedetails_house_ground_area_txt);
		mUsefulAreaTxt = (TextView)findViewById(R.id.sydeto__estatedetails_house_useful_area_txt);
		mLivingAreaTxt = (TextView)findViewById(R.id.sydeto__estatedetails_house_living_area_txt);
		
		areaFormat = NumberFormat.getInstance( Locale.GERMAN );
		
		// No minimum is set, so 120f shows 120 and 120.25f shows 120,25.
		if( areaFormat instanceof DecimalFormat ) {
			((DecimalFormat)areaFormat).setMaximumFractionDigits( 2 );
		}
	}

	public void setRooms(Float rooms) {
		mRoomsTxt.setText( getValueOrNoInformation( rooms, false ) );
	}
	
	public void setGroundArea(Float area) {
		mGroundAreaTxt.setText( getValueOrNoInformation( area , true ) );
	}
	
	public void setUsefulArea(Float area) {
		mUsefulAreaTxt.setText( getValueOrNoInformation( area , true ) );
	}
	
	public void setLivingArea(Float area) {
		mLivingAreaTxt.setText( getValueOrNoInformation( area, true  ) );
	}
	
	/**
	 * Example: setGroundArea(850.5f) gives 850,5 m², setRooms(4f) gives 4, and a null area gives
	 * the no-information string.
	 */
	private String getValueOrNoInformation( Float value, boolean sqarem ) {
		if( value == null ) {
			return getContext().getString( R.string.abstract__no_information_available );
		} else {
			return areaFormat.format(value) + (sqarem ? " m\u00B2" : "");
		}
	}
}
