/*
 * Drives the push-alert path in Robolectric. Starting the main activity queues the registration
 * service, and running it stores a token. Submitting the search settings sends that token to the
 * test backend together with the search. A GCM receive intent sent to the listener service becomes
 * a notification only when its registration_id matches the current token and it carries a message.
 * The helpers keep to the order the app uses: register consumes the next started service, so each
 * call must follow the step that queued a registration.
 */
package at.sydeto.android.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import at.sydeto.android.AppTest;
import at.sydeto.android.R;
import at.sydeto.android.mainscreen.SydetoAppDrawerActivity;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.android.gms.iid.InstanceIDListenerService;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PushAlertTest extends AppTest {

	/**
	 * The Robolectric application is shared by all helpers: they read the started services, the
	 * stored token and the notification manager through it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void theTokenGoesWithTheSearchAndItsAlertOpensTheResults() throws Exception {
		// setup() runs create, start and resume, so the first-start search settings and their
		// submit button exist before the click below.
		ActivityController<SydetoAppDrawerActivity> controller = Robolectric.buildActivity(SydetoAppDrawerActivity.class).setup();
		SydetoAppDrawerActivity main = controller.get();
		// The activity start queued the registration, so running it here stores the token before
		// the search is submitted and can carry it.
		final String token = register();
		// the first start shows the search settings, alert on: their search sends the token
		main.findViewById(R.id.sydeto__searchsettings__submitsearchbutton).performClick();
		// The search reaches the backend asynchronously; the alert's fields are read only after
		// the backend holds an entry keyed by this token.
		waitForAlert(token);
		// without a location the settings search the place list, not near the device
		assertEquals("0", backend.getAlerts().get(token).get("search_near"));

		// then a web guide from the drawer
		ListView menu = (ListView) main.findViewById(R.id.sydeto_app_drawer_left_drawer);
		// Clicks drawer row 4, passing its view with the same index as position and id; the looper
		// idle then runs the queued fragment switch so visibility is current.
		menu.performItemClick(menu.getAdapter().getView(4, null, menu), 4, 4);
		shadowOf(Looper.getMainLooper()).idle();
		// The results fragment must be hidden here, otherwise its visibility at the end would not
		// prove that the notification brought it back.
		assertFalse(main.getSupportFragmentManager().findFragmentByTag("searchresult_master_fragment").isVisible());

		// an alert for this device becomes a notification; its tap brings back the results
		push(token, "3 neue Objekte");
		// One push gives exactly one notification, and its text is the message prefixed with "Neue
		// Suchergebnisse ".
		List<Notification> shown = notifications();
		assertEquals(1, shown.size());
		assertEquals("Neue Suchergebnisse 3 neue Objekte", shadowOf(shown.get(0)).getContentText().toString());
		// The notification's saved PendingIntent intent is delivered to the running activity
		// through newIntent, as a tap would, rather than starting a new instance.
		controller.newIntent(shadowOf(shown.get(0).contentIntent).getSavedIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("searchresult_master_fragment").isVisible());
	}

	@Test
	public void aRefreshedTokenReplacesTheOldOneAndReachesTheServer() throws Exception {
		SydetoAppDrawerActivity main = Robolectric.buildActivity(SydetoAppDrawerActivity.class).setup().get();
		String old = register();
		main.findViewById(R.id.sydeto__searchsettings__submitsearchbutton).performClick();
		waitForAlert(old);

		// A token-refresh intent for the instance-ID service; startCommand passes flags 0 and
		// start id 1, and the service queues a new registration that register() then runs.
		Intent refresh = new Intent(InstanceIDListenerService.ACTION_TOKEN_REFRESH);
		Robolectric.buildService(SydetoInstanceIDService.class, refresh).create().startCommand(0, 1);
		String fresh = register();
		// If the tokens were equal, the push to the old token below would not test the
		// replacement.
		assertNotEquals(old, fresh);
		// The backend must hold an alert under the fresh token, which shows the refresh sent the
		// search again.
		waitForAlert(fresh);

		// an alert sent to the old token is no longer for this device
		push(old, "1 neues Objekt");
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void onlyAMessageForThisDeviceBecomesANotification() throws Exception {
		// not registered yet: no token matches
		push("unknown", "1 neues Objekt");
		// No activity queued a registration in this test, so the service is run directly with an
		// explicit intent.
		Robolectric.buildIntentService(SydetoGCMRegistrationService.class, new Intent(app, SydetoGCMRegistrationService.class)).create().handleIntent();
		String token = SydetoGCMRegistrationService.getRegistrationToken(app);
		assertNotNull(token);
		push("another device", "1 neues Objekt");
		// The token matches but there is no message extra; together with the pushes above, neither
		// an unknown token nor a missing message may post anything.
		push(token, null);
		assertTrue(notifications().isEmpty());
	}

	/** Runs the registration that the app started last; its token. */
	private String register() {
		// Started services are consumed in order, so each call takes the next one, and the number
		// of calls must match the registrations started.
		Intent registration = shadowOf(app).getNextStartedService();
		assertEquals(SydetoGCMRegistrationService.class.getName(), registration.getComponent().getClassName());
		// handleIntent runs the service's work synchronously on the test thread, so the token is
		// stored by the time it returns.
		Robolectric.buildIntentService(SydetoGCMRegistrationService.class, registration).create().handleIntent();
		String token = SydetoGCMRegistrationService.getRegistrationToken(app);
		assertNotNull(token);
		return token;
	}

	private void waitForAlert(final String token) throws Exception {
		// The token is final so the anonymous Callable can capture it; the condition is checked
		// through the inherited waitFor.
		waitFor("the search alert of " + token, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return backend.getAlerts().containsKey(token);
			}
		});
	}

	private void push(String registrationId, String message) {
		// The sender is always the app's own sender id, so the tests vary only the registration id
		// and the message.
		Intent push = new Intent(GcmListenerService.ACTION_RECEIVE).putExtra("from", app.getString(R.string.gcm_defaultSenderId))
				.putExtra("registration_id", registrationId);
		// A null message leaves the extra out entirely rather than sending an empty string.
		if (message != null) {
			push.putExtra("message", message);
		}
		Robolectric.buildService(SydetoGCMListenerService.class, push).create().startCommand(0, 1);
	}

	private List<Notification> notifications() {
		// Every notification posted through the shadowed manager during this test, in a fresh list
		// per call.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}
}
