/*
 * Drives the account screens end to end: login and logout from the drawer's settings, the legal
 * links and the changelog, a wrong password and a stopped server, registration, and the password
 * request. Every server reply appears as an ErrorDialog. answer() waits for that dialog, reads its
 * text and dismisses it, so each step sees a fresh dialog. Each outcome is checked three ways: the
 * dialog text, which layouts are visible, and what the activity committed to the shared
 * preferences file named by the settings key resource.
 */
package at.sydeto.android.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import at.sydeto.android.AppTest;
import at.sydeto.android.R;
import at.sydeto.android.mainscreen.SydetoAppDrawerActivity;
import at.sydeto.android.mainscreen.SydetoChangelogActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import pepper.android.widget.ErrorDialog;
import pepper.android.widget.SlidingToggleButton;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest {

	/**
	 * Opens the same private preferences file the app uses, so assertions see what the activity
	 * committed. The file name comes from a string resource, so it always matches the app's own
	 * lookup.
	 */
	private static android.content.SharedPreferences settings() {
		Context c = RuntimeEnvironment.getApplication();
		return c.getSharedPreferences(c.getString(R.string.abstract__sett_key), Context.MODE_PRIVATE);
	}

	/**
	 * Sets the text straight on the EditText without key events, so only what the app later reads
	 * from the field is exercised.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Waits for the answer dialog of a task, returns its text and dismisses it. */
	private static String answer() throws Exception {
		// Polls until the newest dialog is an ErrorDialog that is showing. The isShowing check
		// keeps a dialog that an earlier answer() already dismissed from counting, because it can
		// still be the latest one.
		waitFor("the answer", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof ErrorDialog && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		Dialog d = ShadowDialog.getLatestDialog();
		// Collects all text shown in the dialog's window, so callers can look for a fragment of
		// the message with contains().
		String text = shownText(d.getWindow().getDecorView());
		d.dismiss();
		// Idling the main looper runs the dismissal and anything posted after it before the
		// caller's next step.
		shadowOf(Looper.getMainLooper()).idle();
		return text;
	}

	@Test
	public void loginLogoutLinksAndChangelogFromTheDrawersSettings() throws Exception {
		// setup() takes the drawer activity through create, start and resume. The header button
		// then starts the settings screen, which follow() turns into a live activity.
		SydetoAppDrawerActivity main = Robolectric.buildActivity(SydetoAppDrawerActivity.class).setup().get();
		main.findViewById(R.id.sydeto__main_header_settings_button).performClick();
		SydetoSettingsActivity account = follow(main, SydetoSettingsActivity.class);

		type(account, R.id.sydeto__settings_email_text, "demo@example.at");
		type(account, R.id.sydeto__settings_password_text, "demo123");
		// While logged out, this view works as the login button. After a successful login, the
		// same view is clicked again below to log out.
		account.findViewById(R.id.sydeto__settings_login_text).performClick();
		assertTrue(answer().contains("Sie haben sich erfolgreich angemeldet."));
		// After login, the login-info layout takes the place of the e-mail form.
		assertEquals(View.VISIBLE, account.findViewById(R.id.sydeto__settings_logininfo_layout).getVisibility());
		assertEquals(View.GONE, account.findViewById(R.id.sydeto__settings_email_layout).getVisibility());
		assertTrue(settings().getBoolean(account.getString(R.string.abstract__logged_in_key), false));
		assertEquals("Anna", settings().getString(account.getString(R.string.abstract__first_name_key), null));
		// The default of 0 is returned when nothing is stored, so a positive value proves the
		// login stored an id.
		assertTrue(settings().getLong(account.getString(R.string.abstract__wnnuid_key), 0) > 0);

		// With a session stored, the same click logs out: the form comes back, the label returns
		// to its logged-out text and the flag is cleared.
		account.findViewById(R.id.sydeto__settings_login_text).performClick();
		assertEquals(View.VISIBLE, account.findViewById(R.id.sydeto__settings_email_layout).getVisibility());
		assertEquals("Anmelden", ((TextView) account.findViewById(R.id.sydeto__settings_login_text)).getText().toString());
		// The default here is true, so this passes only if false was actually written, not merely
		// if the key is missing.
		assertFalse(settings().getBoolean(account.getString(R.string.abstract__logged_in_key), true));

		// The handlers get a null view and must still work. The imprint and terms handlers must
		// each start an intent whose data is the URL from its string resource.
		account.onImprintClicked(null);
		assertEquals(account.getString(R.string.sydeto__url_imprint), shadowOf(account).getNextStartedActivity().getDataString());
		account.onAGBClicked(null);
		assertEquals(account.getString(R.string.sydeto__url_agb), shadowOf(account).getNextStartedActivity().getDataString());
		account.onVersionClicked(null);
		SydetoChangelogActivity changelog = follow(account, SydetoChangelogActivity.class);
		assertEquals("Sydeto Version 1.0", ((TextView) changelog.findViewById(R.id.sydeto__changelog_version_text)).getText().toString());
	}

	@Test
	public void wrongPasswordAndNoServerAreRefused() throws Exception {
		SydetoSettingsActivity account = Robolectric.buildActivity(SydetoSettingsActivity.class).setup().get();
		type(account, R.id.sydeto__settings_email_text, "demo@example.at");
		// A wrong password brings the failure answer and leaves the login form visible.
		type(account, R.id.sydeto__settings_password_text, "falsch");
		account.findViewById(R.id.sydeto__settings_login_text).performClick();
		assertTrue(answer().contains("Der Login ist fehlgeschlagen."));
		assertEquals(View.VISIBLE, account.findViewById(R.id.sydeto__settings_email_layout).getVisibility());

		// With the backend stopped, the request fails at the connection and shows the shared
		// connection-problem message instead of a server answer.
		backend.stop();
		type(account, R.id.sydeto__settings_password_text, "demo123");
		account.findViewById(R.id.sydeto__settings_login_text).performClick();
		assertTrue(answer().contains(account.getString(R.string.abstract__con_problem_msg)));
		assertFalse(settings().getBoolean(account.getString(R.string.abstract__logged_in_key), false));
	}

	@Test
	public void registerNeedsTheTermsRefusesAKnownAddressAndLogsTheNewUserIn() throws Exception {
		SydetoSettingsActivity account = Robolectric.buildActivity(SydetoSettingsActivity.class).setup().get();
		account.onRegisterClicked(null);
		SydetoRegisterActivity register = follow(account, SydetoRegisterActivity.class);
		type(register, R.id.sydeto__register_email_text, "demo@example.at");
		type(register, R.id.sydeto__register_password_text, "geheim1");
		type(register, R.id.sydeto__register_password_repeat_text, "geheim1");
		// The terms toggle is still off, so the registration is refused with the terms dialog
		// text.
		register.onRegisterClicked(null);
		assertTrue(answer().contains(register.getString(R.string.sydeto__settings_register_agb_dialog_text)));

		((SlidingToggleButton) register.findViewById(R.id.sydeto__register_agb_btn)).setChecked(true);
		register.onRegisterClicked(null);
		// With the terms accepted, an address that already exists is refused, and the activity
		// stays open for another try.
		assertTrue(answer().contains("Der Benutzer existiert bereits."));
		assertFalse(register.isFinishing());

		type(register, R.id.sydeto__register_email_text, "neu@example.at");
		register.onRegisterClicked(null);
		// A new address is accepted, and the register activity finishes itself.
		assertTrue(answer().contains("Die Registrierung war erfolgreich."));
		assertTrue(register.isFinishing());

		// the stored address and password log the new user in when the settings open again
		SydetoSettingsActivity again = Robolectric.buildActivity(SydetoSettingsActivity.class).setup().get();
		// No click is made here: opening the settings again starts the login by itself, so the
		// test only waits for its answer.
		assertTrue(answer().contains("Sie haben sich erfolgreich angemeldet."));
		assertTrue(((TextView) again.findViewById(R.id.sydeto__settings_logininfo_text)).getText().toString().contains("neu@example.at"));
	}

	@Test
	public void passwordRequestRefusesAnUnknownAddress() throws Exception {
		SydetoSettingsActivity account = Robolectric.buildActivity(SydetoSettingsActivity.class).setup().get();
		account.onForgotPasswordClicked(null);
		SydetoRequestPasswordActivity request = follow(account, SydetoRequestPasswordActivity.class);
		type(request, R.id.sydeto__request_password_email_text, "niemand@example.at");
		// An unknown address is refused and the screen stays open. A known address is accepted and
		// the screen finishes.
		request.onSendPasswordClicked(null);
		assertTrue(answer().contains("Die E-Mail Adresse ist unbekannt."));
		assertFalse(request.isFinishing());

		type(request, R.id.sydeto__request_password_email_text, "demo@example.at");
		request.onSendPasswordClicked(null);
		assertTrue(answer().contains("Ihr Passwort wurde an Ihre E-Mail gesendet."));
		assertTrue(request.isFinishing());
	}
}
