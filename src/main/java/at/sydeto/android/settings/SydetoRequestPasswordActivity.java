/*
 * Asks the server to mail the user's password. The email field is prefilled from the email key in
 * the shared settings file, and the send button starts a SendPasswordTask whose subclass shows the
 * outcome and closes the screen only on success.
 */
package at.sydeto.android.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import at.sydeto.android.R;
import at.sydeto.android.model.task.SendPasswordTask;

import pepper.android.content.SharedPreferences;
import pepper.android.widget.ErrorDialog;

public class SydetoRequestPasswordActivity extends Activity {

	private EditText mEmailTV;
	private ProgressDialog mProgressD;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.sydeto__requestpasswordactivity);
		
		mEmailTV = (EditText)findViewById(R.id.sydeto__request_password_email_text);
		
        SharedPreferences prefs = SharedPreferences.getContextPreferences(this, getString(R.string.abstract__sett_key), Context.MODE_PRIVATE);
        // Falls back to an empty field when no email has been saved yet, for example before
        // registration.
        String email = prefs.getString(getString(R.string.abstract__email_key), "");
        
        mEmailTV.setText(email);
	}
	
	public void onSendPasswordClicked(View v) {
		// Sent as typed with no empty check, so the reply code decides the outcome.
		String mail = mEmailTV.getText().toString();
		
		new SydetoSendPasswordTask(this, mail).execute();
		
		// Not cancelable, so the screen stays blocked until onPostExecute dismisses the dialog.
		mProgressD = ProgressDialog.show(this, "Sende Passwort.", "Bitte warten...", true, false);		
	}
	
	private class SydetoSendPasswordTask extends SendPasswordTask
	{
		public SydetoSendPasswordTask(Context context, String mail)
		{
			super(context, mail);
		}

		@Override
		protected void onPostExecute(ReturnCode returncode)
		{
			String title;
			String msg;
			boolean error;

			// Only EMAIL_UNKNOWN and NO_CONNECTION count as errors; any other code falls to
			// default and shows the success text.
			switch (returncode) {
			case EMAIL_UNKNOWN:
				title = "Fehler";
				msg = "Die E-Mail Adresse ist unbekannt.";
				error = true;
				break;
			case NO_CONNECTION:
				title = mContext.getString(R.string.abstract__con_problem_title);
				msg = mContext.getString(R.string.abstract__con_problem_msg);
				error = true;
				break;
			default:
				title = "Passwort zusenden.";
				msg = "Ihr Passwort wurde an Ihre E-Mail gesendet.";
				error = false;
			}
			
			mProgressD.dismiss();
			
			ErrorDialog dialog = ErrorDialog.newDialog(SydetoRequestPasswordActivity.this, title, msg);
			
			// Copied into a final local for the listener; the screen closes only after a success
			// dialog is dismissed, so after an error the user can correct the address.
			final boolean hasError = error;
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface arg0) {
					if (!hasError) {
						SydetoRequestPasswordActivity.this.finish();
					}
				}
			});
			
			dialog.show();
		}
	}
}
