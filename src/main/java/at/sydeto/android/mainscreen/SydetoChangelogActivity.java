/*
 * Shows the app name, then " Version ", then the versionName from SydetoApplication. The cast
 * requires SydetoApplication to be the manifest's application class, otherwise it throws
 * ClassCastException.
 */
package at.sydeto.android.mainscreen;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import at.sydeto.android.R;
import at.sydeto.android.SydetoApplication;

/**
 * Shows the version of the app, opened from the version row of the settings.
 */
public class SydetoChangelogActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sydeto__changelog_activity);

		TextView versionText = (TextView) findViewById(R.id.sydeto__changelog_version_text);
		versionText.setText(getString(R.string.app_name) + " Version "
				+ ((SydetoApplication) getApplication()).getAppVersion());
	}
}
