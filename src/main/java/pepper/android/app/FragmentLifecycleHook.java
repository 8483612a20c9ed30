/*
 * Declares callbacks that follow an android.app.Fragment's life from attach to detach, so code can
 * be plugged into a fragment. NoopFragmentLifecycleHook implements them all in a way that leaves
 * the fragment as it is.
 */
package pepper.android.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Callbacks return nothing, except onCreateView: it gets the view built so far and returns the
 * view the fragment goes on with.
 */
public interface FragmentLifecycleHook
{
	/**
	 * Takes the Activity form of the attach callback, not a Context.
	 */
	public void onAttach(android.app.Activity activity);
	
	public void onCreate(Bundle savedInstanceState);
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, View view);
	
	public void onActivityCreated(Bundle savedInstanceState);
	
	public void onViewStateRestored(Bundle savedInstanceState);
	
	public void onStart();
	
	public void onResume();
	
	public void onPause();
	
	public void onStop();
	
	public void onDestroyView();
	
	public void onDestroy();
	
	public void onDetach();
}
