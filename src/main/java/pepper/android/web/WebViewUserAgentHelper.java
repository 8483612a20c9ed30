/*
 * Adds the app's package name and version to a WebView's user agent.
 */
package pepper.android.web;

import android.content.Context;
import android.content.pm.PackageManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zalroto.android.pepper.Log;

/**
 * Lets the pages a WebView loads know which app asks for them.
 */
public class WebViewUserAgentHelper {

	private WebViewUserAgentHelper() {}

	/**
	 * Appends " packagename/versionName" to the WebView's user agent, for example
	 * "Mozilla/5.0 (...) at.example.app/1.2".
	 */
	public static void appendUserAgentWithIdentifierAndVersion(Context context, WebView webView) {
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package leaves the version empty, so the suffix ends in a bare slash.
			Log.w(WebViewUserAgentHelper.class, e);
		}
		WebSettings settings = webView.getSettings();
		// The current string is extended, not replaced, so two calls on one WebView add the suffix
		// twice.
		settings.setUserAgentString(settings.getUserAgentString() + " " + context.getPackageName() + "/" + version);
	}

}
