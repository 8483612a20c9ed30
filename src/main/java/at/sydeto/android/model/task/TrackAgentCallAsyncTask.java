/*
 * Reports to the backend that an estate's agent was called by requesting the track_call path with
 * the estate id on a background thread, and ignores the reply.
 */
package at.sydeto.android.model.task;

import android.os.AsyncTask;

import at.sydeto.android.backend.SydetoHttpClientManager;
import at.sydeto.android.util.Log;

import java.io.IOException;

import pepper.android.http.HttpClientRequest;
import pepper.android.http.HttpClientResponse;

public class TrackAgentCallAsyncTask extends AsyncTask<String, Void, Void> {

    private static final String mCallUrl = "/api/track_call.php?OID=";

    /**
     * The id is appended as text, so 42 becomes OID=42 and a null id is sent as OID=null.
     */
    public static void trackAgentCall(Long estateId) {
        String objId = String.valueOf(estateId);
        new TrackAgentCallAsyncTask().execute(objId);
    }

    @Override
    protected Void doInBackground(String... objIds) {
        String oid = objIds[0];

        HttpClientRequest request = new HttpClientRequest();
        request.setUrl(mCallUrl + oid);

        HttpClientResponse response = SydetoHttpClientManager.instance().startHttpRequest(request);
        try {
            // The body is never read; finish() is the only call made on the response.
            response.finish();
        } catch (IOException e) {
            Log.e(this, e);
        }

        return null;
    }

}
