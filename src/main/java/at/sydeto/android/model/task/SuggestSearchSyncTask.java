/*
 * Fetches place suggestions for a search text and packs them into a SuggestSearchResult.
 * doInForeground sends a GET with the text and lets SuggestSearchParser push each entry into a
 * SuggestSearchHandlerImpl, which fills a local list. Every entry is then wrapped as a
 * SydetoSuggestedPlace. A parse problem is reported as GENERAL_ERROR, and transport trouble or any
 * other exception as CONNECTION_PROBLEM.
 */
package at.sydeto.android.model.task;

import android.content.Context;

import at.sydeto.android.backend.SydetoHttpClientManager;
import at.sydeto.android.model.PlaceCategoryPairModel;
import at.sydeto.android.model.SuggestSearchResult;
import at.sydeto.android.model.SydetoSuggestedPlace;
import at.sydeto.android.parser.SuggestSearchParser;
import at.sydeto.android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import pepper.android.http.HttpClientRequest;
import pepper.android.http.HttpClientResponse;
import pepper.android.os.SyncTask;

public class SuggestSearchSyncTask extends SyncTask<String, Void, SuggestSearchResult> {
    private final Context mContext;

    public SuggestSearchSyncTask(Context context) {
        mContext = context;
    }

    @Override
    protected final SuggestSearchResult doInForeground(String... parameters) {
        InputStream instream = null;
        SuggestSearchResult result = new SuggestSearchResult();
        try {
            final SydetoHttpClientManager backend = SydetoHttpClientManager.instance();
            final HttpClientRequest request = new HttpClientRequest();
            request.setMethod(HttpClientRequest.Method.GET);
            request.setUrl("/api/suggest_search.php");
            // Only the first parameter is used; calling with no arguments throws here and ends in
            // CONNECTION_PROBLEM through the outer catch.
            request.addGetParam("search", parameters[0]);
            final HttpClientResponse response = backend.startHttpRequest(request);
            instream = response.getInputStream();
            List<PlaceCategoryPairModel> resultList = new ArrayList<PlaceCategoryPairModel>();
            // Only the presence of a body is checked, not the status code, so any reply that has a
            // stream is handed to the parser.
            if (instream != null) {
                try {
                    SuggestSearchHandlerImpl handler = new SuggestSearchHandlerImpl(resultList);
                    SuggestSearchParser parser = new SuggestSearchParser(instream, mContext, handler);
                    parser.parse();
                    // The result list is built only after parsing has finished, so a parse error
                    // never leaves a half-filled list in the result.
                    result.mResultList = new ArrayList<SydetoSuggestedPlace>();
                    for (PlaceCategoryPairModel place : resultList) {
                        result.mResultList.add(new SydetoSuggestedPlace(place));
                    }
                    result.mResultCode = SuggestSearchResult.ResultCode.OK;
                } catch (Exception e) {
                    Log.e(this, e);
                    result.mResultList = null;
                    result.mResultCode = SuggestSearchResult.ResultCode.GENERAL_ERROR;
                }
            } else {
                Log.w(this, "statusCode: " + response.getStatusCode() + ", instream: " + instream + ", response.isGarbage: "
                                + response.isGarbage());
                // A missing body that is not flagged as garbage leaves the result exactly as
                // SuggestSearchResult was constructed.
                if (response.isGarbage()) {
                    result.mResultList = null;
                    result.mResultCode = SuggestSearchResult.ResultCode.CONNECTION_PROBLEM;
                }
            }
            response.finish();
        } catch (Exception e) {
            Log.e(this, e);
            result.mResultList = null;
            result.mResultCode = SuggestSearchResult.ResultCode.CONNECTION_PROBLEM;
        }
        return result;
    }
}
