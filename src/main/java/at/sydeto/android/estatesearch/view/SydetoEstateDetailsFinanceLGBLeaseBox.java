/*
 * Lease box that reuses the inherited lease cells and formatter, swaps in its own layout and binds
 * three per-square-metre cells. The rent-per-m² range is kept as two formatted strings, both
 * starting as the no-information text, and each end's setter re-renders one combined cell.
 */
package at.sydeto.android.estatesearch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import at.sydeto.android.R;

public class SydetoEstateDetailsFinanceLGBLeaseBox extends SydetoEstateDetailsFinanceDefaultLeaseBox {

	private String mNoInfoString;
	private String mLeaseM2From;
	private String mLeaseM2To;
	
	private TextView vLeaseM2;
	private TextView vHeatingCostM2;
	private TextView vOperatingCostM2;
	
	public SydetoEstateDetailsFinanceLGBLeaseBox(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}

	public SydetoEstateDetailsFinanceLGBLeaseBox(Context context) {
		super(context);
	}

	@Override
	protected void inflate() {
		inflate(getContext(), R.layout.sydeto__estatedetails_finance_lbg_lease, this);
	}
	
	@Override
	protected void initialize() {
		// Runs first so the inherited cells and price format exist before the range setters use
		// getValueOrNoInformation.
		super.initialize();
		
		mNoInfoString = getContext().getString(R.string.abstract__no_information_available);
		mLeaseM2From = mNoInfoString;
		mLeaseM2To = mNoInfoString;
		
		vLeaseM2 = (TextView)findViewById(R.id.sydeto__estatedetails_lgb_lease_m2_txt);
		vHeatingCostM2 = (TextView)findViewById(R.id.sydeto__estatedetails_lgb_lease_heat_cost_m2_txt);
		vOperatingCostM2 = (TextView)findViewById(R.id.sydeto__estatedetails_lgb_lease_operating_cost_m2_txt);
	}
	
	
	public void setLeaseM2From(Float value) {
		mLeaseM2From = getValueOrNoInformation(value);
		updateLeaseM2Text();
	}
	
	public void setLeaseM2To(Float value) {
		mLeaseM2To = getValueOrNoInformation(value);
		updateLeaseM2Text();
	}
	
	public void setHeatingCostM2(Float value) {
		vHeatingCostM2.setText(getValueOrNoInformation(value));
	}
	
	public void setOperatingCostM2(Float value) {
		vOperatingCostM2.setText(getValueOrNoInformation(value));
	}
	
	/**
	 * Unset ends are found by equals against the no-information text, which
	 * getValueOrNoInformation returns for null. Example: setLeaseM2To(12.5f) with no lower end
	 * shows bis 12,50 €; once a lower end is set, only ab plus that end is shown.
	 */
	protected void updateLeaseM2Text() {

		StringBuilder b = new StringBuilder();
		if( mLeaseM2From.equals(mNoInfoString) && mLeaseM2To.equals(mNoInfoString) ) {
			b.append(mNoInfoString);
		} else if( mLeaseM2From.equals(mNoInfoString) ) {
			b.append("bis ").append(mLeaseM2To);
		} else {
			b.append("ab ").append(mLeaseM2From);	
		}
		vLeaseM2.setText(b);
	}
}
