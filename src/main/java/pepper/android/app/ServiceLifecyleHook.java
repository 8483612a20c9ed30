/*
 * Callbacks forwarded by the base service, one for each lifecycle method it overrides; all of them
 * return void.
 */
package pepper.android.app;

import android.content.Intent;

public interface ServiceLifecyleHook
{
	public void onCreate();
	
	public void onStartCommand(Intent intent, int flags, int startId);
	
	public void onBind(Intent intent);
	
	public void onUnbind(Intent intent);
	
	public void onDestroy();
}
