package at.sydeto.android.inserieren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

import at.sydeto.android.AppTest;
import at.sydeto.android.R;
import at.sydeto.android.model.task.CreateUpdateBieteInseratAsyncTask;
import at.sydeto.android.model.task.CreateUpdateBieteInseratAsyncTask.CreateUpdateBieteInseratParam;
import at.sydeto.android.model.task.CreateUpdateSucheInseratAsyncTask;
import at.sydeto.android.model.task.CreateUpdateSucheInseratAsyncTask.CreateUpdateSucheInseratParam;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import pepper.android.http.HttpClientRequest;

/** The rules the listing screens rest on: which fields a listing needs, and what is sent. */
@RunWith(RobolectricTestRunner.class)
public class InseratRulesTest extends AppTest {

	private final Context app = RuntimeEnvironment.getApplication();

	private static HttpClientRequest request(Object task) throws Exception {
		Field f = task.getClass().getDeclaredField("mRequest");
		f.setAccessible(true);
		return (HttpClientRequest) f.get(task);
	}

	private static Map<String, String> params(Iterable<NameValuePair> pairs) {
		Map<String, String> m = new TreeMap<String, String>();
		for (NameValuePair p : pairs) {
			m.put(p.getName(), p.getValue());
		}
		return m;
	}

	@Test
	public void offerNamesTheFirstMissingFieldAndEmptyTextCountsAsMissing() {
		CreateUpdateBieteInseratParam p = new CreateUpdateBieteInseratParam();
		assertEquals("Objektart", p.valid());
		p.objektartliste = "204";
		p.name = "";
		assertEquals("Überschrift", p.valid());
		p.name = "Baugrund";
		assertEquals("Ort", p.valid());
		p.vkatid = 601;
		p.vorname = "Anna";
		assertEquals("Nachname", p.valid());
		p.nachname = "Muster";
		assertEquals("Email", p.valid());
		p.email = "demo@example.at";
		p.password = "";
		assertEquals("Password", p.valid());
		p.password = "demo123";
		assertNull(p.valid());
	}

	@Test
	public void searchNeedsNamesEmailObjectTypeAndPlace() {
		CreateUpdateSucheInseratParam p = new CreateUpdateSucheInseratParam();
		p.name = "Suche";
		p.vorname = "Anna";
		p.nachname = "Muster";
		p.email = "demo@example.at";
		p.objektartliste = "201";
		assertFalse(p.valid());
		p.location = 601;
		assertTrue(p.valid());
		p.email = "";
		assertFalse(p.valid());
	}

	@Test
	public void offerRequestSendsSetFieldsOnlyTheStoredUserAndFilesAsParts() throws Exception {
		CreateUpdateBieteInseratParam p = new CreateUpdateBieteInseratParam();
		p.objectId = 5L;
		p.objektartliste = "201";
		p.kauf = false;
		p.miete = true;
		p.kaltmiete = 700f;
		p.anrede = "Herr";
		p.name = "Haus";
		p.strasse = "Gasse 1";
		p.beschreibung = "schön";
		p.vorname = "Jörg";
		p.nachname = "Muster";
		p.bilder = Arrays.asList(InserierenTest.media("a.png", "a").getPath(), InserierenTest.media("b.png", "b").getPath());
		// no stored user id: neither wnn_uid nor md5
		assertEquals("{anrede=Herr, kaltmiete=700.0, kauf=0, miete=1, objektartliste=201, objid=5}",
				params(request(new CreateUpdateBieteInseratAsyncTask(app, p)).getGetParams()).toString());
		app.getSharedPreferences(app.getString(R.string.abstract__sett_key), Context.MODE_PRIVATE).edit()
				.putLong(app.getString(R.string.abstract__wnnuid_key), 7).putString(app.getString(R.string.abstract__email_key), "demo@example.at").commit();
		HttpClientRequest r = request(new CreateUpdateBieteInseratAsyncTask(app, p));
		Map<String, String> get = params(r.getGetParams());
		assertEquals("7", get.get("wnn_uid"));
		assertEquals(new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest("demo@example.at".getBytes())).toString(16), get.get("md5"));
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		r.getMultiPartEntity().writeTo(body);
		String parts = body.toString("ISO-8859-1");
		assertTrue(parts.contains("name=\"bild-0\"") && parts.contains("name=\"bild-1\"") && !parts.contains("bild-2"));
		// text parts are Latin-1; no password part when none is set
		assertTrue(parts.contains("J\u00f6rg") && parts.contains("Gasse 1") && !parts.contains("name=\"password\""));
	}

	@Test
	public void searchRequestLeavesOutOpenBoundsAndSendsFlagsAsDigits() throws Exception {
		CreateUpdateSucheInseratParam p = new CreateUpdateSucheInseratParam();
		p.name = "Suche";
		p.text = "mit Garten";
		p.miete = true;
		p.garten = true;
		p.nutzflaeche_von = 0;
		p.nutzflaeche_bis = -1;
		p.miete_bis = 500;
		p.anzahl_zimmer_bis = 2.5f;
		p.moebliert = 2;
		p.vorname = "Anna";
		p.location = 601;
		HttpClientRequest r = request(new CreateUpdateSucheInseratAsyncTask(app, p));
		assertEquals("{anzahl-zimmer_bis=2.5, balkon=0, garten=1, kauf=0, miete=1, miete_bis=500, moebliert=2, nutzflaeche-von=0, pacht=0, terrasse=0, vkatid=601}",
				params(r.getGetParams()).toString());
		assertEquals("{name=Suche, text=mit Garten, vorname=Anna}", params(r.getPostParams()).toString());
	}

	@Test
	public void incompleteOrRefusedListingsStayOpenWithTheirMessage() throws Exception {
		SydetoBieteInseratActivity biete = Robolectric.buildActivity(SydetoBieteInseratActivity.class).setup().get();
		biete.findViewById(R.id.sydeto__biete_inserat_next_btn).performClick();
		assertEquals("Nicht alle erforderlichen Felder wurden ausgefüllt: Überschrift",
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertNull(shadowOf(biete).getNextStartedActivity());

		SydetoSucheInseratActivity suche = Robolectric.buildActivity(SydetoSucheInseratActivity.class).setup().get();
		((EditText) suche.findViewById(R.id.sydeto__suche_inserat__edit_name_edit)).setText("Suche");
		suche.findViewById(R.id.sydeto__suche_inserat_next_btn).performClick();
		assertEquals("Es sind nicht alle benötigten Felder ausgefüllt.", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		// complete, but not logged in: the backend refuses it
		((EditText) suche.findViewById(R.id.sydeto__suche_inserat_first_name_text)).setText("Anna");
		((EditText) suche.findViewById(R.id.sydeto__suche_inserat_last_name_text)).setText("Muster");
		suche.onLocationFilterClicked(null);
		InserierenTest.place(suche, "Graz");
		suche.findViewById(R.id.sydeto__suche_inserat_next_btn).performClick();
		waitFor("the refusal", () -> "Es ist ein Fehler beim erstellen aufgetreten.".equals(
				String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
		assertFalse(suche.isFinishing());
	}
}
