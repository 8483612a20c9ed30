/*
 * Shows a contact form for sending a request about one estate listing, picked by position from the
 * search results or from the favorites list named in the launching intent. Name, email and phone
 * are prefilled from the shared settings file, and the salutation comes from the choice stored by
 * SendRequestSalutationActivity. On send, the fields are validated and name and phone are saved
 * back. The data source's sendRequest is then called with a Handler that reports the outcome in a
 * dialog whose OK button closes the screen.
 */
package at.sydeto.android.sendscreens;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import at.sydeto.android.R;
import at.sydeto.android.estatesearch.SydetoEstateDetailsActivity;
import at.sydeto.android.estatesearch.model.SydetoEstateDataList;
import at.sydeto.android.estatesearch.view.SydetoEstateListAdapter;
import at.sydeto.android.favorites.model.SydetoFavoritesDataList;
import at.sydeto.android.favorites.view.SydetoFavoritesListAdapter;
import at.sydeto.android.model.EstateDataModel;
import at.sydeto.android.model.SydetoRemoteDataCollection;
import at.sydeto.android.model.task.SendRequestTask;
import at.sydeto.android.util.Log;
import at.sydeto.android.view.AbstractEstateListAdapter;

import pepper.android.content.SharedPreferences;
import pepper.android.widget.ErrorDialog;
import pepper.hockeyapp.HockeyAppUtil;

public class SendRequestActivity extends FragmentActivity {

	public static final String EXTRA_OBJECT_ID = "extre_object_id";
	
	private TextView mSalutation;
	private EditText vFirstNameText;
	private EditText vLastNameText;
	private EditText vMailText;
	private EditText vPhoneText;
	private EditText mText;
	
	/**
	 * Filled by checkFields in the order first name, last name, email, phone, and read by these
	 * indexes in onSendClicked, so the order must stay in step.
	 */
	private String[] mFields;
	private EstateDataModel mEstateObject;
	private int mObjectPos;
	private ProgressDialog mProgressD;
	private SydetoRemoteDataCollection mDataSource;
	/**
	 * Same settings file as the register, password and salutation screens, so values written there
	 * show up here.
	 */
	private SharedPreferences mPrefs;
	private AbstractEstateListAdapter mDataAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.sydeto__sendrequestactivity);
		
		mDataAdapter = null;
		
		// -1 marks a missing extra and is checked below together with the adapter.
		mObjectPos = getIntent().getIntExtra(SydetoEstateDetailsActivity.ESTATE_DATA__MODEL_POSITION, -1);
		int dataSourceType = getIntent().getIntExtra(SydetoEstateDetailsActivity.ESTATE_DATA__DATA_SOURCE, -1);
		
		// Only the search and favorites sources are handled; any other value, including the -1
		// default, leaves mDataAdapter null, so the screen logs an error and finishes below.
		switch(dataSourceType) {
		case SydetoEstateDetailsActivity.ESTATE_DATA__DATA_SOURCE__SEARCH:
			mDataSource = SydetoEstateDataList.instance();
			mDataAdapter = new SydetoEstateListAdapter(this, mDataSource);
			break;
		case SydetoEstateDetailsActivity.ESTATE_DATA__DATA_SOURCE__FAVORITES:
			mDataSource = SydetoFavoritesDataList.instance();
			mDataAdapter = new SydetoFavoritesListAdapter(this, mDataSource);
			break;
		}
		
		if (mDataAdapter != null && mObjectPos != -1) {
			mEstateObject = mDataAdapter.getItem(mObjectPos);
		}
		else {
			Log.e(this, "error retreiving estateobject from datasource (datasource: " + dataSourceType + ", pos: " + mObjectPos + ")");
			finish();
		}
		
		mPrefs = SharedPreferences.getContextPreferences(this, getString(R.string.abstract__sett_key), Context.MODE_PRIVATE);
		mSalutation = (TextView)findViewById(R.id.sydeto__send_request_salutation_text);
		mText = (EditText)findViewById(R.id.sydeto__send_request_extra_text);
		vFirstNameText = (EditText)findViewById(R.id.sydeto__send_request_first_name_text);
		vLastNameText = (EditText)findViewById(R.id.sydeto__send_request_last_name_text);
		vMailText = (EditText)findViewById(R.id.sydeto__send_request_email_text);
		vPhoneText = (EditText)findViewById(R.id.sydeto__send_request_phone_text);
		// Runs after the views are bound because it writes into them.
		loadFromSettings();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Done here rather than in onCreate so the label picks up a new choice when the user comes
		// back from SendRequestSalutationActivity.
		mSalutation.setText(getSalutation());
	}
	
	public void onSendClicked(View v) {
		// check if fields are ok
		if (!checkFields()) {
			ErrorDialog.newDialog(this, R.string.abstract__sendrequest_fields_na).show();
			return;
		}
		// Email is not written back here; the email field is prefilled from the key that
		// SydetoRegisterActivity saves.
		saveSetting(getString(R.string.abstract__first_name_key), mFields[0]);
		saveSetting(getString(R.string.abstract__last_name_key), mFields[1]);
		saveSetting(getString(R.string.abstract__phone_key), mFields[3]);
		
		// An empty extra text is replaced by a default string resource, so the request always
		// carries a message.
		String text = mText.getText().toString();
		String salutation = mSalutation.getText().toString();
		
		if (text.equals(""))
			text = getString(R.string.abstract__sendrequest_additional_text);
		
		// Argument order is email, salutation, first name, last name, phone, text, then the
		// callback; the email is mFields[2], not mFields[0].
		mDataSource.sendRequest(mEstateObject, mFields[2], salutation, mFields[0], mFields[1], mFields[3], text,
			new Handler() {

				@Override
				public void handleMessage(Message msg) {
					String title = null;
					String message = null;
					
					// mProgressD is only assigned after sendRequest returns. This works because
					// the Handler is created on the UI thread, so its messages are handled only
					// after onSendClicked has finished.
					mProgressD.dismiss();
					
					// arg1 carries the ordinal of a SendRequestTask.ReturnCode, so 0 maps to the
					// first constant; the sender must use the same enum order.
					SendRequestTask.ReturnCode returnCode = SendRequestTask.ReturnCode.values()[msg.arg1];
					
					switch(returnCode) {
					case OK:
						title = "Anfrage";
						message = "Die Anfrage wurde erfolgreich gesendet.";
						SendRequestActivity.this.setResult(RESULT_OK);
						break;
					case FAILED:
						title = "Fehler";
						message = "Es ist ein Fehler aufgetreten.";
						SendRequestActivity.this.setResult(RESULT_CANCELED);
						break;
					// No result code is set here, so the caller gets whatever result was set
					// earlier, which is RESULT_CANCELED by default.
					case NO_CONNECTION:
						title = getString(R.string.abstract__con_problem_title);
						message = getString(R.string.abstract__con_problem_msg);
						break;
					}

					ErrorDialog dialog = ErrorDialog.newDialog(SendRequestActivity.this, title, message);
					
					// Pressing the positive button closes the activity whatever the outcome.
					dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							SendRequestActivity.this.finish();
						}
					});
					
					// An exception while showing the dialog is reported through HockeyAppUtil
					// instead of being thrown on.
					try {
						dialog.show();
					} catch (Exception e) {
						HockeyAppUtil.reportCaughtExceptionSilently(e);
					}
				}
				
			});

		mProgressD = new ProgressDialog(this);
		mProgressD.setTitle("Anfrage wird gesendet");
		mProgressD.setMessage("Bitte warten..");
		mProgressD.setIndeterminate(true);
		// Cancelable, so the user can close the spinner with back before the handler dismisses it.
		mProgressD.setCancelable(true);
		mProgressD.setInverseBackgroundForced(true);
		mProgressD.show();
	}
	
	public void onCancelClicked(View v) {
		finish();
	}

	public void onSalutationClicked(View v) {
		Intent intent = new Intent(this, SendRequestSalutationActivity.class);
		startActivity(intent);
	}
	
	private String getSalutation() {
		// Index into gender_array: SendRequestSalutationActivity stores 0 for the woman choice and
		// 1 for the man choice, and an integer resource gives the default.
		int selection = mPrefs.getInt(getString(R.string.abstract__salutation_key), getResources().getInteger(R.integer.abstract__salutation_default));
		String[] gender = getResources().getStringArray(R.array.gender_array);

		return gender[selection];
	}
	
	private void loadFromSettings() {
		vFirstNameText.setText(getSetting(getString(R.string.abstract__first_name_key)));
		vLastNameText.setText(getSetting(getString(R.string.abstract__last_name_key)));
		vMailText.setText(getSetting(getString(R.string.abstract__email_key)));
		vPhoneText.setText(getSetting(getString(R.string.abstract__phone_key)));
	}
	
	private void saveSetting(String key, String value) {
		SharedPreferences.Editor edit = mPrefs.edit();
		edit.putString(key, value);
		edit.commit();
	}
	
	private String getSetting(String key) {
		// Returns null when the key has never been saved.
		return mPrefs.getString(key, null);
	}
	
	private boolean checkFields() {
		boolean valid = false;
		
		// check textfields
		mFields = new String[4];
		mFields[0] = vFirstNameText.getText().toString(); // first name
		mFields[1] = vLastNameText.getText().toString(); // last name
		mFields[2] = vMailText.getText().toString(); // mail address
		mFields[3] = vPhoneText.getText().toString(); // phone number

		// check if the user entered text in textfields
		for(String field : mFields) {
			// A field that still holds the required-hint text counts as empty, just like an empty
			// string; the first such field ends the check with false.
			if (field.equals(getString(R.string.abstract__hint_required)) || field.equals("")) {
				return valid;
			}
		}
		
		// if all fields ok, go on
		valid = true;
		
		return valid;
	}
}
