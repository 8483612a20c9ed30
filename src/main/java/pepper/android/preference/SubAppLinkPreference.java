/*
 * Title and target activity are set at construction; with no AttributeSet constructor it cannot be
 * inflated from XML.
 */
package pepper.android.preference;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;

/**
 * Preference row that opens another settings screen of the app when tapped.
 */
public class SubAppLinkPreference extends Preference {

	public SubAppLinkPreference(Context context, int titleStringResource, Class<? extends PreferenceActivity> clazz) {
		super(context);
		setTitle(titleStringResource);
		// Preference itself starts this intent on a tap; no click listener is set.
		setIntent(new Intent(context, clazz));
	}

}
