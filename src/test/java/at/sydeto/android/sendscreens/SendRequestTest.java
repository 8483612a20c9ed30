/*
 * Sends a contact request for estate 1034 through the request screen, then checks what the backend
 * receives, the contacted flag and the contact data prefilled next time; a second test shows an
 * incomplete form is refused. requestScreen opens the estate's details with DetailsTest's helpers
 * and presses the request button. It then builds the request activity from the intent that press
 * started, so each call gives a new screen.
 */
package at.sydeto.android.sendscreens;

import static at.sydeto.android.estatesearch.DetailsTest.click;
import static at.sydeto.android.estatesearch.DetailsTest.open;
import static at.sydeto.android.estatesearch.DetailsTest.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import at.sydeto.android.AppTest;
import at.sydeto.android.R;
import at.sydeto.android.estatesearch.SydetoEstateDetailsActivity;
import at.sydeto.android.model.EstateDataModel.ObjectType;
import at.sydeto.android.sqlite.Database;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SendRequestTest extends AppTest {

	/**
	 * Order of the input fields that fill writes: first name, last name, e-mail, phone; fewer
	 * values leave the later fields as they are.
	 */
	private static final int[] FIELDS = { R.id.sydeto__send_request_first_name_text, R.id.sydeto__send_request_last_name_text,
		R.id.sydeto__send_request_email_text, R.id.sydeto__send_request_phone_text };

	/** The request screen as the details of estate 1034 open it. */
	private static ActivityController<SendRequestActivity> requestScreen() {
		SydetoEstateDetailsActivity details = open(1034);
		click(details.getWindow().getDecorView(), "Anfrage senden");
		Intent i = shadowOf(details).getNextStartedActivity();
		return Robolectric.buildActivity(SendRequestActivity.class, i).setup();
	}

	private static String field(SendRequestActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void fill(SendRequestActivity a, String... values) {
		for (int i = 0; i < values.length; i++) {
			((TextView) a.findViewById(FIELDS[i])).setText(values[i]);
		}
	}

	@Test
	public void theRequestReachesTheBackendAndTheContactDataIsKept() throws Exception {
		// the account's login e-mail
		Context app = RuntimeEnvironment.getApplication();
		// The login e-mail is stored before any screen is built, so the request screen can find it
		// when it fills its e-mail field.
		app.getSharedPreferences(app.getString(R.string.abstract__sett_key), Context.MODE_PRIVATE).edit()
				.putString(app.getString(R.string.abstract__email_key), "demo@example.at").commit();
		search(ObjectType.APPARTMENT, false);
		ActivityController<SendRequestActivity> controller = requestScreen();
		SendRequestActivity a = controller.get();
		assertEquals("Herr", field(a, R.id.sydeto__send_request_salutation_text));

		// the salutation screen picks "Frau"; back on the request screen it shows
		click(a.getWindow().getDecorView(), a.getString(R.string.layout__salutation_label));
		SendRequestSalutationActivity salutation = follow(a, SendRequestSalutationActivity.class);
		click(salutation.getWindow().getDecorView(), salutation.getString(R.string.layout__salutation_woman));
		assertTrue(salutation.isFinishing());
		// The choice shows only after the request screen returns to the front, so the test walks
		// it through the lifecycle that the salutation screen's finish would cause.
		controller.pause().stop().restart().start().resume();
		assertEquals("Frau", field(a, R.id.sydeto__send_request_salutation_text));

		fill(a, "Eva", "Lang", "eva@example.at", "0664 123");
		click(a.getWindow().getDecorView(), "Senden");
		waitFor("the answer", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null
						&& "Die Anfrage wurde erfolgreich gesendet.".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			}
		});
		Map<String, String> sent = backend.getRequests().get(0);
		assertEquals("1034", sent.get("OID"));
		assertEquals("Frau", sent.get("anrede"));
		// The four fields are joined into one string so one assertion covers them in the order
		// they were filled.
		assertEquals("Eva Lang eva@example.at 0664 123", sent.get("vorname") + " " + sent.get("nachname") + " " + sent.get("email") + " " + sent.get("telefon"));
		// The request text sent is the fixed additional text from the resources.
		assertEquals(a.getString(R.string.abstract__sendrequest_additional_text), sent.get("anfragetext"));
		assertTrue(Database.instance().isContactedMail(1034));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming the success dialog closes the request screen.
		assertTrue(a.isFinishing());

		// the next request starts with the contact data given; the account's e-mail stays
		SendRequestActivity again = requestScreen().get();
		assertEquals("Eva", field(again, FIELDS[0]));
		assertEquals("0664 123", field(again, FIELDS[3]));
		assertEquals("demo@example.at", field(again, FIELDS[2]));
	}

	@Test
	public void anEmptyRequiredFieldIsRefused() throws Exception {
		search(ObjectType.APPARTMENT, false);
		SendRequestActivity a = requestScreen().get();
		fill(a, "Eva", "Lang", "eva@example.at", "");
		click(a.getWindow().getDecorView(), "Senden");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.abstract__sendrequest_fields_na), shadowOf(dialog).getMessage().toString());
		// a send task would run on the AsyncTask queue
		finishBackgroundTasks();
		assertEquals(0, backend.getRequests().size());
		// A refused request leaves no contact data for the next screen to show.
		assertEquals("", field(requestScreen().get(), FIELDS[0]));
	}
}
