/*
 * Fills an energy-certificate panel with two numeric values shown as text and two rating classes
 * shown as bar images. All of these views are found after the layout is inflated into this frame.
 * Numbers pass through one formatter with one or two fraction digits, and missing values show the
 * no-information string. setNoInformation swaps the content container for a placeholder view.
 */
package at.sydeto.android.estatesearch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import at.sydeto.android.R;
import at.sydeto.android.util.Log;

import java.text.DecimalFormat;

/**
 * Class responsible for presentation of the energy certificate in the EstateDetails screen.
 */
public class SydetoEstateDetailsEnergyCertificateBox extends FrameLayout {

	/**
	 * Appended only to the heating value, never to the other numeric value.
	 */
	private static String sHWUnit = " kWh/m\u00B2a";
	
	private TextView vHeizwaermebedarfWert;
	private TextView vFgeeWert;
	private ImageView vHWShaft;
	private ImageView vFGEEShaft;
	private DecimalFormat mEnergyValuesFormat;
	
	public SydetoEstateDetailsEnergyCertificateBox(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	public SydetoEstateDetailsEnergyCertificateBox(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public SydetoEstateDetailsEnergyCertificateBox(Context context) {
		super(context);
		initialize();
	}

	private void initialize(){
		// The views are looked up only after inflating, since they come from this layout.
		inflate(getContext(), R.layout.sydeto__estatedetails_energycertificatebox, this);
		vHWShaft	= (ImageView) findViewById(R.id.sydeto__estatedetails_energycertificate_hw_shaft);
		vFGEEShaft	= (ImageView) findViewById(R.id.sydeto__estatedetails_energycertificate_fgee_shaft);

		vHeizwaermebedarfWert = (TextView) findViewById(R.id.sydeto__estatedetails_energycertificate_hwwert_value);
		vFgeeWert			  = (TextView) findViewById(R.id.sydeto__estatedetails_energycertificate_fgeewert_value);
		
		// Uses the default locale's symbols; e.g. 45 shows as "45.0" or "45,0" depending on the
		// locale, and 45.678 is rounded to two digits.
		mEnergyValuesFormat = new DecimalFormat();
		mEnergyValuesFormat.setMinimumFractionDigits(1);
		mEnergyValuesFormat.setMaximumFractionDigits(2);
	}

	public void setHeizwaermebedarfWert(Float value) {
		Log.v(this, "value: " + value);
		String textvalue = getValueOrNoInformation(value);
		// The unit is added only when a real value was formatted, detected by comparing against
		// the same no-information string that getValueOrNoInformation returns.
		if(getContext().getString(R.string.abstract__no_information_available).equals(textvalue)){
			vHeizwaermebedarfWert.setText(textvalue);
		}else{
			vHeizwaermebedarfWert.setText(textvalue+sHWUnit);
		}
	}

	public void setHeizwaermebedarfKlasse(String value) {
		Log.v(this, "value: " + value);
		int imageId;
		// Classes match exactly and case-sensitively; null or any other string, such as "a" or
		// "A+++", falls through to the no-shaft image.
		if("A".equals(value)){
			imageId = R.drawable.energieausweis_shaft_a_stretch;
		}else if("A+".equals(value)){
			imageId = R.drawable.energieausweis_shaft_aa_stretch;
		}else if("A++".equals(value)){
			imageId = R.drawable.energieausweis_shaft_aaa_stretch;
		}else if("B".equals(value)){
			imageId = R.drawable.energieausweis_shaft_b_stretch;
		}else if("C".equals(value)){
			imageId = R.drawable.energieausweis_shaft_c_stretch;
		}else if("D".equals(value)){
			imageId = R.drawable.energieausweis_shaft_d_stretch;
		}else if("E".equals(value)){
			imageId = R.drawable.energieausweis_shaft_e_stretch;
		}else if("F".equals(value)){
			imageId = R.drawable.energieausweis_shaft_f_stretch;
		}else if("G".equals(value)){
			imageId = R.drawable.energieausweis_shaft_g_stretch;
		}else{
			imageId = R.drawable.energieausweis_noshaft_stretch;
		}
		vHWShaft.setImageResource(imageId);
	}

	public void setFgeeWert(Float value) {
			vFgeeWert.setText(getValueOrNoInformation(value));
	}
	
	public void setFgeeKlasse(String value) {
		int imageId;
		// Same class table as the heating demand, but with the non-stretched image variants.
		if("A".equals(value)){
			imageId = R.drawable.energieausweis_shaft_a;
		}else if("A+".equals(value)){
			imageId = R.drawable.energieausweis_shaft_aa;
		}else if("A++".equals(value)){
			imageId = R.drawable.energieausweis_shaft_aaa;
		}else if("B".equals(value)){
			imageId = R.drawable.energieausweis_shaft_b;
		}else if("C".equals(value)){
			imageId = R.drawable.energieausweis_shaft_c;
		}else if("D".equals(value)){
			imageId = R.drawable.energieausweis_shaft_d;
		}else if("E".equals(value)){
			imageId = R.drawable.energieausweis_shaft_e;
		}else if("F".equals(value)){
			imageId = R.drawable.energieausweis_shaft_f;
		}else if("G".equals(value)){
			imageId = R.drawable.energieausweis_shaft_g;
		}else{
			imageId = R.drawable.energieausweis_noshaft;
		}
		vFGEEShaft.setImageResource(imageId);	
	}
	
	public void setNoInformation(){
		// Nothing here sets these visibilities back, so after this call the setters still update
		// views that stay hidden.
		findViewById(R.id.sydeto__estatedetails_energycertificate_contentcontainer).setVisibility(View.GONE);
		findViewById(R.id.sydeto__estatedetails_energycertificate_noinformation).setVisibility(View.VISIBLE);
	}

	private String getValueOrNoInformation(Object value) {
		// An empty string counts as missing; Float and Double are formatted, and any other type is
		// shown through toString unchanged.
		if (value == null || value.toString().length() == 0)
			return getContext().getString(R.string.abstract__no_information_available);
		if (value instanceof Double || value instanceof Float)
			return mEnergyValuesFormat.format(value);
		else
			return value.toString();
	}
}
