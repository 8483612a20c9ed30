/*
 * Shows purchase price, commission, operating costs and heating costs as text, with prices in
 * German currency style and missing values as the no-information string. Both constructors call
 * inflate and then initialize, and subclasses may override both.
 */
package at.sydeto.android.estatesearch.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import at.sydeto.android.R;
import at.sydeto.android.util.Log;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Class responsible for presentation of costs in the EstateDetails screen - if no 
 * financing option is chosen.
 */
public class SydetoEstateDetailsFinanceDefaultBuyBox  extends TableLayout {

	private TextView mPriceTxt;
	private TextView mCommisionTxt;
	private TextView mOperatingCostsTxt;
	private TextView mHeatingCostsTxt;
	private NumberFormat mPriceFormat;
	
	public SydetoEstateDetailsFinanceDefaultBuyBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Order matters: initialize looks up its views with findViewById, which finds nothing
		// before the layout is inflated.
		inflate();
		initialize();
	}

	public SydetoEstateDetailsFinanceDefaultBuyBox(Context context) {
		super(context);		
		inflate();
		initialize();
	}
	
	/**
	 * Inflates the layout.
	 */
	protected void inflate(){
		View.inflate(getContext(), R.layout.sydeto__estatedetails_finance_default_buy, this);
	}
	
	/**
	 * Gets all views and sets up all variables which are needed.
	 */
	protected void initialize() {
		mPriceTxt = (TextView) findViewById(R.id.sydeto__estatedetails_default_buy_price_txt);
		mCommisionTxt = (TextView) findViewById(R.id.sydeto__estatedetails_default_buy_commission_txt);
		mOperatingCostsTxt = (TextView) findViewById(R.id.sydeto__estatedetails_default_buy_operating_costs_txt);
		mHeatingCostsTxt = (TextView) findViewById(R.id.sydeto__estatedetails_default_buy_heating_costs_txt);
		
		// Exactly two fraction digits with German grouping: 250000 shows as "250.000,00 €".
		mPriceFormat = NumberFormat.getInstance(Locale.GERMAN);
		if(mPriceFormat instanceof DecimalFormat){
			((DecimalFormat) mPriceFormat).setMinimumFractionDigits(2);
			((DecimalFormat) mPriceFormat).setMaximumFractionDigits(2);
		}
	}
	
	/**
	 * Set price.
	 */
	public void setPrice(Float price) {
		mPriceTxt.setText(getValueOrNoInformation(price));
	}
	
	public void setCommision(String commision, boolean isPrivatangebot) {
		// A private offer shows a fixed green text instead of the commission; otherwise the colour
		// is reset to black, since an earlier call may have left the view green.
		if (isPrivatangebot) {
			mCommisionTxt.setTextColor(Color.GREEN);
			mCommisionTxt.setText(getContext().getString(R.string.sydeto__estatedetails_commision_is_private));
		} else {
			mCommisionTxt.setTextColor(Color.BLACK);
			// The commission string is shown as given, not formatted, and an empty string becomes
			// the no-information text.
			mCommisionTxt.setText(getValueOrNoInformation(commision));
		}
	}
	
	public void setOperatingCosts(Float oCosts){
		mOperatingCostsTxt.setText(getValueOrNoInformation(oCosts));
	}
	
	public void setHeatingCosts(Float hCosts){
		String s = getValueOrNoInformation(hCosts);
		Log.v(this,"heating cost value:"+s);
		mHeatingCostsTxt.setText(s);
	}
	
	protected String getValueOrNoInformation(Object value) {
		if (value == null || value.toString().length() == 0)
			return getContext().getString(R.string.abstract__no_information_available);
		// Only Float and Double get the euro suffix; other types, such as the commission String,
		// pass through toString.
		if (value instanceof Double || value instanceof Float)
			return mPriceFormat.format(value)+" €";
		else
			return value.toString();
	}
}
