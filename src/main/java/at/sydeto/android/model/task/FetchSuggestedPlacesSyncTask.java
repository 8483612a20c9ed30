/*
 * Turns the ResultCode of SuggestSearchSyncTask into HTTP status numbers, 200 for OK and 503 for
 * anything else or a null result, so callers test a single int.
 */
package at.sydeto.android.model.task;

import at.sydeto.android.model.SuggestSearchResult;
import at.sydeto.android.model.SydetoSuggestedPlace;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import pepper.android.os.SyncTask;

/**
 * Fetches the places suggested for a typed text, on the calling thread, through
 * SuggestSearchSyncTask. The first parameter is the text; a further one (the last selected place id)
 * is accepted but not sent. returnCode is HTTP_OK with the (possibly empty) list, or HTTP_UNAVAILABLE
 * with an empty list when the lookup failed.
 */
public class FetchSuggestedPlacesSyncTask extends SyncTask<String, Void, FetchSuggestedPlacesSyncTask.SydetoSuggestedPlacesApiResult> {

	public static class SydetoSuggestedPlacesApiResult {
		public int returnCode;
		/**
		 * Starts as an empty list and is replaced only by a non-null list, so result is never
		 * null.
		 */
		public List<SydetoSuggestedPlace> result = new ArrayList<SydetoSuggestedPlace>();
	}

	@Override
	protected SydetoSuggestedPlacesApiResult doInForeground(String... params) {
		final SydetoSuggestedPlacesApiResult apiResult = new SydetoSuggestedPlacesApiResult();
		// All params are passed on unchanged to SuggestSearchSyncTask; get() returns that task's
		// result, and a null result is handled below.
		final SuggestSearchResult searchResult = new SuggestSearchSyncTask(null).execute(params).get();

		if (searchResult != null && searchResult.mResultCode == SuggestSearchResult.ResultCode.OK) {
			apiResult.returnCode = HttpURLConnection.HTTP_OK;
			if (searchResult.mResultList != null) {
				apiResult.result = searchResult.mResultList;
			}
		} else {
			apiResult.returnCode = HttpURLConnection.HTTP_UNAVAILABLE;
		}
		return apiResult;
	}
}
