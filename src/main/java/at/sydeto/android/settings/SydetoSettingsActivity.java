/*
 * Shows either a login form or a logged-in panel, keeping the credentials and a logged-in flag in
 * private shared preferences stored under the settings key. onCreate first resets to the
 * logged-out state, which fills the fields from the stored values, and then tries to log in with
 * them. login starts SydetoLoginTask in the background and shows a progress dialog. The task's
 * onPostExecute closes that dialog and, on success, calls switchToLoggedIn. The mLoggedIn flag
 * decides whether the login button logs in or out and whether onStop saves the typed fields.
 */
package at.sydeto.android.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.sydeto.android.R;
import at.sydeto.android.favorites.model.SydetoFavoritesDataList;
import at.sydeto.android.mainscreen.SydetoChangelogActivity;
import at.sydeto.android.model.task.LoginTask;
import at.sydeto.android.util.Log;

import pepper.android.content.SharedPreferences;
import pepper.android.widget.ErrorDialog;

public class SydetoSettingsActivity extends Activity {
	private EditText mEmailEdit;
	private TextView mLoginBtnTxt;
	private EditText mPasswordEdit;
	private String mEmail;
	private String mPassword;
	private RelativeLayout mEmailLayout;
	private RelativeLayout mPasswordLayout;
	private TextView mLoginInfoTxt;
	private LinearLayout mLogedInLayout;
	/**
	 * Set only by switchToLoggedIn and switchToLoggedOut, so it always matches the layout
	 * currently shown.
	 */
	private boolean mLoggedIn = false;
	/**
	 * Created in login and dismissed by SydetoLoginTask.onPostExecute when the task finishes.
	 */
	private ProgressDialog mProgressD;
	private View vForgotPassword;
	private View vRegister;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sydeto__settingsactivity);
        mEmailEdit = (EditText) findViewById(R.id.sydeto__settings_email_text);
        mPasswordEdit = (EditText) findViewById(R.id.sydeto__settings_password_text);
        mLoginBtnTxt = (TextView) findViewById(R.id.sydeto__settings_login_text);
        mLoginInfoTxt = (TextView) findViewById(R.id.sydeto__settings_logininfo_text);
        mEmailLayout = (RelativeLayout) findViewById(R.id.sydeto__settings_email_layout);
        mPasswordLayout = (RelativeLayout) findViewById(R.id.sydeto__settings_password_layout);
        mLogedInLayout = (LinearLayout) findViewById(R.id.sydeto__settings_logininfo_layout);
        vForgotPassword = findViewById(R.id.sydeto__settings_forgot_password_layout);
        vRegister = findViewById(R.id.sydeto__settings_register_layout);
        
        // read current version
        try {
			final String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.v(this, e);
		}
        
		// This must run before login, because it fills the edit fields from the stored preferences
		// that login then reads; on a first start both values are empty, so login starts no task.
		switchToLoggedOut();
		login(); // auto login
	}

    @Override
	protected void onStop() {
		super.onStop();
		
		// While logged in, switchToLoggedIn has already stored the credentials, so only text typed
		// into the logged-out form is kept here and restored by the next switchToLoggedOut.
		if (!mLoggedIn) {
			saveStringPreference(getString(R.string.abstract__email_key), mEmailEdit.getText().toString());
			saveStringPreference(getString(R.string.abstract__password_key), mPasswordEdit.getText().toString());
		}
    }
    
    public void onForgotPasswordClicked(View v) {
    	Intent intent = new Intent(this, SydetoRequestPasswordActivity.class);
		startActivity(intent);
    }
    
    public void onRegisterClicked(View v) {
    	Intent intent = new Intent(this, SydetoRegisterActivity.class);
		startActivity(intent);
    }
    
    public void onImprintClicked(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.sydeto__url_imprint)));
        startActivity(intent);
    }
    
    public void onAGBClicked(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.sydeto__url_agb)));
        startActivity(intent);
    }
    
    public void onLoginClicked(View v) {
    	
    	// The same button serves both actions, and its label is set to match mLoggedIn by the two
    	// switch methods.
    	if (!mLoggedIn) { // login
			login();
    	}
    	else { // logout
    		logout();
    	}
    }
    
    public void onVersionClicked(View v) {
    	Intent intent = new Intent(this, SydetoChangelogActivity.class);
		startActivity(intent);
    }
    
	/**
	 * Only the screen and the stored flag are reset; the saved email and password stay, so
	 * switchToLoggedOut puts them back into the form.
	 */
	private void logout() {
		switchToLoggedOut();
	}

	/**
	 * The field values are kept in mEmail and mPassword because switchToLoggedIn later shows
	 * mEmail. A task starts when at least one field is non-empty; if both are empty, neither a
	 * task nor a dialog appears.
	 */
	private void login() {
		mEmail = mEmailEdit.getText().toString();
		mPassword = mPasswordEdit.getText().toString();
		if (!mEmail.equals("") || !mPassword.equals("")) {
			new SydetoLoginTask(this,
					mEmail, mPassword).execute();
			mProgressD = new ProgressDialog(this);
			mProgressD.setTitle("Anmelden");
			mProgressD.setMessage("Bitte warten..");
			mProgressD.setIndeterminate(true);
			mProgressD.setCancelable(true);
			mProgressD.setInverseBackgroundForced(true);
			mProgressD.show();
		}
	}
	
	/**
	 * Returns an empty string when the key has never been stored, so the form starts with blank
	 * fields.
	 */
	private String getPreference(String key) {
		return SharedPreferences.getContextPreferences(this, getString(R.string.abstract__sett_key),
				Context.MODE_PRIVATE).getString(key, "");
	}
	
	/**
	 * commit writes the value before returning, so it is already stored when the next screen or
	 * process reads it.
	 */
	private void saveStringPreference(String key, String value) {
		SharedPreferences settings = SharedPreferences.getContextPreferences(this,
				getString(R.string.abstract__sett_key), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	private void saveBoolPreference(String key, boolean value) {
		SharedPreferences settings = SharedPreferences.getContextPreferences(this,
				getString(R.string.abstract__sett_key), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * Called from the login task on LOGIN_OK. It hides the form, shows the email that was used,
	 * stores the credentials and sets the logged-in flag to true.
	 */
	public void switchToLoggedIn() {
		mLogedInLayout.setVisibility(View.VISIBLE);
		mEmailLayout.setVisibility(View.GONE);
		mPasswordLayout.setVisibility(View.GONE);
		mLoginInfoTxt.setText("Sie sind angemeldet unter:\n"
				+ mEmail);
		mLoginBtnTxt.setText("Abmelden");
		
		// The keyboard is closed for both hidden fields' windows so that it does not stay open
		// over the logged-in panel.
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEmailLayout.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(mPasswordLayout.getWindowToken(), 0);
		
		vForgotPassword.setVisibility(View.GONE);
		vRegister.setVisibility(View.GONE);
		
		saveStringPreference(getString(R.string.abstract__email_key), mEmailEdit.getText().toString());
		saveStringPreference(getString(R.string.abstract__password_key), mPasswordEdit.getText().toString());
		saveBoolPreference(getString(R.string.abstract__logged_in_key), true);
		
		mLoggedIn  = true;
	}

	/**
	 * The stored credentials are reloaded into the fields and the stored flag is set to false, so
	 * a later start does not see a stale logged-in state.
	 */
	public void switchToLoggedOut() {
		mLogedInLayout.setVisibility(View.GONE);
		mEmailLayout.setVisibility(View.VISIBLE);
		mPasswordLayout.setVisibility(View.VISIBLE);
		mEmailEdit.setText(getPreference(getString(R.string.abstract__email_key)));
		mPasswordEdit.setText(getPreference(getString(R.string.abstract__password_key)));
		mLoginBtnTxt.setText("Anmelden");
		
		vForgotPassword.setVisibility(View.VISIBLE);
		vRegister.setVisibility(View.VISIBLE);
		
		saveBoolPreference(getString(R.string.abstract__logged_in_key), false);
		mLoggedIn = false;
	}

	/**
	 * Being an inner class, it can reach the activity's dialog and switch methods when the result
	 * arrives.
	 */
	private class SydetoLoginTask extends LoginTask {

		public SydetoLoginTask(Context context, String email, String password) {
			super(context, email, password);
		}

		@Override
		protected void onPostExecute(LoginTask.ReturnCode returncode) {
			// The progress dialog is closed before any result dialog is shown, so the result is
			// not hidden behind it.
			mProgressD.dismiss();

			// A code not listed here only closes the progress dialog and leaves the form
			// unchanged.
			switch (returncode) {
			case LOGIN_OK:
				switchToLoggedIn();
				ErrorDialog.newDialog(
						SydetoSettingsActivity.this,
						R.string.abstract__settings_succ_login_title,
						R.string.abstract__settings_succ_login_msg).show();
				// After a successful login, the favorites list is asked to load its data.
				SydetoFavoritesDataList.instance().ensureDataLoaded();

				break;
			case CONNECTION_PROBLEM:
				ErrorDialog.newDialog(SydetoSettingsActivity.this,
						R.string.abstract__con_problem_title,
						R.string.abstract__con_problem_msg).show();
				break;
			case LOGIN_FAILED:
				ErrorDialog.newDialog(SydetoSettingsActivity.this, "Login fehlgeschlagen.",
						"Der Login ist fehlgeschlagen. Versuchen sie es mit anderen Daten erneut.").show();
				break;
			}
		}
	}
}
