/*
 * Sends a contact enquiry about one estate to the enquiry endpoint as GET parameters: the sender's
 * salutation, first and last name, email, phone and message. The reply is parsed by
 * SydetoReturncodeParser into a CommonReturncodeHandlerImpl, and the handler's numeric code
 * decides between OK and FAILED. A response flagged as garbage yields NO_CONNECTION instead.
 */
package at.sydeto.android.model.task;

import android.content.Context;
import android.os.AsyncTask;

import at.sydeto.android.backend.SydetoHttpClientManager;
import at.sydeto.android.model.EstateDataModel;
import at.sydeto.android.parser.JsonFactory;
import at.sydeto.android.parser.SydetoReturncodeParser;
import at.sydeto.android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;

import org.codehaus.jackson.JsonParser;

import pepper.android.http.HttpClientRequest;
import pepper.android.http.HttpClientResponse;

public class SendRequestTask extends AsyncTask<String, Void, SendRequestTask.ReturnCode> {
    private final static String URL = "/api/anfrage.php";
    protected final EstateDataModel mEstateObject;
    private final String mSalutation;
    private final String mFirstName;
    private final String mLastName;
    private final String mEmail;
    private final String mText;
    private final String mPhone;
    private final Context mContext;

    public enum ReturnCode {
        OK, FAILED, NO_CONNECTION;

        /**
         * Only server code 1 is a success, so 0, -1 or any other value maps to FAILED.
         */
        public static ReturnCode fromSydetoCode(long returnCode) {
            return returnCode == 1 ? OK : FAILED;
        }
    }

    public SendRequestTask(Context context, EstateDataModel object, String email, String salutation, String firstName,
            String lastName, String phone, String text) {
        mContext = context;
        mEstateObject = object;
        mEmail = email;
        mSalutation = salutation;
        mFirstName = firstName;
        mLastName = lastName;
        mPhone = phone;
        mText = text;
    }

    @Override
    protected SendRequestTask.ReturnCode doInBackground(String... urls) {

        // FAILED is what the caller gets for a non-200 reply that is not garbage and for every
        // exception, since the outer catch leaves this value untouched.
        SendRequestTask.ReturnCode retCode = SendRequestTask.ReturnCode.FAILED;
        try {
            HttpClientRequest request = new HttpClientRequest();
            // The estate id is unboxed here, so a null object or a null id throws before anything
            // is sent and the task ends with FAILED.
            request.addGetParam("OID", mEstateObject.getObjId().longValue());
            request.addGetParam("email", mEmail);
            request.addGetParam("anrede", mSalutation);
            request.addGetParam("vorname", mFirstName);
            request.addGetParam("nachname", mLastName);
            request.addGetParam("telefon", mPhone);
            request.addGetParam("anfragetext", mText);

            request.setMethod(HttpClientRequest.Method.GET);
            request.setUrl(URL);

            HttpClientResponse response = SydetoHttpClientManager.instance().startHttpRequest(request);
            InputStream instream = response.getInputStream();
            int statusCode = response.getStatusCode();
            if (statusCode == HttpURLConnection.HTTP_OK && instream != null) {
                // Parsing has no inner catch of its own, so a malformed reply jumps straight to
                // the outer catch and also yields FAILED.
                JsonParser jacksonLexer = JsonFactory.getInstance().createJsonParser(instream);
                CommonReturncodeHandlerImpl handler = new CommonReturncodeHandlerImpl();
                SydetoReturncodeParser parser = new SydetoReturncodeParser(jacksonLexer, mContext, handler);
                parser.parse();
                retCode = SendRequestTask.ReturnCode.fromSydetoCode(handler.getReturnCode());
                jacksonLexer.close();
            } else {
                Log.w(this, "statusCode: " + statusCode + ", instream: " + instream + ", response.isGarbage: "
                        + response.isGarbage());
                if (response.isGarbage()) {
                    retCode = SendRequestTask.ReturnCode.NO_CONNECTION;
                }
            }
            response.finish();
        } catch (Exception e) {
            Log.e(this, e);
        }

        return retCode;
    }
}
