/*
 * Builds a settings activity under Robolectric that adds a link to a sub-app's settings. It checks
 * that the link is the first entry of the first category, under the sub-apps category title, and
 * that clicking it starts the linked activity.
 */
package pepper.android.preference;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import at.sydeto.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class PreferenceActivityTest {

	public static class MainSettings extends PreferenceActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setPreferenceScreen(getPreferenceManager().createPreferenceScreen(this));
			addSubAppPreferences(R.string.app_name, SubSettings.class);
		}
	}

	public static class SubSettings extends PreferenceActivity {
	}

	@Test
	public void subAppLinkOpensItsSettingsScreen() {
		MainSettings activity = Robolectric.buildActivity(MainSettings.class).setup().get();
		PreferenceScreen screen = activity.getPreferenceScreen();
		PreferenceCategory category = (PreferenceCategory) screen.getPreference(0);
		assertEquals(activity.getString(R.string.preference__category_subapps), category.getTitle());
		assertEquals(activity.getString(R.string.app_name), category.getPreference(0).getTitle());

		// Position 1 targets the link because the screen's flattened list puts the category header
		// at 0 and its first child at 1.
		screen.onItemClick(activity.getListView(), null, 1, 1);

		Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(SubSettings.class.getName(), started.getComponent().getClassName());
	}
}
