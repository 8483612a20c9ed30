/*
 * Runs an estate search against the backend, fetching either a page of results or, in count mode,
 * only the number of hits. The constructor does all the request building: it turns a SucheParam
 * into an ordered list of query parameters, adds the stored device id and copies the list into the
 * HttpClientRequest. doInBackground sends that request, deserializes a 200 reply with Gson into
 * the API model and wraps it with ResponseWrapperImpl.fromApiGsonResult. Cancellation is checked
 * before the request, after the reply arrives and after parsing, and a cancelled task returns
 * null.
 */
package at.sydeto.android.model.task;

import android.content.Context;
import android.os.AsyncTask;

import at.sydeto.android.R;
import at.sydeto.android.backend.SydetoHttpClientManager;
import at.sydeto.android.model.EstateDataModel;
import at.sydeto.android.model.ResponseWrapper;
import at.sydeto.android.model.ResponseWrapperImpl;
import at.sydeto.android.model.SydetoEngine;
import at.sydeto.android.util.Log;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import pepper.android.content.SharedPreferences;
import pepper.android.http.HttpClientRequest;
import pepper.android.http.HttpClientResponse;
import pepper.hockeyapp.HockeyAppUtil;

public class SucheAsyncTask extends AsyncTask<Void, Void, ResponseWrapper> {
    /**
     * Plain holder of search inputs, read once by the constructor; changing it afterwards does not
     * reach a task that is already built.
     */
    public static class SucheParam {
        public String query_string = null;
        public int num_rows = 0;
        public int offset = 0;
        public SortCriteria sort_criteria = null;
        public SortDirection sort_direction = null;
        public EstateDataModel.ObjectType object_type = null;
        public boolean buy_not_rent = false;
        public String notification_id = null;
        /**
         * Interval sent alongside the push token; it takes effect only when notification_id is
         * set.
         */
        public int notification_value = 1;
        /**
         * Boxed so that null can suppress the search_near parameter; by default it is false, which
         * sends "0".
         */
        public Boolean is_near_search = false;
    }

    public enum SortCriteria {
        ACTUALITY, PRICE, AREA, ZIP, PRICEM2
    }

    public enum SortDirection {
        ASC, DESC
    }

    // URLs
    public final static String URL = "/api/suche_v13.php";
    public final static String GET_RESULTCOUNT_URL = "/api/gettreffer_v13.php";

    // the 'isGetResultCountRequest' flag determines whether we get the actual
    // data or only the result count
    private boolean mIsGetResultCountRequest = false;
    protected SydetoEngine.SydetoEngineCallback<Long> mResultCountCallback = null;

    // members for the request
    private final HttpClientRequest mRequest;

    /**
     * Kept beside mRequest so doInBackground can log the exact parameters; it holds the same pairs
     * in the same order as the request.
     */
    private final List<NameValuePair> mGetParams = new ArrayList<NameValuePair>();

    // members for the result
    private ResponseWrapper mResult;
    private final Context mContext;

    public SucheAsyncTask(Context context, SucheParam param) {
        this(context, param, false, null);
    }

    public SucheAsyncTask(Context context, SucheParam param, boolean isGetResultCountRequest,
            SydetoEngine.SydetoEngineCallback<Long> callback) {
        mIsGetResultCountRequest = isGetResultCountRequest;
        mResultCountCallback = callback;
        mContext = context;
        mRequest = new HttpClientRequest();
        // Count mode uses a separate endpoint and leaves out "rows", but shares every other
        // parameter with the data search.
        if (mIsGetResultCountRequest) {
            mRequest.setUrl(GET_RESULTCOUNT_URL);
        } else {
            mRequest.setUrl(URL);
        }
        mGetParams.add(new BasicNameValuePair("q", param.query_string));
        if (!mIsGetResultCountRequest) {
            mGetParams.add(new BasicNameValuePair("rows", Integer.toString(param.num_rows)));
        }
        // Each criterion maps to a server field name; for example PRICE with buy_not_rent false
        // and DESC produces sort=miete-gesamt desc.
        if (param.sort_criteria != null) {
            String criteria = null;
            switch (param.sort_criteria) {
                case ACTUALITY:
                    criteria = "att_objmodified_tdt";
                    break;
                case ZIP:
                    criteria = "plz";
                    break;
                case PRICE:
                    if (param.buy_not_rent) {
                        criteria = "kaufpreis";
                    } else {
                        criteria = "miete-gesamt";
                    }
                    break;
                case AREA:
                    // AREA needs an object type: ESTATE sorts by grundflaeche and every other type
                    // by nutzflaeche, while no type means no sort parameter at all.
                    if (param.object_type != null) {
                        if (param.object_type == EstateDataModel.ObjectType.ESTATE) {
                            criteria = "grundflaeche";
                        } else {
                            criteria = "nutzflaeche";
                        }
                    }
                    break;
                case PRICEM2:
                    criteria = "preism2";
                    break;
            }
            // A sort is sent only when both a field and a direction are known; a missing direction
            // drops the sort even when a criterion is set.
            if (criteria != null && param.sort_direction != null) {
                if (param.sort_direction == SortDirection.ASC) {
                    mGetParams.add(new BasicNameValuePair("sort", criteria + " asc"));
                } else {
                    mGetParams.add(new BasicNameValuePair("sort", criteria + " desc"));
                }
            }
        }
        if (param.is_near_search != null) {
            mGetParams.add(new BasicNameValuePair("search_near", param.is_near_search ? "1" : "0"));
        }
        mGetParams.add(new BasicNameValuePair("start", Integer.toString(param.offset)));
        // Push token and interval travel together; both appear only when a notification id is
        // given.
        if (param.notification_id != null) {
            mGetParams.add(new BasicNameValuePair("android_push_token", param.notification_id));
        }
        if (param.notification_id != null) {
            mGetParams.add(new BasicNameValuePair("interval", String.valueOf(param.notification_value)));
        }

        // Add Device ID
        String deviceId = SharedPreferences.getContextPreferences(mContext,
                                                                  mContext.getString(R.string.abstract__sett_key),
                                                                  Context.MODE_PRIVATE)
                .getString(mContext.getString(R.string.abstract__deviceid_key), null);
        // The device id is read from the app's private preferences; when none has been stored yet,
        // the search still goes out without it.
        if (deviceId != null) {
            mGetParams.add(new BasicNameValuePair("deviceId", deviceId));
        } else {
            Log.w(this, "no device ID !");
        }

        for (NameValuePair nvp : mGetParams) {
            mRequest.addGetParam(nvp.getName(), nvp.getValue());
        }
    }

    @Override
    protected final ResponseWrapper doInBackground(Void... params) {
        ResponseWrapper ret = null;
        // A task cancelled before it starts returns null without touching the network.
        if (!isCancelled()) {
            HttpClientResponse response = null;
            try {
                Log.d(this, "Search Request: " + mRequest.getMethod().name() + " " + mRequest.getUrl() + " "
                                + Arrays.toString(mGetParams.toArray()));
                response = SydetoHttpClientManager.instance().startHttpRequest(mRequest);
                InputStream instream = response.getInputStream();
                int statusCode = response.getStatusCode();
                // A cancel that lands while waiting for the reply discards it unparsed; the
                // finally block below still runs.
                if (isCancelled()) {
                    response.finish();
                    return null;
                }
                if (statusCode == HttpURLConnection.HTTP_OK && instream != null) {
                    Gson gson = new Gson();

                    Reader reader = new InputStreamReader(instream);
                    at.sydeto.android.model.gson.Sydeto apiJsonResponse = gson.fromJson(reader,
                                                                                          at.sydeto.android.model.gson.Sydeto.class);
                    Log.v(this, "apiJsonResponse: " + apiJsonResponse);
                    mResult = ResponseWrapperImpl.fromApiGsonResult(apiJsonResponse);
                    reader.close();
                } else {
                    Log.w(this, "statusCode: " + statusCode + ", instream: " + instream + ", response.isGarbage: "
                                    + response.isGarbage());
                    // A garbage response yields an empty wrapper flagged as a connection problem;
                    // a non-200 reply that is not garbage leaves mResult null, so the caller gets
                    // null.
                    if (response.isGarbage()) {
                        mResult = new ResponseWrapperImpl();
                        mResult.setConnectionProblem(true);
                    }
                }
                response.finish();
            } catch (Exception e) {
                Log.e(this, e);
                HockeyAppUtil.reportCaughtExceptionSilently(e);
                // Any exception, including a Gson parse error, is reported and replaced by an
                // empty wrapper without the connection flag, which keeps it apart from a lost
                // connection.
                mResult = new ResponseWrapperImpl();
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
            // A cancel that arrives during parsing still suppresses the result, so a cancelled
            // search never hands back data.
            if (!isCancelled()) {
                ret = mResult;
            }
        }
        return ret;
    }

}
