/*
 * Map activity with the same lifecycle tracking, hook dispatch and deferred-until-resumed queue as
 * the fragment activity. Going up, the platform runs first and then the state and the hooks; going
 * down, the hooks run first under the old state. It has no hook connector, so hooks are added only
 * through addActivityLifecycleHook by subclasses or the class itself. In debug builds the window
 * is registered with ViewServer on create, focused on resume and removed on destroy.
 */
package pepper.android.app;

import android.os.Bundle;

import com.android.debug.hv.ViewServer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pepper.google.analytics.GoogleAnalyticsWrapper;

public abstract class MapActivity extends com.google.android.maps.MapActivity
	implements ActivityStateTrackable
{
	private GoogleAnalyticsWrapper mGAWrapper;
	private ActivityState mState = ActivityState.INITIALIZER;
	
	/**
	 * A HashSet, so order is undefined and duplicates collapse.
	 */
	private Set<ActivityLifecycleHook> mLifecycleHooks = new HashSet<ActivityLifecycleHook>();
	private List<Runnable> mExecuteWhenResumedQueue = new ArrayList<Runnable>();
	/**
	 * Drains the queue in insertion order on each resume; RESUMED is set before this runs.
	 */
	private ActivityLifecycleHook mExecuteWhenResumedHook = new NoopActivityLifecycleHook()
	{
		public void onResume()
		{
			for (Runnable runnable : mExecuteWhenResumedQueue)
			{
				runnable.run();
			}			
			
			mExecuteWhenResumedQueue.clear();
		}
	};
	
	public MapActivity()
	{
		super();
		addActivityLifecycleHook(mExecuteWhenResumedHook);
		mState = ActivityState.CONSTRUCTED;
	}

	@Override
	public ActivityState getState()
	{
		return mState;
	}
	
	protected void addActivityLifecycleHook(ActivityLifecycleHook lifecycleHook)
	{
		mLifecycleHooks.add(lifecycleHook);
	}
	
	/**
	 * Each call adds a separate hook. If it is called after onStart, the keep-alive starts only at
	 * the next start.
	 */
	protected void activateGAKeepAlive()
	{
		mGAWrapper = GoogleAnalyticsWrapper.instance();
		addActivityLifecycleHook(new NoopActivityLifecycleHook()
		{
			public void onStart()
			{
				mGAWrapper.keepSessionAlive(this);
			}
			
			public void onStop()
			{
				mGAWrapper.giveSessionLeaveToStop(this);
			}
		});		
	}
	
	/**
	 * While STOPPED, runnables a then b are queued and run as a, b on the next resume.
	 */
	protected void executeWhenResumed(Runnable runnable)
	{
		if (getState() == ActivityState.RESUMED)
		{
			runnable.run();
		}
		else
		{
			mExecuteWhenResumedQueue.add(runnable);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mState = ActivityState.CREATED;
		for (ActivityLifecycleHook lifecycleHook : mLifecycleHooks)
		{
			if (lifecycleHook != null)
			{
				lifecycleHook.onCreate(savedInstanceState);
			}
		}
		
		if (Application.DEBUG())
		{
			ViewServer.get(this).addWindow(this);
		}
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		mState = ActivityState.STARTED;
		for (ActivityLifecycleHook lifecycleHook : mLifecycleHooks)
		{
			if (lifecycleHook != null)
			{
				lifecycleHook.onStart();
			}
		}
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		// This leaves the state at STOPPED until onStart.
		for (ActivityLifecycleHook lifecycleHook : mLifecycleHooks)
		{
			if (lifecycleHook != null)
			{
				lifecycleHook.onRestart();
			}
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		mState = ActivityState.RESUMED;
		for (ActivityLifecycleHook lifecycleHook : mLifecycleHooks)
		{
			if (lifecycleHook != null)
			{
				lifecycleHook.onResume();
			}
		}
		if (Application.DEBUG())
		{
			ViewServer.get(this).setFocusedWindow(this);
		}
	}
	
	@Override
	protected void onPause()
	{
		for (ActivityLifecycleHook lifecycleHook : mLifecycleHooks)
		{
			if (lifecycleHook != null)
			{
				lifecycleHook.onPause();
			}
		}
		super.onPause();
		mState = ActivityState.PAUSED;
	}
	
	@Override
	protected void onStop()
	{
		for (ActivityLifecycleHook lifecycleHook : mLifecycleHooks)
		{
			if (lifecycleHook != null)
			{
				lifecycleHook.onStop();
			}
		}
		super.onStop();
		mState = ActivityState.STOPPED;
	}
	
	@Override
	protected void onDestroy()
	{
		for (ActivityLifecycleHook lifecycleHook : mLifecycleHooks)
		{
			if (lifecycleHook != null)
			{
				lifecycleHook.onDestroy();
			}
		}
		super.onDestroy();
		mState = ActivityState.DESTROYED;
		if (Application.DEBUG())
		{
			ViewServer.get(this).removeWindow(this);
		}
	}
}
