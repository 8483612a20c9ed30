/*
 * Lets the user pick the salutation by tapping a woman or a man image, stores the choice as 0 or 1
 * under the salutation key in the shared settings file, and closes.
 * SendRequestActivity.getSalutation reads the stored value back as an index into its gender array.
 */
package at.sydeto.android.sendscreens;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import at.sydeto.android.R;

import pepper.android.content.SharedPreferences;

public class SendRequestSalutationActivity extends Activity {

	private SharedPreferences mPrefs;
	ImageView mManImg;
	ImageView mWomanImg;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sydeto__sendrequest_salutation_activity);
		
		mManImg = (ImageView)findViewById(R.id.sydeto__send_request_salutation_man_img);
		mWomanImg = (ImageView)findViewById(R.id.sydeto__send_request_salutation_woman_img);
		
		mPrefs = SharedPreferences.getContextPreferences(this, getString(R.string.abstract__sett_key), Context.MODE_PRIVATE);
		// Shows the current choice on open, falling back to the integer default resource when
		// nothing is stored.
		int selection = mPrefs.getInt(getString(R.string.abstract__salutation_key), getResources().getInteger(R.integer.abstract__salutation_default));
		setDrawable(selection);
	}
	
	public void onWomanClicked(View v) {
		saveSelection(0);
	}
	
	public void onManClicked(View v) {
		saveSelection(1);
	}
	
	private void saveSelection(int sel) {
		SharedPreferences.Editor edit = mPrefs.edit();
		edit.putInt(getString(R.string.abstract__salutation_key), sel);
		// commit writes synchronously before finish, so the calling screen's onStart already reads
		// the new value.
		edit.commit();
		setDrawable(sel);
		finish();
	}
	
	private void setDrawable(int sel) {
		// 0 shows only the woman image; any other value, not just 1, shows the man image.
		if (sel == 0) {
			mManImg.setVisibility(View.INVISIBLE);
			mWomanImg.setVisibility(View.VISIBLE);
		}
		else {
			mManImg.setVisibility(View.VISIBLE);
			mWomanImg.setVisibility(View.INVISIBLE);			
		}
	}
}
