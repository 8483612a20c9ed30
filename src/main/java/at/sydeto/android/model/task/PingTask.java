/*
 * Sends a plain GET to the ping endpoint through the shared SydetoHttpClientManager and reports
 * only whether the status was 200; the body is never read.
 */
package at.sydeto.android.model.task;

import android.content.Context;

import at.sydeto.android.backend.SydetoHttpClientManager;
import at.sydeto.android.util.Log;

import java.net.HttpURLConnection;

import pepper.android.http.HttpClientRequest;
import pepper.android.http.HttpClientResponse;

/**
 * Pings the server on the calling thread, so that a session (cookie) exists when no login data is
 * stored. SydetoHttpClientManager sends it before requests.
 */
public class PingTask {

	private final static String URL = "/api/ping.php";


	public PingTask(Context context) {
	}

	/**
	 * Returns whether the server answered with status 200.
	 */
	public boolean syncPing() {
		boolean ok = false;
		try {
			final HttpClientRequest request = new HttpClientRequest();
			request.setUrl(URL);
			final HttpClientResponse response = SydetoHttpClientManager.instance().startHttpRequest(request);
			// Any other status, garbage or not, gives false and is logged.
			ok = response.getStatusCode() == HttpURLConnection.HTTP_OK;
			if (!ok) {
				Log.w(this, "statusCode: " + response.getStatusCode() + ", response.isGarbage: " + response.isGarbage());
			}
			// The response is finished whatever the status.
			response.finish();
		} catch (Exception e) {
			// Any exception is logged, and the method then returns false.
			Log.e(this, e);
		}
		return ok;
	}
}
