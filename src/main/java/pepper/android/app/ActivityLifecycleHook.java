/*
 * Mirrors the Activity lifecycle callbacks one to one, so a hook can follow an activity from
 * onCreate, which gets the saved state, through onDestroy.
 */
package pepper.android.app;

import android.os.Bundle;

/**
 * Callbacks return nothing, so hooks cannot change what the activity does.
 */
public interface ActivityLifecycleHook
{
	public void onCreate(Bundle savedInstanceState);
	
	public void onStart();
	
	public void onRestart();
	
	public void onResume();
	
	public void onPause();
	
	public void onStop();
	
	public void onDestroy();
}
