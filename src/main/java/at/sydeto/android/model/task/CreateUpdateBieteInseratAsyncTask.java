/*
 * Creates or updates an offer listing (Biete-Inserat) by one multipart upload. The constructor
 * does all the request building: it reads the stored user id and email from preferences, adds each
 * non-null scalar field as a GET parameter, and puts the video, the pictures and the free-text
 * fields into a MultipartEntity. doInBackground then sends that prepared request and parses the
 * JSON reply through a CommonReturncodeHandlerImpl. A reply code of 0 yields OK and any other code
 * UNKNOWN_ERROR; a garbage response yields NO_CONNECTION. An exception, or a non-200 reply that is
 * not garbage, yields null.
 */
package at.sydeto.android.model.task;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import at.sydeto.android.R;
import at.sydeto.android.backend.SydetoHttpClientManager;
import at.sydeto.android.parser.JsonFactory;
import at.sydeto.android.parser.SydetoReturncodeParser;
import at.sydeto.android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.codehaus.jackson.JsonParser;

import pepper.android.content.SharedPreferences;
import pepper.android.http.HttpClientRequest;
import pepper.android.http.HttpClientResponse;

public class CreateUpdateBieteInseratAsyncTask extends AsyncTask<Void, Void, CreateUpdateBieteInseratAsyncTask.ReturnCode> {
	
	/**
	 * Plain holder for the form values. A null field is left out of the request entirely, so
	 * callers set only what should be sent or changed.
	 */
	public static class CreateUpdateBieteInseratParam {
		public String email = null;
		public String password = null;
		public Long objectId = null;
		public String name = null;
		public String objektartliste = null;
		public Integer vkatid = null;
		public String strasse = null;
		public Boolean kauf = null;
		public Boolean miete = null;
		public Float wohnflaeche = null;
		public Float anzahl_zimmer = null;
		public Float nutzflaeche = null;
		public Float grundflaeche = null;
		public Boolean pacht = null;
		public Float verbaubare_flaeche = null;
		public Float kaufpreis = null;
		public Float heizkosten = null;
		public Float betriebskosten = null;
		public Float kaltmiete = null;
		public Float miete_gesamt = null;
		public Float kaution = null;
		public List<String> bilder; // file paths
		public String beschreibung = null;
		public String video = null; // content uri
		public Boolean video_delete = null;
		public String vorname = null;
		public String nachname = null;
		public String telefon = null;
		public String anrede = null;

		/**
		 * Checks the required fields in a fixed order and returns the label of the first one
		 * missing, or null when all are present. For example, with objektartliste set but vkatid
		 * null and every field before it filled, the result is "Ort".
		 */
		public String valid() {
			String ret = null;
			if (!checkString(objektartliste))  	ret = "Objektart"      ; else
			if (!checkString(name          ))  	ret = "Überschrift"    ; else
			if (vkatid                   == null)	ret = "Ort"            ; else
			if (!checkString(vorname       ))  	ret = "Vorname"        ; else
			if (!checkString(nachname      ))  	ret = "Nachname"       ; else
			if (!checkString(email         ))  	ret = "Email"          ; else
			if (!checkString(password      ))   	ret = "Password"       ; 
			return ret;
		}

		/**
		 * An empty string counts as missing, the same as null.
		 */
		private boolean checkString(String str) {
			return !(str == null || str.equals(""));
		}
	}

	private static final String URL = "/api/immoinserieren.php";
	
	private static final String ANREDE         = "anrede";  
	private static final String NAME           = "name";            
	private static final String OBJID           = "objid";            
	private static final String OBJEKTART      = "objektartliste";  
	private static final String VKATID		    = "vkatid";   
	private static final String STRASSE        = "strasse";             
	private static final String KAUF            = "kauf";              
	private static final String MIETE        = "miete";
	private static final String WOHNFLAECHE        = "wohnflaeche";                
	private static final String ANZAHL_ZIMMER    = "anzahl-zimmer";     
	private static final String NUTZFLAECHE            = "nutzflaeche";                
	private static final String GRUNDFLAECHE         = "grundflaeche";                
	private static final String PACHT         = "pacht";          
	private static final String VERBAUBARE_FLAECHE         = "verbaubare-flaeche"; 
	private static final String KAUFPREIS            = "kaufpreis";           
	private static final String HEIZKOSTEN          = "heizkosten";      
	private static final String BETRIEBSKOSTEN          = "betriebskosten"; 
	private static final String KALTMIETE          = "kaltmiete";  
	private static final String MIETE_GESAMT = "miete-gesamt";
	private static final String KAUTION           = "kaution";                
	private static final String BESCHREIBUNG   = "beschreibung";        
	private static final String VIDEO          = "video"; 	
	private static final String VIDEO_DELETE          = "video_delete";	
	private static final String  VORNAME       = "vorname";                 
	private static final String   NACHNAME     = "nachname";                
	private static final String   TELEFON     = "telefon";
	private static final String   EMAIL     = "email";        
	private static final String   PASSWORD     = "password";    
	
	/**
	 * All text parts of the multipart body are encoded with this charset, not UTF-8.
	 */
	private static final String CHARSET = "ISO-8859-1";
	
	/**
	 * The request result of the API call
	 */
	public static enum ReturnCode {
		OK, NO_CONNECTION, UNKNOWN_ERROR
	}

	/**
	 * Built completely in the constructor and only sent in doInBackground, so every field value is
	 * taken when the task is created.
	 */
	private final HttpClientRequest mRequest = new HttpClientRequest();
	private final Context mContext;
	/**
	 * Stays null unless doInBackground sets it, which is why a readable non-200 reply returns
	 * null.
	 */
	private ReturnCode mReturnCode = null;

	/**
	 * Unboxes its argument, so every caller checks for null first; true is sent as "1" and false
	 * as "0".
	 */
	private String fromBool(Boolean value) {
		return value ? "1" : "0";
	}
	
	public CreateUpdateBieteInseratAsyncTask(Context context, CreateUpdateBieteInseratParam param) {
		mContext = context;
		mRequest.setUrl(URL);

		mRequest.setMethod(HttpClientRequest.Method.MULTIPART);
		
		// Reads the stored user id and email from the app's private settings, so the request
		// carries the login state that exists when the task is constructed.
		final SharedPreferences prefs = SharedPreferences.getContextPreferences(mContext.getApplicationContext(), mContext.getString(R.string.abstract__sett_key), Context.MODE_PRIVATE);
		final long wnnuid = prefs.getLong(mContext.getString(R.string.abstract__wnnuid_key), 0);
		final String emailSettingsKey = mContext.getString(R.string.abstract__email_key);
		final String email = prefs.getString(emailSettingsKey, "");
		final String emailMD5 = MD5_Hash(email);
		
		// The user id and the MD5 of the stored email are sent only for a positive id; with the
		// default 0 neither parameter is added.
		if (wnnuid > 0) {
			mRequest.addGetParam("wnn_uid", wnnuid);
			mRequest.addGetParam("md5", emailMD5);
		} 
		
		// Scalar fields go in the query string; the name, street, description, first and last name
		// and password go in the multipart body instead.
		if (param.email != null) {
			mRequest.addGetParam(EMAIL, param.email);
		}		
		if (param.objectId != null) {
			mRequest.addGetParam(OBJID, param.objectId);
		}	
		if (param.objektartliste != null) {
			mRequest.addGetParam(OBJEKTART, param.objektartliste);
		}	
		if (param.vkatid != null) {
			mRequest.addGetParam(VKATID, param.vkatid);
		}	
		if (param.kauf != null) {
			mRequest.addGetParam(KAUF, fromBool(param.kauf));
		}	
		if (param.miete != null) {
			mRequest.addGetParam(MIETE, fromBool(param.miete));
		}	
		if (param.wohnflaeche != null) {
			mRequest.addGetParam(WOHNFLAECHE, param.wohnflaeche);
		}	
		if (param.anzahl_zimmer != null) {
			mRequest.addGetParam(ANZAHL_ZIMMER, param.anzahl_zimmer);
		}	
		if (param.nutzflaeche != null) {
			mRequest.addGetParam(NUTZFLAECHE, param.nutzflaeche);
		}	
		if (param.grundflaeche != null) {
			mRequest.addGetParam(GRUNDFLAECHE, param.grundflaeche);
		}	
		if (param.pacht != null) {
			mRequest.addGetParam(PACHT, fromBool(param.pacht));
		}	
		
		if (param.verbaubare_flaeche != null) {
			mRequest.addGetParam(VERBAUBARE_FLAECHE, param.verbaubare_flaeche);
		}	
		if (param.kaufpreis != null) {
			mRequest.addGetParam(KAUFPREIS, param.kaufpreis);
		}	
		if (param.heizkosten != null) {
			mRequest.addGetParam(HEIZKOSTEN, param.heizkosten);
		}	
		if (param.betriebskosten != null) {
			mRequest.addGetParam(BETRIEBSKOSTEN, param.betriebskosten);
		}	
		if (param.kaltmiete != null) {
			mRequest.addGetParam(KALTMIETE, param.kaltmiete);
		}	
		if (param.miete_gesamt != null) {
			mRequest.addGetParam(MIETE_GESAMT, param.miete_gesamt);
		}		
		if (param.kaution != null) {
			mRequest.addGetParam(KAUTION, param.kaution);
		}	
		if (param.video_delete != null) {
			mRequest.addGetParam(VIDEO_DELETE, fromBool(param.video_delete));
		}	
		if (param.telefon != null) {
			mRequest.addGetParam(TELEFON, param.telefon);
		}	
		if (param.anrede != null) {
			mRequest.addGetParam(ANREDE, param.anrede);
		}	
		
		// Browser-compatible mode is used for the body that holds the files and text parts built
		// below.
		MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		
		// The video arrives as a content uri and is resolved to a file path through the MediaStore
		// query in getPath.
		if (param.video != null) {
			String path = getPath(Uri.parse(param.video));
			if (path == null) {
				// An unresolvable video is dropped by clearing the field on the caller's param
				// object, so the caller sees it as unset afterwards.
				param.video = null;
			} else {
				mpEntity.addPart(VIDEO, new FileBody(new File(path), "video/mp4"));
			}
		}
		
		if (param.bilder != null) {
			if (param.bilder.size() > 0) {
				// each picture is sent as "bild-<index>"
				for (String s: param.bilder) {
					// Each entry is treated as a file path. The part name uses the entry's
					// position in the list, so with two pictures the parts are bild-0 and bild-1.
					if (s != null && Uri.parse(s) != null) {
						mpEntity.addPart("bild-" + param.bilder.indexOf(s), new FileBody(new File(s)));
					}
				}
			}
		}
		
		// The three required text parts are always added; the optional street and description only
		// when set, as a text part cannot be null.
		mpEntity.addPart("name", StringBody.create(param.name, "text/plain", Charset.forName(CHARSET)));
		if (param.strasse != null) {
			mpEntity.addPart("strasse", StringBody.create(param.strasse, "text/plain", Charset.forName(CHARSET)));
		}
		if (param.beschreibung != null) {
			mpEntity.addPart("beschreibung", StringBody.create(param.beschreibung, "text/plain", Charset.forName(CHARSET)));
		}
		
		// First and last name are added unconditionally, like the name part, so the constructor
		// relies on valid() having been checked beforehand.
		mpEntity.addPart("vorname", StringBody.create(param.vorname, "text/plain", Charset.forName(CHARSET)));
		mpEntity.addPart("nachname", StringBody.create(param.nachname, "text/plain", Charset.forName(CHARSET)));
		
		if (param.password != null) {
			mpEntity.addPart(PASSWORD, StringBody.create(param.password, "text/plain", Charset.forName(CHARSET)));
		}

		// The finished body is attached to the request here; nothing is added to it after
		// construction.
		mRequest.addMultiPartEntity(mpEntity);
	}

	/**
	 * Runs on the background thread and sends the request built in the constructor. It returns the
	 * mapped ReturnCode, or null when an exception is thrown.
	 */
	@Override
	protected ReturnCode doInBackground(Void... params) {
		try {
			
			Log.d(this, "CreateUpdate Bieteinserate: " + mRequest.getMethod().name() + " " + mRequest.getUrl());
			
			final HttpClientResponse response = SydetoHttpClientManager.instance().startHttpRequest(mRequest);

			final InputStream instream = response.getInputStream();	
			final int statusCode = response.getStatusCode();
			
			if (statusCode == HttpURLConnection.HTTP_OK && instream != null) { 
				final JsonParser jacksonLexer = JsonFactory.getInstance().createJsonParser(instream);
				
				final CommonReturncodeHandlerImpl handler = new CommonReturncodeHandlerImpl();
				final SydetoReturncodeParser parser = new SydetoReturncodeParser(jacksonLexer, mContext, handler);
				parser.parse();
				jacksonLexer.close();
				
				// This endpoint reports success as 0; every other value, including the handler's
				// -1 default, becomes UNKNOWN_ERROR.
				if (handler.getReturnCode() == 0) {
					mReturnCode = ReturnCode.OK;
				} else {
					mReturnCode = ReturnCode.UNKNOWN_ERROR;
				}
			} else { 
				Log.w(this, "statusCode " + statusCode + ", instream: " + instream + ", response.isGarbage: " + response.isGarbage());

				// Only a garbage response is mapped to NO_CONNECTION; any other non-200 reply
				// leaves the result null.
				if (response.isGarbage()) {
					mReturnCode = ReturnCode.NO_CONNECTION;
				}
			}
			response.finish();

		} catch (Exception e) {
			Log.w(this, e);
			// Any exception, whether from the network, the parser or closing, is reported as null
			// rather than as a ReturnCode.
			return null;
		}
		return mReturnCode;
	}
	
	/**
	 * Resolves a content uri to a file path, or null if it cannot be queried.
	 */
	private String getPath(Uri uri)	{
	    String[] projection = { MediaStore.Images.Media.DATA };
	    Cursor cursor = mContext.getContentResolver().query(uri, projection, null, null, null);
	    
	    if (cursor != null) {
	        try {
	            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	            // An empty result gives null; the cursor is closed in every case by the finally
	            // block.
	            return cursor.moveToFirst() ? cursor.getString(column_index) : null;
	        } finally {
	            cursor.close();
	        }
	    } else {
	        return null;
	    }
	}
	
	/**
	 * Returns the MD5 hash of the given string as hex.
	 */
	private String MD5_Hash(String s) {
		MessageDigest m = null;

		try {
		m = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		m.update(s.getBytes(Charset.forName("UTF-8")));
		// always 32 hex digits, leading zeros included
		return String.format("%032x", new BigInteger(1, m.digest()));
	}
}
