/*
 * In the background, posts the user's email, password, the listing id and a 1/0 flag to the
 * deactivate endpoint. The JSON reply goes through the Jackson-based SydetoReturncodeParser into a
 * CommonReturncodeHandlerImpl. That handler's code is then mapped by ReturnCode.fromSydetoCode.
 * The result reaches onPostExecute or get(), where null must be handled.
 */
package at.sydeto.android.model.task;

import android.content.Context;
import android.os.AsyncTask;

import at.sydeto.android.backend.SydetoHttpClientManager;
import at.sydeto.android.parser.JsonFactory;
import at.sydeto.android.parser.SydetoReturncodeParser;
import at.sydeto.android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;

import org.codehaus.jackson.JsonParser;

import pepper.android.http.HttpClientRequest;
import pepper.android.http.HttpClientResponse;

/**
 * Activates or deactivates one of the user's offer listings. Code 0 gives OK, -1 NOT_FOUND and -2
 * NOT_ALLOWED; a garbage response gives NO_CONNECTION. Any other outcome gives null.
 */
public class DeActivateBieteInseratAsyncTask extends AsyncTask<Void, Void, DeActivateBieteInseratAsyncTask.ReturnCode> {

	public enum ReturnCode {
		OK, NOT_FOUND, NOT_ALLOWED, NO_CONNECTION;

		/**
		 * Codes other than 0, -1 and -2 give null, not a fourth value: 1 gives null, and -2 gives
		 * NOT_ALLOWED.
		 */
		public static ReturnCode fromSydetoCode(long code) {
			if (code == 0) {
				return OK;
			} else if (code == -1) {
				return NOT_FOUND;
			} else if (code == -2) {
				return NOT_ALLOWED;
			}
			return null;
		}
	}

	private final static String URL = "/api/deactivate.php";

	private final Context mContext;
	private final String mEmail;
	private final String mPassword;
	private final long mObjid;
	private final boolean mActivate;

	public DeActivateBieteInseratAsyncTask(Context context, String email, String password, long objid, boolean activate) {
		mContext = context;
		mEmail = email;
		mPassword = password;
		mObjid = objid;
		mActivate = activate;
	}

	@Override
	protected ReturnCode doInBackground(Void... params) {
		// Starting at null means three outcomes all return null: an exception, a non-200 reply
		// that is not garbage, and an unknown server code.
		ReturnCode returnCode = null;
		try {
			final HttpClientRequest request = new HttpClientRequest();
			request.setMethod(HttpClientRequest.Method.POST);
			request.setUrl(URL);
			request.addPostParam("email", mEmail);
			request.addPostParam("password", mPassword);
			request.addPostParam("id", String.valueOf(mObjid));
			// true sends "1" and false sends "0", so one task covers both directions.
			request.addPostParam("activate", mActivate ? "1" : "0");
			final HttpClientResponse response = SydetoHttpClientManager.instance().startHttpRequest(request);
			final InputStream instream = response.getInputStream();
			final int statusCode = response.getStatusCode();
			if (statusCode == HttpURLConnection.HTTP_OK && instream != null) {
				final JsonParser jacksonLexer = JsonFactory.getInstance().createJsonParser(instream);
				final CommonReturncodeHandlerImpl handler = new CommonReturncodeHandlerImpl();
				final SydetoReturncodeParser parser = new SydetoReturncodeParser(jacksonLexer, mContext, handler);
				parser.parse();
				// The handler keeps the code it received during parse(), so closing the parser
				// first loses nothing.
				jacksonLexer.close();

				returnCode = ReturnCode.fromSydetoCode(handler.getReturnCode());
			} else {
				Log.w(this, "statusCode: " + statusCode + ", instream: " + instream + ", response.isGarbage: " + response.isGarbage());
				// A 200 without a stream, or any other status, becomes NO_CONNECTION only when the
				// response is marked as garbage; otherwise it stays null.
				if (response.isGarbage()) {
					returnCode = ReturnCode.NO_CONNECTION;
				}
			}
			response.finish();
		} catch (Exception e) {
			Log.e(this, e);
		}
		return returnCode;
	}
}
