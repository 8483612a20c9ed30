/*
 * Posts only the object id to the delete endpoint in the background. The server code is read
 * through SydetoReturncodeParser into a CommonReturncodeHandlerImpl, as in the other tasks.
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
 * Deletes one of the user's own listings (offer or search) on the server. The result is FAILED unless
 * the server answers with code 0, and NO_CONNECTION only when the response is marked as garbage.
 */
public class DeleteObjectTask extends AsyncTask<Void, Void, DeleteObjectTask.ReturnCode> {

	public enum ReturnCode {
		OK, FAILED, NO_CONNECTION
	}

	private final static String URL = "/api/delete_object.php";

	private final Context mContext;
	private final long mObjid;

	public DeleteObjectTask(Context context, long objid) {
		mContext = context;
		mObjid = objid;
	}

	@Override
	protected ReturnCode doInBackground(Void... params) {
		// Defaults to FAILED, unlike DeActivateBieteInseratAsyncTask, which defaults to null, so
		// this task never returns null: exceptions and non-garbage error replies both end as
		// FAILED.
		ReturnCode returnCode = ReturnCode.FAILED;
		try {
			final HttpClientRequest request = new HttpClientRequest();
			request.setMethod(HttpClientRequest.Method.POST);
			request.setUrl(URL);
			request.addPostParam("id", String.valueOf(mObjid));
			final HttpClientResponse response = SydetoHttpClientManager.instance().startHttpRequest(request);
			final InputStream instream = response.getInputStream();
			final int statusCode = response.getStatusCode();
			if (statusCode == HttpURLConnection.HTTP_OK && instream != null) {
				final JsonParser jacksonLexer = JsonFactory.getInstance().createJsonParser(instream);
				final CommonReturncodeHandlerImpl handler = new CommonReturncodeHandlerImpl();
				final SydetoReturncodeParser parser = new SydetoReturncodeParser(jacksonLexer, mContext, handler);
				parser.parse();
				jacksonLexer.close();

				// Example: a code of -1 or -2 becomes FAILED, so the server's reason is not passed
				// on to the caller.
				if (handler.getReturnCode() == 0) {
					returnCode = ReturnCode.OK;
				}
			} else {
				Log.w(this, "statusCode: " + statusCode + ", instream: " + instream + ", response.isGarbage: " + response.isGarbage());
				// Checked after logging, so a garbage response overrides the FAILED default, while
				// a plain 404 or 500 stays FAILED.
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
