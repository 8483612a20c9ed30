/*
 * Displays lease figures in a table: the constructors inflate a layout into this view and bind
 * eight text cells, then each setter writes one cell through a shared formatter. Missing values
 * show a no-information resource string, and numbers show as two-decimal German-style euro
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

public class SydetoEstateDetailsFinanceDefaultLeaseBox extends TableLayout {

	private NumberFormat mPriceFormat;

	private TextView mNettoLeaseTxt;
	private TextView mColdLeaseTxt;
	private TextView mTotalLeaseTxt;
	private TextView mSalesTaxTxt;
	private TextView mOperatingCostsTxt;
	private TextView mHeatingCostsTxt;
	private TextView mCommisionTxt;
	private TextView mDepositTxt;
	
	public SydetoEstateDetailsFinanceDefaultLeaseBox(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		
		// Order matters because initialize finds its cells among the children that inflate has
		// just added. Both are overridable, and an override runs here inside the super
		// constructor, before any subclass field initializer, so subclasses must set their fields
		// inside initialize.
		inflate();
		initialize();
	}

	public SydetoEstateDetailsFinanceDefaultLeaseBox(Context context) {
		super(context);
		
		inflate();
		initialize();
	}

	protected void inflate() {
		// Passing this as root attaches the layout's views as children of this table.
		inflate( getContext(), R.layout.sydeto__estatedetails_finance_default_lease, this );
	}
	
	protected void initialize() {
		
		mNettoLeaseTxt = (TextView)findViewById(R.id.sydeto__estatedetails_default_netto_lease_txt);
		mColdLeaseTxt = (TextView)findViewById(R.id.sydeto__estatedetails_default_lease_txt);
		mTotalLeaseTxt = (TextView)findViewById(R.id.sydeto__estatedetails_default_total_lease_txt);
		mSalesTaxTxt = (TextView)findViewById(R.id.sydeto__estatedetails_default_lease_sales_tax_txt);
		mOperatingCostsTxt = (TextView)findViewById(R.id.sydeto__estatedetails_default_lease_operating_costs_txt);
		mHeatingCostsTxt = (TextView)findViewById(R.id.sydeto__estatedetails_default_lease_heating_costs_txt);
		mCommisionTxt = (TextView)findViewById(R.id.sydeto__estatedetails_default_lease_commission_txt);
		mDepositTxt = (TextView)findViewById(R.id.sydeto__estatedetails_default_lease_deposit_txt);
		
		// German grouping and decimal marks with exactly two fraction digits, so 1234.5f is
		// formatted as 1.234,50.
		mPriceFormat = NumberFormat.getInstance( Locale.GERMAN );
		
		// Only DecimalFormat exposes these setters; any other NumberFormat keeps its default digit
		// counts.
		if( mPriceFormat instanceof DecimalFormat ) {
			((DecimalFormat)mPriceFormat).setMinimumFractionDigits( 2 );
			((DecimalFormat)mPriceFormat).setMaximumFractionDigits( 2 );
		}
		
	}

	public void setTotalLease(Float lease) {
		mTotalLeaseTxt.setText( getValueOrNoInformation( lease ) );
	}
	
	public void setColdLease(Float lease) {
		mColdLeaseTxt.setText( getValueOrNoInformation( lease ) );
	}
	
	public void setNettoLease(Float lease) {
		mNettoLeaseTxt.setText( getValueOrNoInformation( lease) );
	}
	
	/**
	 * A private offer replaces any commission text with a fixed resource string in green. The
	 * other branch sets black again because an earlier call may have turned the same cell green.
	 */
	public void setCommision(String commision, boolean isPrivatangebot ) {
		if( isPrivatangebot ) {
			mCommisionTxt.setTextColor( Color.GREEN );
			mCommisionTxt.setText( getContext().getString(R.string.sydeto__estatedetails_commision_is_private) );
		} else {
			mCommisionTxt.setTextColor( Color.BLACK );
			mCommisionTxt.setText( getValueOrNoInformation( commision ) );
		}
	}
	
	public void setDeposit(Float deposit) {
		mDepositTxt.setText( getValueOrNoInformation( deposit ) );
	}
	
	public void setSalesTax(Float salesTax) {
		mSalesTaxTxt.setText( getValueOrNoInformation( salesTax) );
	}

	public void setOperatingCosts(Float oCosts) {
		mOperatingCostsTxt.setText( getValueOrNoInformation( oCosts ) );
	}
	
	public void setHeatingCosts(Float hCosts) {
		mHeatingCostsTxt.setText( getValueOrNoInformation( hCosts ) );
	}
	
	/**
	 * Null, or a value whose text is empty, gives the no-information string. Float and Double go
	 * through the price format plus a space and a euro sign, so 850f gives 850,00 €. Anything
	 * else, such as the commission String, is shown as is.
	 */
	protected String getValueOrNoInformation( Object value ) {
		if( value == null || value.toString().length() == 0 ) {
			return getContext().getString( R.string.abstract__no_information_available );
		}
		
		if( value instanceof Double || value instanceof Float ) {
			// "10,00 €"
			return mPriceFormat.format( value ) + " " + '\u20AC';
		} else {
			return value.toString();
		}
	}
}
