/*
 * Checks the survey invitation. A new SpringMobileSurvey shows nothing until a sample payload is
 * written to the client's preferences and checkSurvey() is called; a dialog built from the
 * payload's fields then appears. Its participate button opens the survey URL in a VIEW intent, and
 * the other button only closes the dialog. Each button commits its own measurement point, which
 * lastPoint() reads back from SpringMobile's committed list.
 */
package de.ixravan.mobile.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zalroto.oewa.R;

import de.ixravan.mobile.SpringMobile;
import de.ixravan.mobile.qsi.QSIClientImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SpringMobileSurveyTest {

	/**
	 * The title and button labels appear in the dialog. The url and sid together form the opened
	 * link, with sid as its first query parameter.
	 */
	private static final String SAMPLE = "{\"title\":\"Umfrage\",\"text\":\"Machen Sie mit?\","
			+ "\"url\":\"http://localhost:18765/survey\",\"participateButton\":\"Teilnehmen\","
			+ "\"doNotParticipateButton\":\"Nein danke\",\"nc\":86400,\"sid\":\"s1\"}";

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private Dialog invitation() {
		SpringMobileSurvey survey = new SpringMobileSurvey("site", "Sydeto", activity);
		// Idling right after construction runs any posted work, so the null check proves that
		// construction alone shows no dialog.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowDialog.getLatestDialog());

		activity.getSharedPreferences(QSIClientImpl.PREFERENCES, 0).edit()
				.putString(QSIClientImpl.KEY_SAMPLE_PAYLOAD, SAMPLE).commit();
		// commit() writes the payload synchronously before checkSurvey() reads it. The idle that
		// follows lets the dialog be shown.
		survey.checkSurvey();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	private static String lastPoint() {
		// Returns the "cp" entry of the newest committed map. It throws if nothing has been
		// committed, because the index would be -1.
		return (String) SpringMobile.getCommitted().get(SpringMobile.getCommitted().size() - 1).get("cp");
	}

	@Test
	public void aSampleBringsUpTheInvitationAndParticipateOpensTheSurvey() {
		Dialog dialog = invitation();
		assertTrue(dialog.isShowing());
		assertEquals("Umfrage", ((TextView) dialog.findViewById(R.id.invitationTitle)).getText().toString());
		dialog.findViewById(R.id.participateButton).performClick();

		Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		// The trailing "&" requires more parameters to follow the sid.
		assertTrue(opened.getDataString().startsWith("http://localhost:18765/survey?sid=s1&"));
		// lastPoint() is passed as the assertion message, so a failure prints the actual point.
		assertTrue(lastPoint(), lastPoint().startsWith("{Participate : 5"));
	}

	@Test
	public void doNotParticipateClosesTheInvitationWithItsOwnPoint() {
		Dialog dialog = invitation();
		dialog.findViewById(R.id.doNotParticipateButton).performClick();

		assertFalse(dialog.isShowing());
		// Declining starts no activity at all.
		assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
		assertTrue(lastPoint(), lastPoint().startsWith("{Close : 4"));
	}
}
