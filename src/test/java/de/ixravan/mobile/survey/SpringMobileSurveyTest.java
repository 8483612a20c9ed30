package de.ixravan.mobile.survey;

import static org.junit.Assert.assertEquals;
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

	private static final String SAMPLE = "{\"title\":\"Umfrage\",\"text\":\"Machen Sie mit?\","
			+ "\"url\":\"http://localhost:18765/survey\",\"participateButton\":\"Teilnehmen\","
			+ "\"doNotParticipateButton\":\"Nein danke\",\"nc\":86400,\"sid\":\"s1\"}";

	@Test
	public void aSampleBringsUpTheInvitationAndParticipateOpensTheSurvey() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		SpringMobileSurvey survey = new SpringMobileSurvey("site", "Sydeto", activity);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowDialog.getLatestDialog());

		activity.getSharedPreferences(QSIClientImpl.PREFERENCES, 0).edit()
				.putString(QSIClientImpl.KEY_SAMPLE_PAYLOAD, SAMPLE).commit();
		survey.checkSurvey();
		Shadows.shadowOf(Looper.getMainLooper()).idle();

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Umfrage", ((TextView) dialog.findViewById(R.id.invitationTitle)).getText().toString());
		dialog.findViewById(R.id.participateButton).performClick();

		Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertTrue(opened.getDataString().startsWith("http://localhost:18765/survey?sid=s1&"));
		String lastPoint = (String) SpringMobile.getCommitted().get(SpringMobile.getCommitted().size() - 1).get("cp");
		assertTrue(lastPoint, lastPoint.startsWith("{Participate : 5"));
	}
}
