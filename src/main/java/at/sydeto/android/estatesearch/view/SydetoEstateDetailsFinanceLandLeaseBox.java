/*
 * Shows a plot's lease figures (total lease, commission and sales tax) in a table built from an
 * inflated layout. Each setter writes one cell through a private formatter that turns missing
 * values into a no-information resource string and numbers into two-decimal German-style euro
 * amounts.
 */
package at.sydeto.android.estatesearch.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TableLayout;
import android.widget.TextView;

import at.sydeto.android.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class SydetoEstateDetailsFinanceLandLeaseBox extends TableLayout {

	/**
	 * Bound to the cell with the netto-lease id and filled by setTotalLease.
	 */
	private TextView mTotalPriceTxt;
	
	private TextView mCommisionTxt;
	private TextView mSalesTaxTxt;
	
	private NumberFormat priceFormat;
	
	public SydetoEstateDetailsFinanceLandLeaseBox(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		
		initiate();
	}

	public SydetoEstateDetailsFinanceLandLeaseBox(Context context) {
		super(context);
		
		initiate();
	}

	private void initiate() {
		// Inflating first attaches the cells that the following lookups search for.
		inflate( getContext(), R.layout.sydeto__estatedetails_finance_land_lease, this );
		
		mTotalPriceTxt = (TextView)findViewById(R.id.sydeto__estatedetails_land_netto_lease_txt);
		mCommisionTxt = (TextView)findViewById(R.id.sydeto__estatedetails_land_lease_commission_txt);
		mSalesTaxTxt = (TextView)findViewById(R.id.sydeto__estatedetails_land_lease_sales_tax_txt);
		
		// Minimum and maximum are both two fraction digits, so 99.9f shows as 99,90 €.
		priceFormat = NumberFormat.getInstance(Locale.GERMAN);
		
		if( priceFormat instanceof DecimalFormat ) {
			((DecimalFormat)priceFormat).setMinimumFractionDigits(2);
			((DecimalFormat)priceFormat).setMaximumFractionDigits(2);
		}
	}

	public void setTotalLease(Float lease) {
		mTotalPriceTxt.setText( getValueOrNoInformation( lease ));
	}
	
	/**
	 * A private offer gets a fixed green resource text. Otherwise the cell turns black, resetting
	 * any earlier green, and shows the given text, or the no-information string when it is null or
	 * empty.
	 */
	public void setCommision(String commision, boolean isPrivatangebot) {
		if( isPrivatangebot ) {
			mCommisionTxt.setTextColor( Color.GREEN );
			mCommisionTxt.setText( getContext().getString(R.string.sydeto__estatedetails_commision_is_private) );
		} else {
			mCommisionTxt.setTextColor( Color.BLACK );
			mCommisionTxt.setText( getValueOrNoInformation( commision ) );
		}
	}
	
	public void setSalesTax(Float salesTax) {
		mSalesTaxTxt.setText( getValueOrNoInformation( salesTax) );
	}

	/**
	 * Float and Double get the price format and a euro sign; other values, here the commission
	 * String, are shown via toString.
	 */
	private String getValueOrNoInformation( Object value ) {
		if( value == null || value.toString().length() == 0 ) {
			return getContext().getString( R.string.abstract__no_information_available );
		}
		
		if( value instanceof Double || value instanceof Float ) {
			// "10,00 €"
			return priceFormat.format( value ) + " " + '\u20AC';
		} else {
			return value.toString();
		}
	}
}
