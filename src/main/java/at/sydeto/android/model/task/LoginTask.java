/*
 * Posts the email and password as form parameters to the login endpoint and feeds the JSON reply
 * through SydetoReturncodeParser into a LoginHandlerImpl. Both entry points share login(), so a
 * login on the calling thread and one in the background take the same steps. The handler is filled
 * completely during parse and is read only afterwards. Only when its return code equals 1 does
 * storeUser write its data to the private settings file, and only then is LOGIN_OK returned.
 */
package at.sydeto.android.model.task;

import android.content.Context;
import android.os.AsyncTask;

import at.sydeto.android.R;
import at.sydeto.android.backend.SydetoHttpClientManager;
import at.sydeto.android.parser.JsonFactory;
import at.sydeto.android.parser.LoginHandler;
import at.sydeto.android.parser.SydetoReturncodeParser;
import at.sydeto.android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;

import org.codehaus.jackson.JsonParser;

import pepper.android.content.SharedPreferences;
import pepper.android.http.HttpClientRequest;
import pepper.android.http.HttpClientResponse;

/**
 * Logs in with email and password; the server keeps the login in its session cookie. Runs in the
 * background (execute) or on the calling thread (syncLogin, used by SydetoHttpClientManager before
 * requests). On success the user id (wnn_uid) and the profile fields that the server sends (first and
 * last name, phone, salutation) are stored in the settings, where the request and listing screens read
 * them. The logged-in flag is left to the settings screen.
 */
public class LoginTask extends AsyncTask<Void, Void, LoginTask.ReturnCode> {

	/**
	 * Outcome of login(): LOGIN_OK only for return code 1, CONNECTION_PROBLEM only for a garbage
	 * response whose status or stream was rejected, LOGIN_FAILED otherwise.
	 */
	public enum ReturnCode {
		LOGIN_OK, LOGIN_FAILED, CONNECTION_PROBLEM
	}

	private final static String URL = "/api/login.php";

	/** Return code of a successful login. */
	private final static long LOGIN_OK_CODE = 1;

	protected final Context mContext;
	private final String mEmail;
	private final String mPassword;

	public LoginTask(Context context, String email, String password) {
		mContext = context;
		mEmail = email;
		mPassword = password;
	}

	/**
	 * Logs in on the calling thread.
	 */
	public ReturnCode syncLogin() {
		// Blocks the calling thread for the whole request and parse.
		return login();
	}

	@Override
	protected ReturnCode doInBackground(Void... params) {
		return login();
	}

	private ReturnCode login() {
		// Stays LOGIN_FAILED for a non-200 status without garbage, a missing stream or any exception.
		ReturnCode returnCode = ReturnCode.LOGIN_FAILED;
		try {
			final HttpClientRequest request = new HttpClientRequest();
			request.setMethod(HttpClientRequest.Method.POST);
			request.setUrl(URL);
			request.addPostParam("email", mEmail);
			request.addPostParam("password", mPassword);
			final HttpClientResponse response = SydetoHttpClientManager.instance().startHttpRequest(request);
			final InputStream instream = response.getInputStream();
			final int statusCode = response.getStatusCode();
			if (statusCode == HttpURLConnection.HTTP_OK && instream != null) {
				final JsonParser jacksonLexer = JsonFactory.getInstance().createJsonParser(instream);
				final LoginHandlerImpl handler = new LoginHandlerImpl();
				// The handler is a LoginHandler, so the parser also reports the profile fields
				// besides the return code and wnn_uid.
				final SydetoReturncodeParser parser = new SydetoReturncodeParser(jacksonLexer, mContext, handler);
				parser.parse();
				// Closed here because the parser leaves the JsonParser open.
				jacksonLexer.close();

				// Any other return code leaves LOGIN_FAILED and stores nothing.
				if (handler.getReturnCode() == LOGIN_OK_CODE) {
					// Stored before the result is set; if storing throws, the catch below leaves
					// LOGIN_FAILED, so LOGIN_OK always means the values were written.
					storeUser(handler);
					returnCode = ReturnCode.LOGIN_OK;
				}
			} else {
				Log.w(this, "statusCode: " + statusCode + ", instream: " + instream + ", response.isGarbage: " + response.isGarbage());
				if (response.isGarbage()) {
					// Garbage marks a broken connection rather than a rejected login, so callers
					// can tell the two apart.
					returnCode = ReturnCode.CONNECTION_PROBLEM;
				}
			}

			response.finish();
		} catch (Exception e) {
			Log.e(this, e);
		}
		return returnCode;
	}

	/**
	 * Stores the user id and the profile fields the server sent. Absent or empty fields keep what is
	 * stored; the title is kept as the index of the matching salutation.
	 */
	private void storeUser(LoginHandlerImpl handler) {
		// The settings file name and every key come from string resources.
		final SharedPreferences.Editor editor = SharedPreferences.getContextPreferences(mContext,
				mContext.getString(R.string.abstract__sett_key), Context.MODE_PRIVATE).edit();
		// The user id is written on every successful login, whatever value the handler holds for
		// it.
		editor.putLong(mContext.getString(R.string.abstract__wnnuid_key), handler.getWnnUID());
		putIfSet(editor, R.string.abstract__first_name_key, handler.mFirstName);
		putIfSet(editor, R.string.abstract__last_name_key, handler.mLastName);
		putIfSet(editor, R.string.abstract__phone_key, handler.mPhoneNumber);
		// Matching ignores case and surrounding spaces: if gender_array held "Frau" at index 1, a
		// title of " frau " would store 1. With no match the stored index is left as it was.
		if (handler.mTitle != null) {
			final String[] salutations = mContext.getResources().getStringArray(R.array.gender_array);
			// The loop does not stop at a match, so with duplicate entries the last matching index
			// wins.
			for (int i = 0; i < salutations.length; i++) {
				if (salutations[i].equalsIgnoreCase(handler.mTitle.trim())) {
					editor.putInt(mContext.getString(R.string.abstract__salutation_key), i);
				}
			}
		}
		// All changes from this method are applied together by this single commit.
		editor.commit();
	}

	private void putIfSet(SharedPreferences.Editor editor, int keyId, String value) {
		if (value != null && value.length() > 0) {
			editor.putString(mContext.getString(keyId), value);
		}
	}

	/**
	 * Collects the profile fields that the parser reports, while the return code and wnn_uid come
	 * from CommonReturncodeHandlerImpl. storeUser reads the fields directly, and a field that was
	 * never reported stays null, which storeUser treats as absent.
	 */
	private static class LoginHandlerImpl extends CommonReturncodeHandlerImpl implements LoginHandler {
		private String mFirstName;
		private String mLastName;
		private String mTitle;
		private String mPhoneNumber;

		@Override
		public void setLastName(String lastName) {
			mLastName = lastName;
		}

		@Override
		public void setFirstName(String firstName) {
			mFirstName = firstName;
		}

		@Override
		public void setTitle(String title) {
			mTitle = title;
		}

		@Override
		public void setPhoneNumber(String phoneNumber) {
			mPhoneNumber = phoneNumber;
		}
	}
}
