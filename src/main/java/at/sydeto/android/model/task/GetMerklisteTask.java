/*
 * Fetches the Merkliste in the background with a GET that carries ACTION=LIST, sent through the
 * shared SydetoHttpClientManager. A 200 reply with a body is read by Gson into the gson Sydeto
 * model and wrapped by ResponseWrapperImpl.fromApiGsonResult. The response is finished after it
 * has been read or rejected.
 */
package at.sydeto.android.model.task;

import android.os.AsyncTask;

import at.sydeto.android.backend.SydetoHttpClientManager;
import at.sydeto.android.model.ResponseWrapper;
import at.sydeto.android.model.ResponseWrapperImpl;
import at.sydeto.android.util.Log;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;

import pepper.android.http.HttpClientRequest;
import pepper.android.http.HttpClientResponse;

/**
 * Loads the logged-in user's Merkliste from the server. The reply has the shape of a search reply.
 * The result is null when the reply could not be read, and marked as a connection problem when the
 * response is garbage.
 */
public class GetMerklisteTask extends AsyncTask<Void, Void, ResponseWrapper> {

	private final static String URL = "/api/merkliste_v13.php";

	@Override
	protected ResponseWrapper doInBackground(Void... params) {
		// Null covers three cases: a bad status that is not garbage, a missing body stream, and
		// any exception thrown on the way.
		ResponseWrapper result = null;
		try {
			final HttpClientRequest request = new HttpClientRequest();
			request.setUrl(URL);
			request.addGetParam("ACTION", "LIST");
			final HttpClientResponse response = SydetoHttpClientManager.instance().startHttpRequest(request);
			final InputStream instream = response.getInputStream();
			final int statusCode = response.getStatusCode();
			// Only a 200 reply that has a body stream is parsed; every other reply goes to the
			// else branch.
			if (statusCode == HttpURLConnection.HTTP_OK && instream != null) {
				final Reader reader = new InputStreamReader(instream);
				final at.sydeto.android.model.gson.Sydeto apiJsonResponse = new Gson().fromJson(reader,
						at.sydeto.android.model.gson.Sydeto.class);
				result = ResponseWrapperImpl.fromApiGsonResult(apiJsonResponse);
				reader.close();
			} else {
				Log.w(this, "statusCode: " + statusCode + ", instream: " + instream + ", response.isGarbage: " + response.isGarbage());
				if (response.isGarbage()) {
					result = new ResponseWrapperImpl();
					result.setConnectionProblem(true);
				}
			}
			// Reached after both branches, so the response is finished whether or not it was
			// parsed.
			response.finish();
		} catch (Exception e) {
			// Exceptions are only logged, and the caller then gets the null set above.
			Log.e(this, e);
		}
		return result;
	}
}
