/*
 * Gives every activity callback of ActivityLifecycleHook an empty body, onCreate through onDestroy
 * and including onRestart, so an instance changes nothing about the activity.
 */
package pepper.android.app;

import android.os.Bundle;

/**
 * Hook base that ignores every callback; subclasses override only the ones they need.
 */
public class NoopActivityLifecycleHook
	implements ActivityLifecycleHook
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		
	}

	@Override
	public void onStart()
	{
		
	}

	@Override
	public void onRestart()
	{
		
	}

	@Override
	public void onResume()
	{
		
	}

	@Override
	public void onPause()
	{
		
	}

	@Override
	public void onStop()
	{
		
	}

	@Override
	public void onDestroy()
	{

	}
}
