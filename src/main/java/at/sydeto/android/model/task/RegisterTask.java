/*
 * Posts a registration (email, password and an optional newsletter opt-in) to the backend on a
 * worker thread and turns the JSON reply into a ReturnCode. doInBackground builds the POST request
 * and hands it to SydetoHttpClientManager. On an HTTP 200 reply with a body, it lets
 * SydetoReturncodeParser feed a CommonReturncodeHandlerImpl, whose numeric code is then mapped to
 * OK or USER_EXISTS. Every other path ends in ERROR, except a response flagged as garbage, which
 * becomes NO_CONNECTION.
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

public class RegisterTask extends AsyncTask<String, Void, RegisterTask.ReturnCode> {
    protected final Context mContext;
    /**
     * Numeric code taken from the reply's handler; -1 means nothing usable was parsed, and it is
     * set back to -1 whenever parsing throws.
     */
    private long mReturnCode = -1;
    private String mUrl;
    private final String mEmail;
    private final String mPassword;
    private final boolean mNewsletterActivated;

    public enum ReturnCode {
        OK, ERROR, USER_EXISTS, NO_CONNECTION
    }

    public RegisterTask(Context context, String email, String pwd, boolean newsletterActivated) {
        mContext = context;
        mUrl = "/api/register.php";
        mEmail = email;
        mPassword = pwd;
        mNewsletterActivated = newsletterActivated;
    }

    @Override
    protected final ReturnCode doInBackground(String... urls) {

        Log.v(this, "Register");
        // ERROR is the fallback for every path that assigns no other code, including a non-200
        // reply that is not garbage and any exception thrown by the request.
        RegisterTask.ReturnCode retCode = RegisterTask.ReturnCode.ERROR;
        try {
            HttpClientRequest request = new HttpClientRequest();
            request.setMethod(HttpClientRequest.Method.POST);
            request.setUrl(mUrl);
            request.addPostParam("email", mEmail);
            request.addPostParam("password", mPassword);
            // The newsletter field is sent only when opted in; when false the parameter is left
            // out entirely rather than sent as 0.
            if (mNewsletterActivated) {
                request.addPostParam("newsletter", "1");
            }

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
                // Server code 0 means registered and -2 means the address already exists, so a
                // parse failure (-1) or any other code stays ERROR.
                if (mReturnCode == 0) {
                    retCode = RegisterTask.ReturnCode.OK;
                } else if (mReturnCode == -2) {
                    retCode = RegisterTask.ReturnCode.USER_EXISTS;
                }
            } else {
                Log.w(this, "statusCode: " + statusCode + ", instream: " + instream + ", response.isGarbage: "
                        + response.isGarbage());
                if (response.isGarbage()) {
                    retCode = RegisterTask.ReturnCode.NO_CONNECTION;
                }
            }
            response.finish();
        } catch (Exception e) {
            Log.e(this, e);

        }
        return retCode;
    }
}
