/*
 * Base activity that records where it is in the lifecycle and forwards every lifecycle callback to
 * a set of registered hooks. Going up (create, start, resume), the platform call runs first, then
 * the state is set, then the hooks run. Going down (pause, stop, destroy), the hooks run first
 * while the old state still holds, then the platform call, then the new state. A built-in hook
 * empties a queue of deferred runnables on each resume, which is how executeWhenResumed postpones
 * work.
 */
package pepper.android.app;

import android.os.Bundle;

import com.android.debug.hv.ViewServer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pepper.google.analytics.GoogleAnalyticsWrapper;

public abstract class FragmentActivity extends android.support.v4.app.FragmentActivity
	implements ActivityStateTrackable
{	
	private GoogleAnalyticsWrapper mGAWrapper;
	private ActivityState mState = ActivityState.INITIALIZER;
	
	/**
	 * Being a HashSet, a hook registered twice is kept once and hooks run in no defined order; the
	 * dispatch loops skip a null entry.
	 */
	private Set<ActivityLifecycleHook> mLifecycleHooks = new HashSet<ActivityLifecycleHook>();
	private Activity.HookConnector mHookConnector = new Activity.HookConnector()
	{
		@Override
		public void register(ActivityLifecycleHook lifecycleHook)
		{
			addActivityLifecycleHook(lifecycleHook);
		}
	};
	private List<Runnable> mExecuteWhenResumedQueue = new ArrayList<Runnable>();
	/**
	 * Runs the queued runnables in insertion order, then clears the queue; since RESUMED is
	 * already set, a runnable that calls executeWhenResumed runs its argument at once.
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
	
	public FragmentActivity()
	{
		super();
		// Registered in the constructor so the queue hook exists before any lifecycle callback
		// fires.
		addActivityLifecycleHook(mExecuteWhenResumedHook);
		mState = ActivityState.CONSTRUCTED;
	}

	@Override
	public ActivityState getState()
	{
		return mState;
	}

	protected Activity.HookConnector getHookConnector()
	{
		return mHookConnector;
	}
	
	protected void addActivityLifecycleHook(ActivityLifecycleHook lifecycleHook)
	{
		mLifecycleHooks.add(lifecycleHook);
	}
	
	/**
	 * Each call adds a new hook, so two calls keep the session alive twice per start; this inside
	 * the hook is the hook, not the activity.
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
	 * Example: a and b passed while STOPPED give the queue [a, b], and the next onResume runs a
	 * then b.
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
		// The state stays STOPPED here and becomes STARTED only in the following onStart.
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
		// Hooks see RESUMED during this loop, so executeWhenResumed called from one runs
		// immediately.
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
