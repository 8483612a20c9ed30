package at.sydeto.android.model;

import android.content.Context;
import android.location.Location;

import at.sydeto.android.SydetoLocationManager;
import at.sydeto.android.estatesearch.model.SydetoEstateDataList;
import at.sydeto.android.model.task.SucheAsyncTask;
import at.sydeto.android.util.Log;

import pepper.android.content.SharedPreferences;
import pepper.android.location.EmptyLocationListener;

/**
 * Runs result-count searches and keeps at most one search task alive, cancelling the previous one.
 */
public class SydetoEngine {

    public interface SydetoEngineCallback<T> {
        void onDataDelivered(T data);
    }

    private boolean mWaitingForLocationFix = false;

    /** Counts the count requests, so a late location fix can tell that a newer request was made. */
    private int mRequestNumber = 0;

    private Context mContext;

    private SucheAsyncTask mSucheAsyncTask = null;

    public SydetoEngine(Context ctx) {
        // Keeps only the application context, so the engine holds no shorter-lived activity
        // context.
        mContext = ctx.getApplicationContext();
    }

    /**
     * Delivers the number of matching estates, or null when no count is available. With a mock
     * location filter, the search waits until a location fix arrives or the provider is disabled.
     */
    public void requestResultCount(final SydetoEngineCallback<Long> callback, final Query query,
            boolean buy_not_rent,
            boolean is_near_search) {

        final SucheAsyncTask.SucheParam param = prepareSucheParam(query, buy_not_rent,
                is_near_search);
        final int request = ++mRequestNumber;

        Query.LocationFilter filter = query.getLocationFilter();

        if (filter == null) {
            runSucheAsyncTask(param, query, callback);
            return;
        }

        // a real location filter is used as it is, without asking for the current location
        if (!(filter instanceof Query.MockLocationFilter)) {
            Log.d(this, "match only estates around already specified location");
            runSucheAsyncTask(param, query, callback);
            return;
        }

        // mock location filter: wait for a location fix and search around it,
        // or drop the location filter if the provider is disabled
        mWaitingForLocationFix = true;
        // param is prepared before the fix arrives. This works because the query string is only
        // built in runSucheAsyncTask, after the filter has been changed.
        SydetoLocationManager.instance().requestSingleUpdate(
                new EmptyLocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        if (request != mRequestNumber) {
                            return; // a newer request has run or waits for its own fix
                        }
                        query.setLocationFilter(
                                        new Query.LocationFilter(location.getLatitude(),
                                                location
                                                .getLongitude()));
                        mWaitingForLocationFix = false;
                        runSucheAsyncTask(param, query, callback);
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                        if (request != mRequestNumber) {
                            return;
                        }
                        query.unsetAllLocationFilter();
                        mWaitingForLocationFix = false;
                        runSucheAsyncTask(param, query, callback);

                    }
                }
                );
    }

    private SucheAsyncTask.SucheParam prepareSucheParam(Query query, boolean buyNotRent,
            boolean is_near_search) {

        SucheAsyncTask.SucheParam param = new SucheAsyncTask.SucheParam();

        // a set date filter is replaced by the last refresh time of the estate list
        if (query.getDateFilter() != null) {
            // Defaults to 0 when no refresh time was ever stored.
            long last_updated = SharedPreferences.getContextPreferences(mContext,
                    SydetoEstateDataList.class.toString(), Context.MODE_PRIVATE)
                    .getLong("last_refresh_time", 0);

            // the date filter is the last update time, but at most the actual system time
            // minus 24 hours, whichever is older

            long at_most = System.currentTimeMillis() - (24 * 60 * 60 * 1000L); // minus 24 h

            // Keeps the older of the two times. A refresh one hour ago becomes 24 hours ago; a
            // refresh three days ago, or 0, stays unchanged.
            if (at_most < last_updated) {
                last_updated = at_most;
            }

            // update date filter of current query by new actual value
            query.setDateFilter(last_updated);
        }

        param.buy_not_rent = buyNotRent;
        param.is_near_search = is_near_search;
        // A count search always starts at the first result.
        param.offset = 0;

        return param;
    }

    private void runSucheAsyncTask(SucheAsyncTask.SucheParam param, final Query query,
            final SydetoEngineCallback<Long> callback) {
        // Built here rather than in prepareSucheParam, so location filter changes made after a fix
        // are included.
        param.query_string = query.buildQueryString(mContext);

        // Cancelling the old task keeps a stale response from reaching the callback, because
        // onPostExecute ignores cancelled tasks.
        if (mSucheAsyncTask != null) {
            mSucheAsyncTask.cancel(true);
        }

        mSucheAsyncTask = new SucheAsyncTask(mContext, param, true, callback) {

            @Override
            protected void onPostExecute(ResponseWrapper response) {
                if (!this.isCancelled() && this.mResultCountCallback != null) {
                    Long data = null;

                    if (response != null && !response.isConnectionProblem()
                            && response.getResponseData() != null) {
                        data = response.getResponseData().getCount();
                    }

                    // Null tells the caller that a connection problem occurred or no count was
                    // returned.
                    this.mResultCountCallback.onDataDelivered(data);
                }

                Log.v(this, "GetTreffer AsyncTask has finished execution"); //$NON-NLS-1$
            }
        };

        mSucheAsyncTask.execute();
    }
}
