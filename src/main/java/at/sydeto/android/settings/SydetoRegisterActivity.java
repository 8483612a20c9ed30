/*
 * Registration form that collects an email, a password entered twice, and toggles for the terms
 * and the newsletter, then validates them and starts a RegisterTask. Its subclass
 * SydetoRegisterTask handles the result: it dismisses the progress dialog opened by
 * onRegisterClicked and shows the outcome. On success it saves email and password in the shared
 * settings file and closes the screen once that dialog is dismissed.
 */
package at.sydeto.android.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import at.sydeto.android.R;
import at.sydeto.android.model.task.RegisterTask;

import pepper.android.content.SharedPreferences;
import pepper.android.widget.ErrorDialog;
import pepper.android.widget.SlidingToggleButton;

public class SydetoRegisterActivity extends Activity {

	SlidingToggleButton mAGBToggleBtn;
	SlidingToggleButton mNewsToggleBtn;

	EditText mEmail;
	EditText mPwd1;
	EditText mPwd2;
    private SharedPreferences mPrefs;

	private ProgressDialog mProgressD;

	/**
	 * Set only after validation passes, so onPostExecute saves exactly what was sent.
	 */
	private String mEmailStr;
	private String mPasswordStr;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.sydeto__registeractivity);
		
		mAGBToggleBtn = (SlidingToggleButton)findViewById(R.id.sydeto__register_agb_btn);
		mNewsToggleBtn = (SlidingToggleButton)findViewById(R.id.sydeto__register_newsletter_btn);
		mEmail = (EditText)findViewById(R.id.sydeto__register_email_text);
		mPwd1 = (EditText)findViewById(R.id.sydeto__register_password_text);
		mPwd2 = (EditText)findViewById(R.id.sydeto__register_password_repeat_text);
		mPrefs = SharedPreferences.getContextPreferences(this, getString(R.string.abstract__sett_key), Context.MODE_PRIVATE);
	}
	
	public void onAGBClicked(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.sydeto__url_agb)));
		startActivity(intent);
	}
	
	public void onRegisterClicked(View v) {
		boolean agbActivated = mAGBToggleBtn.isChecked();
		boolean newsletterActivated = mNewsToggleBtn.isChecked();
		boolean pwdeq = false;
		boolean pwdset = false;
		boolean emailset = false;
		
		String pwd1 = mPwd1.getText().toString();
		String pwd2 = mPwd2.getText().toString();
		String email = mEmail.getText().toString();
		
		if (pwd1.equals(pwd2)) {
			pwdeq = true;
		}
		if (!pwd1.equals("") && !pwd2.equals("")) {
			pwdset = true;
		}
		if (!email.equals("")) {
			emailset = true;
		}
		
		// Checks run in this order and only the first failure is shown: email set, passwords set,
		// passwords equal, terms accepted. Two empty passwords are equal, so they get the
		// no-password dialog rather than passing.
		if (!emailset) {
			ErrorDialog.newDialog(SydetoRegisterActivity.this, R.string.sydeto__settings_register_email_dialog_title, getString(R.string.sydeto__settings_register_email_dialog_text)).show();
		}
		else if (!pwdset) {
			ErrorDialog.newDialog(SydetoRegisterActivity.this, R.string.sydeto__settings_register_nopwd_dialog_title, getString(R.string.sydeto__settings_register_nopwd_dialog_text)).show();
		}
		else if (!pwdeq) {
			ErrorDialog.newDialog(SydetoRegisterActivity.this, R.string.sydeto__settings_register_pwdne_dialog_title, getString(R.string.sydeto__settings_register_pwdne_dialog_text)).show();
		}
		else if (!agbActivated) {
			ErrorDialog.newDialog(SydetoRegisterActivity.this, R.string.sydeto__settings_register_agb_dialog_title, getString(R.string.sydeto__settings_register_agb_dialog_text)).show();
		}
		else {
			// all ok, register
			this.mEmailStr = email;
			this.mPasswordStr = pwd1;
			
			// The newsletter toggle is only passed on; unlike the terms toggle, it does not block
			// registration.
			new SydetoRegisterTask(this, email, pwd1, newsletterActivated).execute();
			
			// Not cancelable, so the form stays blocked until onPostExecute dismisses the dialog.
			mProgressD = ProgressDialog.show(this, "Sende Registrierung.", "Bitte warten...", true, false);		
		}
	}
	
	private class SydetoRegisterTask extends RegisterTask
	{
		public SydetoRegisterTask(Context context, String email, String pwd,
				boolean newsletterActivated)
		{
			super(context, email, pwd, newsletterActivated);
		}

		@Override
		protected void onPostExecute(ReturnCode returncode)
		{
			String title;
			String msg;
			boolean error;

			// Only OK saves credentials; USER_EXISTS and NO_CONNECTION get their own texts, and
			// every other code gets a generic error.
			if (returncode == RegisterTask.ReturnCode.OK) {
				title = "Registrierung.";
				msg = "Die Registrierung war erfolgreich.";
				error = false;

				this.saveUserdata(mEmailStr, mPasswordStr);
			}
			else if(returncode == RegisterTask.ReturnCode.USER_EXISTS) {
				title = "Fehler";
				msg = "Der Benutzer existiert bereits.";
				error = true;
			}
			else if(returncode == RegisterTask.ReturnCode.NO_CONNECTION) {
				title = mContext.getString(R.string.abstract__con_problem_title);
				msg = mContext.getString(R.string.abstract__con_problem_msg);
				error = true;
			}
			else {
				title = "Fehler";
				msg = "Ein Fehler bei der Registrierung ist aufgetreten.";
				error = true;
			}
			
			mProgressD.dismiss();
			
			ErrorDialog dialog = ErrorDialog.newDialog(SydetoRegisterActivity.this, title, msg);
			
			// Copied into a final local so the anonymous listener can read it; only success closes
			// the screen, while errors leave the form open for another try.
			final boolean hasError = error;
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface arg0) {
					if (!hasError) {
						SydetoRegisterActivity.this.finish();
					}
				}
			});
			
			dialog.show();
		}

		/**
		 * The email key is also read by SydetoRequestPasswordActivity to prefill its field.
		 */
		private void saveUserdata(String email, String password) {
			SharedPreferences.Editor edit = mPrefs.edit();
			// SendRequestActivity also prefills its email field from this key.
			edit.putString(getString(R.string.abstract__email_key), email);
			edit.putString(getString(R.string.abstract__password_key), password);
			edit.commit();
		}
	}
}
