package at.sydeto.android.analytics;

import android.app.Application;
import android.content.Context;

import at.sydeto.android.R;
import at.sydeto.android.util.Log;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

@Deprecated
public class SydetoGASessionManager
{
	protected String apiKey;
	protected Integer dispatchIntervalSecs;
	protected int activityCount = 0;
	protected Context context;
	
	protected static SydetoGASessionManager INSTANCE;
	
	protected SydetoGASessionManager(final String apiKey, int dispatchIntervalSecs, Application context) {
		this.apiKey = apiKey;
		this.dispatchIntervalSecs = dispatchIntervalSecs;
		this.context = context;
	}
	
	/**
	 * dispatchIntervalSecs stays null, so the session starts without an interval argument.
	 */
	protected SydetoGASessionManager(final String apiKey, Application context) {
		this.apiKey = apiKey;
		this.context = context;
	}

	/**
	 * When an activity is showed, this method should increment the activity count.
	 * Only if the activity count reaches 1 then a session is created (yeah so that' s
	 * also the case when the app is retrieved from the home screen rather than created new).
	 * 
	 * Should be called when the respective activity is created by the system
	 */
	public void incrementActivityCount() {
		Log.v(this, "incrementing");
		// A session starts only on the 0 to 1 transition, including when returning from the home
		// screen.
		if (activityCount == 0) {
			Log.v(this, "starting session");
			if (dispatchIntervalSecs == null) {
				GoogleAnalyticsTracker.getInstance().startNewSession(apiKey, context);
			} else {
				GoogleAnalyticsTracker.getInstance().startNewSession(apiKey, dispatchIntervalSecs.intValue(), context);
			}
		}
		activityCount++;
	}
	
	/**
	 * When the activity is not showed anymore that means it is hidden or destroyed, this
	 * method should be called to decrement the activity count. If the count reaches zero
	 * than the current session needs to be terminated (yeah it also happens when the 
	 * users hits the home button ;-)
	 * 
	 * Should be called when the respective activity stops / is destroyed
	 */
	public void decrementActivityCount() {
		Log.v(this, "decrementing");
		// Clamped at 0, so surplus decrements never go negative. Each surplus decrement still
		// calls stopSession again.
		activityCount = Math.max(activityCount-1, 0);
		if (activityCount == 0) {
			Log.v(this, "stopping session");
			GoogleAnalyticsTracker.getInstance().stopSession();
		}
	}

	public static SydetoGASessionManager getInstance(Application application)
	{
		if(INSTANCE == null) {
			// The first call fixes the property id and a 10 second interval. Later Application
			// arguments are ignored.
			INSTANCE = new SydetoGASessionManager(application.getString(R.string.abstract__google_analytics_web_property_id), 10, application);
		}
		return INSTANCE;
	}
	
	public static SydetoGASessionManager getInstance() 
	{
		// Null until getInstance(Application) has run once.
		return INSTANCE;
	}
	
	
}
