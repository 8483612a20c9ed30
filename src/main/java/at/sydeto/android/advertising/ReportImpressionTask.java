/*
 * Reports one impression by sending a GET to a fixed URL on a background thread. The current time
 * is appended as the ts parameter, and the response is never read. An IOException is only printed.
 */
package at.sydeto.android.advertising;

import android.os.AsyncTask;

import java.io.IOException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ReportImpressionTask extends AsyncTask {

	@Override
	protected Object doInBackground(Object... args) {
		
		try {
			// Milliseconds since the epoch make each request URL distinct.
			String timestamp = Long.toString(System.currentTimeMillis());
			
			// build URL
			String URL = "http://ad1.adfarm1.adition.com/banner?sid=3362208&kid=1715083&bid=5855278&wpt=C&ts=" + timestamp;
			
			HttpClient httpClient = new DefaultHttpClient();
	        HttpGet getRequest = new HttpGet(URL);
	        try {
	            httpClient.execute(getRequest);
	        } finally {
	            // releases the connection the unread response holds
	            httpClient.getConnectionManager().shutdown();
	        }
	        
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}

}
