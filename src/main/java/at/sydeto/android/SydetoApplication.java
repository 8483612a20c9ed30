/*
 * Supplies the id for getHockeyAppId from a string resource and reads the installed version name,
 * which the changelog screen shows.
 */
package at.sydeto.android;

import android.content.pm.PackageManager;

import at.sydeto.android.util.Log;

/**
 * The application named in the manifest.
 */
public class SydetoApplication extends AbstractSydetoApplication {

	@Override
	protected String getHockeyAppId() {
		return getString(R.string.abstract__hockeyapp_id);
	}

	/**
	 * The manifest's versionName, or null when the package cannot be looked up.
	 */
	public String getAppVersion() {
		try {
			// Flags 0 asks for no extra package details; only versionName is read from the result.
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(this, e);
			return null;
		}
	}
}
