/*
 * Central HTTP gateway to the backend: every request sent through startHttpRequest or
 * startMutexHttpRequest first passes prepareRequest. That step logs in or pings when the session
 * timeout has elapsed, adds a User-Agent header and resolves the request URL against the
 * configured server URL. init must run once before any request, because it loads the server URL,
 * timeout, version and the stored credentials. The credentials then stay in sync with the shared
 * preferences through a change listener.
 */
package at.sydeto.android.backend;

import android.content.Context;

import at.sydeto.android.R;
import at.sydeto.android.SydetoApplication;
import at.sydeto.android.model.task.LoginTask;
import at.sydeto.android.model.task.PingTask;
import at.sydeto.android.util.Log;

import java.net.URL;

import pepper.android.content.SharedPreferences;
import pepper.android.http.HttpClientManager;
import pepper.android.http.HttpClientRequest;
import pepper.android.http.HttpClientResponse;

public class SydetoHttpClientManager extends HttpClientManager {
	
	/**
	 * Where the backend serves listing images; init points it at the configured backend.
	 */
	public static String sImageUrlPrefix = "http://www.listings.example/www/bilder_preview.php?f=";

	private Context mContext;

	private SharedPreferences mSettings;
	private String mSettingsKey;
	private String mEmailSettingsKey;
	private String mPasswordSettingsKey;

	private URL mSydetoServerUrl;
	private String mEmail;
	private String mPassword;
	private String mVersion;
	private long mTimeout;
	/**
	 * Zero means no login yet, so the first request always triggers one; volatile because it is
	 * written under the lock but may be read from other threads.
	 */
	private volatile long mLastLogin = 0;


	/**
	 * Holder-class singleton: INSTANCE is created the first time instance() runs, and class
	 * loading makes that creation thread-safe without locking.
	 */
	public static SydetoHttpClientManager instance() {
		return InstanceHolder.INSTANCE;
	}

	private static class InstanceHolder {
		public static final SydetoHttpClientManager INSTANCE = new SydetoHttpClientManager();
	}

	private SydetoHttpClientManager() {
	}

	public void init(Context context) {
		mContext = context.getApplicationContext();
		mSettingsKey = mContext.getString(R.string.abstract__sett_key);
		mEmailSettingsKey = mContext.getString(R.string.abstract__email_key);
		mPasswordSettingsKey = mContext.getString(R.string.abstract__password_key);
		mSettings = SharedPreferences.getContextPreferences(mContext, mSettingsKey, Context.MODE_PRIVATE);

		mEmail = mSettings.getString(mEmailSettingsKey, "");
		mPassword = mSettings.getString(mPasswordSettingsKey, "");
		// Re-reads the credentials whenever the stored values change, so the next login uses the
		// new email or password without calling init again.
		mSettings.registerOnSharedPreferenceChangeListener(new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				if(key.equals(mEmailSettingsKey))
					mEmail = sharedPreferences.getString(key, "");
				// these next two if's should not be an else/if, as both might trigger on the same update
				if(key.equals(mPasswordSettingsKey))
					mPassword = sharedPreferences.getString(key, "");
			}
		});
		
		URL serverUrl = null;
		int timeout = 0;
		// If building the URL or reading the timeout fails, the fields fall back to a null server
		// URL and a timeout of 0; with 0, every request triggers a login or ping.
		try {
			serverUrl = new URL(mContext.getString(R.string.abstract__core__backend_scheme)
					+ "://"
					+ mContext.getString(R.string.abstract__core__backend_host)
					+ ":"
					+ mContext.getString(R.string.abstract__core__backend_port));
			timeout = mContext.getResources().getInteger(R.integer.abstract__core__session_timeout_milliseconds);
			// The path is absolute, so it replaces any path of the server URL and keeps only
			// scheme, host and port.
			sImageUrlPrefix = new URL(serverUrl, "/www/bilder_preview.php?f=").toExternalForm();
		} catch (Exception e) {
			Log.e(this, e);
		}
		mSydetoServerUrl = serverUrl;
		mTimeout = timeout;

		String version = ((SydetoApplication)mContext.getApplicationContext()).getAppVersion();
		if(version != null) {
			mVersion = "app-version-" + version; 
		}
	}

	@Override
	public HttpClientResponse startHttpRequest(HttpClientRequest request) {
		return super.startHttpRequest(prepareRequest(request));
	}

	@Override
	public HttpClientResponse startMutexHttpRequest(HttpClientRequest request) {
		return super.startMutexHttpRequest(prepareRequest(request));
	}

	private HttpClientRequest prepareRequest(HttpClientRequest request) {
		// Runs before the URL is rewritten, so the login or ping completes before this request
		// goes out.
		sendLoginIfNecessary();

		request.addHeaderLine("User-Agent", "sydeto-android;" + mVersion);

		String url = request.getUrl();
		try {
			// A relative path such as "/search" gets the server's scheme, host and port, while an
			// absolute URL keeps its own host; on failure the request keeps its original URL.
			url = new URL(mSydetoServerUrl, request.getUrl()).toExternalForm();
			request.setUrl(url);
		} catch (Exception e) {
			Log.e(this, e);
		}

		return request;
	}

	/**
	 * logs in (or only pings when no login data is set) once the last login is longer ago than the timeout -
	 * limited to only one attempt at a time
	 */
	private synchronized void sendLoginIfNecessary() {
		long now = System.currentTimeMillis();
		if ((mLastLogin + mTimeout) <= now) {
			Log.d(this, "Last Login was " + ((now - mLastLogin) / 1000) + " seconds ago" + " (timeout=" + (mTimeout / 1000)
					+ ") - Logging in.");

			// Set before the task runs, so a failed or throwing login is not retried until the
			// timeout passes again.
			mLastLogin = now;
			// A ping is sent only when both values are empty; if just one is empty, a login is
			// still attempted.
			if (mEmail.equals("") && mPassword.equals("")) {
				// no login data provided, just ping the server
				new PingTask(mContext).syncPing();
			} else {
				// do a login
				new LoginTask(mContext, mEmail, mPassword).syncLogin();
			}
		}
	}
}
