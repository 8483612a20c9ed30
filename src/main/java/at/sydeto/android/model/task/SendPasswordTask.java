/*
 * Asks the backend to send a password to an email address and reports the outcome as a ReturnCode.
 * doInBackground issues a request to the sendpassword path with the address as a query parameter.
 * It parses a 200 reply through SydetoReturncodeParser into a CommonReturncodeHandlerImpl and maps
 * the handler's numeric code. Unlike RegisterTask, success here is server code 1.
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

public class SendPasswordTask extends AsyncTask<String, Void, SendPasswordTask.ReturnCode> {
    protected final Context mContext;
    private long mReturnCode = -1;
    private String mUrl;
    private final String mMail;

    public enum ReturnCode {
        OK, EMAIL_UNKNOWN, NO_CONNECTION
    }

    public SendPasswordTask(Context context, String mail) {
        mContext = context;
        mUrl = "/api/sendpassword.php";
        mMail = mail;
    }

    @Override
    protected final ReturnCode doInBackground(String... urls) {

        Log.v(this, "Request Password: " + mUrl);
        // EMAIL_UNKNOWN doubles as the general failure result: it is kept for a non-200 reply that
        // is not garbage and for any exception thrown by the request.
        ReturnCode retCode = ReturnCode.EMAIL_UNKNOWN;
        try {
            HttpClientRequest request = new HttpClientRequest();
            request.setUrl(mUrl);
            request.addGetParam("email", mMail);
            HttpClientResponse response = SydetoHttpClientManager.instance().startHttpRequest(request);
            InputStream instream = response.getInputStream();
            int statusCode = response.getStatusCode();
            if (statusCode == HttpURLConnection.HTTP_OK && instream != null) {
                try {
                    JsonParser jacksonLexer = JsonFactory.getInstance().createJsonParser(instream);
                    CommonReturncodeHandlerImpl handler = new CommonReturncodeHandlerImpl();
                    SydetoReturncodeParser parser = new SydetoReturncodeParser(jacksonLexer, mContext, handler);
                    parser.parse();
                    mReturnCode = handler.getReturnCode();
                    jacksonLexer.close();
                } catch (Exception e) {
                    mReturnCode = -1;
                    Log.e(this, e);
                }
                // Only code 1 counts as sent; an unknown address, any other code and a parse
                // failure (which forces -1) all end as EMAIL_UNKNOWN.
                if (mReturnCode == 1) {
                    retCode = ReturnCode.OK;
                } else {
                    retCode = ReturnCode.EMAIL_UNKNOWN;
                }
            } else {
                Log.w(this, "statusCode: " + statusCode + ", instream: " + instream + ", response.isGarbage: "
                        + response.isGarbage());
                // NO_CONNECTION is chosen only when the response reports itself as garbage; a
                // plain error status stays EMAIL_UNKNOWN.
                if (response.isGarbage()) {
                    retCode = ReturnCode.NO_CONNECTION;
                }
            }
            response.finish();
        } catch (Exception e) {
            Log.e(this, e);
        }

        return retCode;
    }
}
