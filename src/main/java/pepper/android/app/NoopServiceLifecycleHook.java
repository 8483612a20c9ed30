/*
 * Gives empty bodies for all five service callbacks, so a subclass overrides only the ones it
 * needs.
 */
package pepper.android.app;

import android.content.Intent;

public class NoopServiceLifecycleHook
	implements ServiceLifecyleHook
{
	@Override
	public void onCreate()
	{
		
	}

	@Override
	public void onStartCommand(Intent intent, int flags, int startId)
	{
		
	}

	@Override
	public void onBind(Intent intent)
	{
		
	}

	@Override
	public void onUnbind(Intent intent)
	{
		
	}

	@Override
	public void onDestroy()
	{

	}
}
