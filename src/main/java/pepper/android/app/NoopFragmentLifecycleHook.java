/*
 * Gives every FragmentLifecycleHook callback an empty body, so a subclass writes only the
 * callbacks it cares about.
 */
package pepper.android.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Hook base that ignores every callback; subclasses override only the ones they need.
 * onCreateView hands back the view it gets, so the fragment's view stays as it is.
 */
public class NoopFragmentLifecycleHook
	implements FragmentLifecycleHook
{
	@Override
	public void onAttach(android.app.Activity activity)
	{
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, View view)
	{
		// Returning the given view rather than null means a hook that does not override this
		// method keeps the fragment's view. An override returns the view the fragment is to use,
		// either this one or a replacement.
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState)
	{
		
	}

	@Override
	public void onStart()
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
	public void onDestroyView()
	{
		
	}

	@Override
	public void onDestroy()
	{
		
	}

	@Override
	public void onDetach()
	{

	}
}
