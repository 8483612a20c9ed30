/*
 * Buy-price box that swaps in its own layout and, after the inherited setup, binds three
 * per-square-metre cells. The price-per-m² range is kept as two formatted strings, both starting
 * as the no-information text, and every change to either end re-renders one combined cell.
 */
package at.sydeto.android.estatesearch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import at.sydeto.android.R;

public class SydetoEstateDetailsFinanceLGBBuyBox extends SydetoEstateDetailsFinanceDefaultBuyBox {
	
	private String mBuyPriceM2From;
	private String mBuyPriceM2To;
	private String mNoInfoString;

	private TextView vBuyPriceM2;
	private TextView vHeatingCostM2;
	private TextView vOperatingCostM2;
	
	public SydetoEstateDetailsFinanceLGBBuyBox(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}

	public SydetoEstateDetailsFinanceLGBBuyBox(Context context) {
		super(context);
	}

	@Override
	protected void inflate() {
		inflate(getContext(), R.layout.sydeto__estatedetails_finance_lbg_buy, this);
	}
	
	@Override
	protected void initialize() {
		// Runs first so the inherited cells are bound before this class adds its own.
		super.initialize();
		
		mNoInfoString = getContext().getString(R.string.abstract__no_information_available);
		// Both ends start as the no-information text so that updateBuyPriceM2Text can detect an
		// unset end by equals.
		mBuyPriceM2From = mNoInfoString;
		mBuyPriceM2To = mNoInfoString;
		
		vBuyPriceM2 = (TextView)findViewById(R.id.sydeto__estatedetails_lgb_buy_price_m2_txt);
		vHeatingCostM2 = (TextView)findViewById(R.id.sydeto__estatedetails_lgb_buy_heat_cost_m2_txt);
		vOperatingCostM2 = (TextView)findViewById(R.id.sydeto__estatedetails_lgb_buy_operating_cost_m2_txt);
	}

	public void setBuyPriceM2From(Float value) {
		mBuyPriceM2From = getValueOrNoInformation(value);
		updateBuyPriceM2Text();
	}
	
	public void setBuyPriceM2To(Float value) {
		mBuyPriceM2To = getValueOrNoInformation(value);
		updateBuyPriceM2Text();
	}
	
	public void setHeatingCostM2(Float value) {
		vHeatingCostM2.setText(getValueOrNoInformation(value));
	}
	
	public void setOperatingCostM2(Float value) {
		vOperatingCostM2.setText(getValueOrNoInformation(value));
	}
	
	/**
	 * If both ends are unset, the cell shows the no-information text. If only the lower end is
	 * unset, it shows bis plus the upper end. Otherwise it shows ab plus the lower end and leaves
	 * out the upper end even when it is set.
	 */
	protected void updateBuyPriceM2Text() {
		StringBuilder b = new StringBuilder();
		if( mBuyPriceM2From.equals(mNoInfoString) && mBuyPriceM2To.equals(mNoInfoString) ) {
			b.append(mNoInfoString);
		} else if( mBuyPriceM2From.equals(mNoInfoString) ) {
			b.append("bis ").append(mBuyPriceM2To);
		} else {
			b.append("ab ").append(mBuyPriceM2From);	
		}
		vBuyPriceM2.setText(b);
	}
}
