/*
 * Sends a GET with type=offer or type=search and parses the reply as a JSON tree with Gson's
 * JsonParser rather than a bound class. fromJson then builds each listing key by key. The helpers
 * object, string, floatValue, longValue and bool never throw on missing keys. They fall back to an
 * empty object or null, so a sparse entry still yields a listing, with null fields.
 */
package at.sydeto.android.model.task;

import android.content.Context;
import android.os.AsyncTask;

import at.sydeto.android.backend.SydetoHttpClientManager;
import at.sydeto.android.model.AddressImpl;
import at.sydeto.android.model.AdvertisementDataImpl;
import at.sydeto.android.model.EstateDataModel.ObjectType;
import at.sydeto.android.model.ResponseWrapper;
import at.sydeto.android.model.ResponseWrapperImpl;
import at.sydeto.android.model.WNImage;
import at.sydeto.android.model.gson.Adresse;
import at.sydeto.android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import pepper.android.http.HttpClientRequest;
import pepper.android.http.HttpClientResponse;

/**
 * Loads the logged-in user's own listings of one type: the offers (OFFER) or the search listings
 * (SEARCH). The results are AdvertisementDataImpl objects in an ArrayList, in server order. The result
 * is null when the reply could not be read, and marked as a connection problem when the response is
 * garbage.
 */
public class GetInserateAsyncTask extends AsyncTask<Void, Void, ResponseWrapper> {

	public enum AdvertisementType {
		OFFER("offer"), SEARCH("search");

		private AdvertisementType(String urlString) {
			this.urlString = urlString;
		}

		/** The type value sent. */
		public final String urlString;
	}

	private final static String URL = "/api/inserate.php";

	private final AdvertisementType mType;

	public GetInserateAsyncTask(Context context, AdvertisementType type) {
		mType = type;
	}

	@Override
	protected ResponseWrapper doInBackground(Void... params) {
		// Stays null on any exception, on a malformed body, and on a non-200 reply that is not
		// garbage.
		ResponseWrapperImpl result = null;
		try {
			final HttpClientRequest request = new HttpClientRequest();
			request.setUrl(URL);
			request.addGetParam("type", mType.urlString);
			final HttpClientResponse response = SydetoHttpClientManager.instance().startHttpRequest(request);
			final InputStream instream = response.getInputStream();
			final int statusCode = response.getStatusCode();
			if (statusCode == HttpURLConnection.HTTP_OK && instream != null) {
				final Reader reader = new InputStreamReader(instream, "UTF-8");
				// getAsJsonObject throws IllegalStateException when the body is an array or a bare
				// value; the catch below turns that into a null result.
				final JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
				reader.close();

				final List<AdvertisementDataImpl> items = new ArrayList<AdvertisementDataImpl>();
				// A missing or non-array result key gives an empty list rather than null, so an
				// account with no listings still gets a non-null wrapper.
				if (root.has("result") && root.get("result").isJsonArray()) {
					for (JsonElement entry : root.getAsJsonArray("result")) {
						// A non-object entry makes getAsJsonObject throw, which aborts the whole
						// load to null instead of skipping that one entry.
						items.add(fromJson(entry.getAsJsonObject()));
					}
				}
				result = new ResponseWrapperImpl();
				result.setResults(items);
			} else {
				Log.w(this, "statusCode: " + statusCode + ", instream: " + instream + ", response.isGarbage: " + response.isGarbage());
				if (response.isGarbage()) {
					result = new ResponseWrapperImpl();
					result.setConnectionProblem(true);
				}
			}
			response.finish();
		} catch (Exception e) {
			Log.e(this, e);
		}
		return result;
	}

	/**
	 * Maps one {"header":{..},"data":{..}} entry onto a listing. Absent keys leave the fields null.
	 */
	private static AdvertisementDataImpl fromJson(JsonObject entry) {
		final AdvertisementDataImpl estate = new AdvertisementDataImpl();
		final JsonObject header = object(entry, "header");
		final JsonObject data = object(entry, "data");

		estate.setObjId(longValue(header, "objid"));
		estate.setObjTypeId(longValue(header, "objtypeid"));
		estate.setCreated(string(header, "created"));
		estate.setModified(string(header, "modified"));
		// The setter is called only when the key holds a value, so a missing status never passes
		// null to it.
		if (string(header, "status") != null) {
			estate.setObjectStatus(string(header, "status"));
		}

		for (ObjectType type : ObjectType.values()) {
			// Only presence is tested, so any primitive counts, even "0": "kat_3":"0" still adds
			// the type whose getId() is 3.
			if (string(data, "kat_" + type.getId()) != null) {
				estate.addObjectType(type);
			}
		}
		estate.setName(string(data, "name"));
		estate.setBeschreibung(string(data, "beschreibung"));
		estate.setKauf(bool(data, "kauf"));
		estate.setMiete(bool(data, "miete"));
		estate.setWohnflaeche(floatValue(data, "wohnflaeche"));
		estate.setNutzflaeche(floatValue(data, "nutzflaeche"));
		estate.setGrundflaeche(floatValue(data, "grundflaeche"));
		estate.setVerbauteflaeche(floatValue(data, "verbaute-flaeche"));
		estate.setVerbaubareflaeche(floatValue(data, "verbaubare-flaeche"));
		estate.setAnzahlzimmer(floatValue(data, "anzahl-zimmer"));
		estate.setKaufpreis(floatValue(data, "kaufpreis"));
		estate.setKaltmiete(floatValue(data, "kaltmiete"));
		estate.setMietegesamt(floatValue(data, "miete-gesamt"));
		estate.setHeizkosten(floatValue(data, "heizkosten"));
		estate.setBetriebskosten(floatValue(data, "betriebskosten"));
		estate.setKaution(floatValue(data, "kaution"));
		// These ranges go through floatValue and are truncated, so "250000.9" becomes 250000.
		estate.setKaufpreisbis(longValue(data, "kaufpreis-bis"));
		estate.setMietebis(longValue(data, "miete-bis"));
		estate.setNutzflaechevon(longValue(data, "nutzflaeche-von"));
		estate.setNutzflaechebis(longValue(data, "nutzflaeche-bis"));
		estate.setGrundflaechevon(longValue(data, "grundflaeche-von"));
		estate.setGrundflaechebis(longValue(data, "grundflaeche-bis"));
		// moebliert is kept as a Float rather than passed through bool, so its numeric value is
		// kept.
		estate.setMobilar(floatValue(data, "moebliert"));
		estate.setGarten(bool(data, "garten"));
		estate.setTerrasse(bool(data, "terrasse"));
		estate.setBalkon(bool(data, "balkon"));
		estate.setLaufzeit(floatValue(data, "laufzeit"));
		if (string(data, "laufzeit-bis") != null) {
			estate.setLaufzeitbis(string(data, "laufzeit-bis"));
		}
		estate.setVideo(string(data, "video"));

		// An absent adresse becomes an empty object, which Gson turns into an Adresse with every
		// field null rather than into null.
		final Adresse adresse = new Gson().fromJson(object(data, "adresse"), Adresse.class);
		estate.setAdresse(AddressImpl.fromGsonAddresse(adresse));

		final JsonElement bilder = data.get("bild");
		if (bilder != null && bilder.isJsonArray()) {
			final List<WNImage> images = new ArrayList<WNImage>();
			for (JsonElement bild : (JsonArray) bilder) {
				final String url = string(bild.getAsJsonObject(), "url");
				// A missing url keeps the image with a null URL instead of dropping it; a present
				// url gets sImageUrlPrefix in front.
				images.add(new WNImage(string(bild.getAsJsonObject(), "text"),
						url != null ? SydetoHttpClientManager.sImageUrlPrefix + url : null));
			}
			// An empty array leaves setBilder uncalled, just as when the bild key is missing.
			if (images.size() > 0) {
				estate.setBilder(images);
			}
		}

		// A missing kontakt gives an empty object, so all four contact fields become null.
		final JsonObject kontakt = object(data, "kontakt");
		estate.setContactSalutation(string(kontakt, "anrede"));
		estate.setContactFirstName(string(kontakt, "vorname"));
		estate.setContactLastName(string(kontakt, "nachname"));
		estate.setContactTelephone(string(kontakt, "telefon"));

		return estate;
	}

	/** The object under key, or an empty one. */
	private static JsonObject object(JsonObject parent, String key) {
		final JsonElement element = parent.get(key);
		// Always returning an object, never null, lets callers chain string() lookups without null
		// checks.
		return (element != null && element.isJsonObject()) ? element.getAsJsonObject() : new JsonObject();
	}

	private static String string(JsonObject parent, String key) {
		final JsonElement element = parent.get(key);
		// Any primitive reads as text: the number 5 gives "5" and true gives "true". Arrays,
		// objects and JSON null give null.
		return (element != null && element.isJsonPrimitive()) ? element.getAsString() : null;
	}

	private static Float floatValue(JsonObject parent, String key) {
		final String value = string(parent, key);
		try {
			// An empty string or a non-number gives null: "72.5" gives 72.5f, and "72,5" throws
			// and gives null.
			return (value != null && value.length() > 0) ? Float.valueOf(value) : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static Long longValue(JsonObject parent, String key) {
		final Float value = floatValue(parent, key);
		// Truncates toward zero: "3.9" gives 3, and "-1.5" gives -1.
		return value != null ? value.longValue() : null;
	}

	/** Numbers other than 0 are true; absent keys give null. */
	private static Boolean bool(JsonObject parent, String key) {
		final Float value = floatValue(parent, key);
		// "0" and "0.0" give false, "1" and "2" give true, and "ja" gives null.
		return value != null ? value != 0f : null;
	}
}
