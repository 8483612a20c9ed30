/*
 * Creates or updates a search listing (Suche-Inserat) with a POST request built entirely in the
 * constructor. The name, text, first name and last name go in the POST body; every other value
 * goes in the query string. The three deal-type flags and the three garden, terrace and balcony
 * flags are always sent as "1" or "0", while range limits are sent only when they are non-null and
 * not negative. doInBackground sends the request and maps the JSON reply code: 1 gives OK and -2
 * gives LOGIN_FAILED. A garbage response gives NO_CONNECTION, and every other outcome, including
 * an exception, gives null.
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
import java.util.Arrays;

import org.codehaus.jackson.JsonParser;

import pepper.android.http.HttpClientRequest;
import pepper.android.http.HttpClientResponse;

public class CreateUpdateSucheInseratAsyncTask extends AsyncTask<Void, Void, CreateUpdateSucheInseratAsyncTask.ReturnCode> {
	private static final String OBJID_PARAM_KEY = "objid";
	private static final String NAME_PARAM_KEY = "name";
	private static final String KAUF_PARAM_KEY = "kauf";
	private static final String MIETE_PARAM_KEY = "miete";
	private static final String PACHT_PARAM_KEY = "pacht";

	private static final String TEXT_PARAM_KEY = "text";

	private static final String NUTZFLAECHE_VON_PARAM_KEY = "nutzflaeche-von";
	private static final String NUTZFLAECHE_BIS_PARAM_KEY = "nutzflaeche-bis";

	private static final String GRUNDFLAECHE_VON_PARAM_KEY = "grundflaeche-von";
	private static final String GRUNDFLAECHE_BIS_PARAM_KEY = "grundflaeche-bis";
	
	/**
	 * Keys are sent exactly as written, mixing hyphens and underscores, so renaming one changes
	 * the parameter the server receives.
	 */
	private static final String KAUFPREIS_BIS_PARAM_KEY = "kaufpreis_bis";
	private static final String MIETE_BIS_PARAM_KEY = "miete_bis";
	
	private static final String ANZAHL_ZIMMER__BIS_PARAM_KEY = "anzahl-zimmer_bis";
	
	private static final String MOEBLIERT_PARAM_KEY = "moebliert";
	private static final String GARTEN_PARAM_KEY = "garten";
	private static final String TERRASSE_PARAM_KEY = "terrasse";
	private static final String BALKON_PARAM_KEY = "balkon";

	private static final String EMAIL_PARAM_KEY = "email";
	private static final String TELEFON_PARAM_KEY = "telefon";
	private static final String ANREDE_PARAM_KEY = "anrede";
	private static final String VORNAME_PARAM_KEY = "vorname";
	private static final String NACHNAME_PARAM_KEY = "nachname";
	private static final String OBJEKTART_PARAM_KEY = "objektartliste";
	private static final String LOCATION = "vkatid";
	
	/**
	 * The request result of the API call
	 */
	public static enum ReturnCode {
		OK, LOGIN_FAILED, NO_CONNECTION
	}

	public static final String URL = "/api/immosucheinserieren.php";
	private final HttpClientRequest mRequest = new HttpClientRequest();
	private final Context mContext;
	private CreateUpdateSucheInseratParam mParam;
	private ReturnCode mReturnCode = null;


	/**
	 * Holder for the search form. Boolean flags default to false and are always sent; the
	 * object-typed fields are skipped when null.
	 */
	public static class CreateUpdateSucheInseratParam {
		public Integer objectId = null;
		public String name = null;
		public boolean kauf = false;
		public boolean miete = false;
		public boolean pacht = false;
		public String text = null;
		public Integer nutzflaeche_bis = null;
		public Integer nutzflaeche_von = null;
		public Integer grundflaeche_von = null;
		public Integer grundflaeche_bis = null;
		/**
		 * The only fractional limit: its Float.toString form, such as "3.5", is sent as it stands.
		 */
		public Float anzahl_zimmer_bis = null;
		public Integer miete_bis = null;
		public Integer kaufpreis_bis = null;
		public boolean garten = false;
		public boolean terrasse = false;
		public boolean balkon = false;
		public Integer moebliert = null;
		public String objektartliste= null;
		public String vorname = null;
		public String nachname = null;
		public String telefon = null;
		public String email = null;
		public String anrede = null;
		public Integer location = null; // vkatid

		/**
		 * Validates this object. 
		 * @return true if object is valid, false otherwise
		 */
		public boolean valid() {
			return 	checkString(name) && 
					checkString(vorname) &&
					checkString(nachname) &&
					checkString(email) &&
					checkString(name) &&
					objektartliste != null &&
					location != null;
		}
		
		private boolean checkString(String str) {
			return !(str == null || str.equals(""));
		}
		
	}

	/**
	 * Keeps the param object and turns it into GET and POST parameters at once, so later changes
	 * to the param object do not reach the request.
	 */
	public CreateUpdateSucheInseratAsyncTask(Context ctx, CreateUpdateSucheInseratParam params) {
		mContext = ctx;
		mParam = params;

		mRequest.setUrl(URL);
		mRequest.setMethod(HttpClientRequest.Method.POST);

		if (mParam.name != null) {
			mRequest.addPostParam(NAME_PARAM_KEY, mParam.name);
		}
				
		if (mParam.text != null) {
			mRequest.addPostParam(TEXT_PARAM_KEY, mParam.text);
		}
		
		// The flags go out as "1" or "0" even when false, unlike the optional fields.
		mRequest.addGetParam(KAUF_PARAM_KEY, mParam.kauf ? "1" : "0");
		mRequest.addGetParam(MIETE_PARAM_KEY, mParam.miete ? "1" : "0");
		mRequest.addGetParam(PACHT_PARAM_KEY, mParam.pacht ? "1" : "0");

		// A value of -1 or below means unset and is not sent: nutzflaeche_bis = -1 is skipped,
		// while 0 is sent as "0".
		if (mParam.nutzflaeche_bis != null && mParam.nutzflaeche_bis > -1) {
			mRequest.addGetParam(NUTZFLAECHE_BIS_PARAM_KEY, mParam.nutzflaeche_bis.toString());
		}
		if (mParam.nutzflaeche_von != null && mParam.nutzflaeche_von > -1) {
			mRequest.addGetParam(NUTZFLAECHE_VON_PARAM_KEY, mParam.nutzflaeche_von.toString());
		}
		
		if (mParam.grundflaeche_bis != null && mParam.grundflaeche_bis > -1) {
			mRequest.addGetParam(GRUNDFLAECHE_BIS_PARAM_KEY, mParam.grundflaeche_bis.toString());
		}
		if (mParam.grundflaeche_von != null && mParam.grundflaeche_von > -1) {
			mRequest.addGetParam(GRUNDFLAECHE_VON_PARAM_KEY, mParam.grundflaeche_von.toString());
		}

		if (mParam.anzahl_zimmer_bis != null && mParam.anzahl_zimmer_bis > -1) {
			mRequest.addGetParam(ANZAHL_ZIMMER__BIS_PARAM_KEY, mParam.anzahl_zimmer_bis.toString());
		}
		
		if (mParam.miete_bis != null && mParam.miete_bis > -1) {
			mRequest.addGetParam(MIETE_BIS_PARAM_KEY, mParam.miete_bis.toString());
		}
		
		if (mParam.kaufpreis_bis != null && mParam.kaufpreis_bis > -1) {
			mRequest.addGetParam(KAUFPREIS_BIS_PARAM_KEY, mParam.kaufpreis_bis.toString());
		}
		
		mRequest.addGetParam(GARTEN_PARAM_KEY, mParam.garten ? "1" : "0");
		mRequest.addGetParam(TERRASSE_PARAM_KEY, mParam.terrasse ? "1" : "0");
		mRequest.addGetParam(BALKON_PARAM_KEY, mParam.balkon ? "1" : "0");
		
		// Passed through without a null check, unlike the fields around it.
		mRequest.addGetParam(MOEBLIERT_PARAM_KEY, mParam.moebliert);
		
		if (mParam.objektartliste != null) {
			mRequest.addGetParam(OBJEKTART_PARAM_KEY, mParam.objektartliste);
		}
		
		if (mParam.vorname != null) {
			mRequest.addPostParam(VORNAME_PARAM_KEY, mParam.vorname);
		}
		if (mParam.nachname != null) {
			mRequest.addPostParam(NACHNAME_PARAM_KEY, mParam.nachname);
		}
		if (mParam.anrede != null) {
			mRequest.addGetParam(ANREDE_PARAM_KEY, mParam.anrede);
		}		
		if (mParam.telefon != null) {
			mRequest.addGetParam(TELEFON_PARAM_KEY, mParam.telefon);
		}
		if (mParam.email != null) {
			mRequest.addGetParam(EMAIL_PARAM_KEY, mParam.email);	
		}
		if (mParam.objectId != null) {
			mRequest.addGetParam(OBJID_PARAM_KEY, mParam.objectId);
		}

		if (mParam.location != null) {
			mRequest.addGetParam(LOCATION, mParam.location);
		}
		
	}

	@Override
	protected ReturnCode doInBackground(Void... params) {
		HttpClientResponse response = null;
		try {			
			// Logs the method, URL and query parameters, but not the POST body.
			Log.d(this, "CreateUpdate Sucheinserate: " + mRequest.getMethod().name() + " " + mRequest.getUrl() + " " + Arrays.toString(mRequest.getGetParams().toArray()));
			response = SydetoHttpClientManager.instance().startHttpRequest(mRequest);

			final InputStream instream = response.getInputStream();	
			final int statusCode = response.getStatusCode();
			
			if (statusCode == HttpURLConnection.HTTP_OK && instream != null) { 
				final JsonParser jacksonLexer = JsonFactory.getInstance().createJsonParser(instream);
				
				final CommonReturncodeHandlerImpl handler = new CommonReturncodeHandlerImpl();
				final SydetoReturncodeParser parser = new SydetoReturncodeParser(jacksonLexer, mContext, handler);
				parser.parse();
				jacksonLexer.close();
				
				// This endpoint signals success with 1, not 0 as the other tasks do.
				if (handler.getReturnCode() == 1) {
					mReturnCode = ReturnCode.OK;
				} else if(handler.getReturnCode() == -2){
					mReturnCode = ReturnCode.LOGIN_FAILED;
				}
			} else { 
				Log.w(this, "statusCode " + statusCode + ", instream: " + instream + ", response.isGarbage: " + response.isGarbage());

				// A readable non-200 reply that is not garbage also leaves the result null.
				if (response.isGarbage()) {
					mReturnCode = ReturnCode.NO_CONNECTION;
				}
			}
			response.finish();

		} catch (Exception e) {
			Log.w(this, e);
			return null;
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
		// Null when neither branch above assigned a value.
		return mReturnCode;
	}
}
