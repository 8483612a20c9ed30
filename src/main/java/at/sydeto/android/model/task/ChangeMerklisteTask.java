/*
 * Adds an object to or removes it from the Merkliste on the server, off the UI thread. The
 * constructor stores the action and object id. doInBackground sends one request with ACTION and
 * OID query parameters, parses the JSON reply through a CommonReturncodeHandlerImpl, and maps the
 * reported code to a ReturnCode. A reply flagged as garbage becomes NO_CONNECTION; every other
 * failure stays FAILED.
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

public class ChangeMerklisteTask extends AsyncTask<Void, Void, ChangeMerklisteTask.ReturnCode> {

	public enum ReturnCode {
		OK, FAILED, NO_CONNECTION;

		/**
		 * Only a server code of exactly 0 counts as success. The handler's default of -1, left
		 * when the reply carries no code, maps to FAILED.
		 */
		public static ReturnCode fromSydetoCode(long code) {
			return code == 0 ? ReturnCode.OK : ReturnCode.FAILED;
		}
	};

	public enum Action {
		/**
		 * Each constant carries the value sent as the ACTION parameter, so DELETE goes out as
		 * "DEL", not as its enum name.
		 */
		ADD("ADD"), DELETE("DEL");

		private Action(String urlString) {
			this.urlString = urlString;
		}

		public final String urlString;
	}

	private final static String URL = "/api/merkliste_v13.php";

	private final Action mAction;
	private final Context mContext;
	private final long mObjid;
	

	public ChangeMerklisteTask(Context context, Action action, long objid) {
		mContext = context;
		mAction = action;
		mObjid = objid;
	}

	@Override
	protected ReturnCode doInBackground(Void... params) {
		// Starts as FAILED, so an exception and a non-200 reply that is not garbage both end in
		// FAILED.
		ReturnCode returnCode = ReturnCode.FAILED;
		HttpClientResponse response = null;
		try {
			final HttpClientRequest request = new HttpClientRequest();
			request.setUrl(URL);
			request.addGetParam("ACTION", mAction.urlString);
			request.addGetParam("OID", mObjid);
			response = SydetoHttpClientManager.instance().startHttpRequest(request);
			final InputStream instream = response.getInputStream();
			final int statusCode = response.getStatusCode();
			if (statusCode == HttpURLConnection.HTTP_OK && instream != null) {
				final JsonParser jacksonLexer = JsonFactory.getInstance().createJsonParser(instream);
				final CommonReturncodeHandlerImpl handler = new CommonReturncodeHandlerImpl();
				final SydetoReturncodeParser parser = new SydetoReturncodeParser(jacksonLexer, mContext, handler);
				parser.parse();

				// The code is read only after parse() has returned, because the parser reports it
				// into the handler as a side effect.
				returnCode = ReturnCode.fromSydetoCode(handler.getReturnCode());
				jacksonLexer.close();
			} else {
				Log.w(this, "statusCode: " + statusCode + ", instream: " + instream + ", response.isGarbage: " + response.isGarbage());
				// Only a garbage response is treated as a lost connection; a readable non-200
				// status stays FAILED.
				if (response.isGarbage()) {
					returnCode = ReturnCode.NO_CONNECTION;
				}
			}

			response.finish();
		} catch (Exception e) {
			Log.e(this, e);
		} finally {
			// a failed read or parse still frees the connection and its permit
			if (response != null) {
				try {
					response.finish();
				} catch (Exception e) {
					Log.w(this, e);
				}
			}
		}
		return returnCode;
	}
}
