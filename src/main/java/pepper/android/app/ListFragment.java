/*
 * List fragment that tracks its lifecycle position and passes each fragment callback on to
 * registered hooks. Going up, the platform method runs first, then the state is set, then the
 * hooks run; going down, the hooks run first under the old state, then the platform method, then
 * the new state. Other code can add hooks through the connector returned by getHookConnector. In
 * onCreateView each hook may replace the view the previous one produced.
 */
package pepper.android.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.Set;

public class ListFragment extends android.support.v4.app.ListFragment implements FragmentStateTrackable
{	
	private FragmentState mState = FragmentState.INITIALIZER;
	/**
	 * Being a HashSet, a hook added twice is kept once, iteration order is undefined, and a null
	 * entry is skipped by every loop.
	 */
	private final Set<FragmentLifecycleHook> mLifecycleHooks = new HashSet<FragmentLifecycleHook>();
	private final Fragment.HookConnector mHookConnector = new Fragment.HookConnector()
	{
		@Override
		public void register(FragmentLifecycleHook fragmentLifecycleHook)
		{
			addFragmentLifecycleHook(fragmentLifecycleHook);
		}
	};
	
	public ListFragment()
	{
		super();
		
		mState = FragmentState.CONSTRUCTED;
	}
	
	protected Fragment.HookConnector getHookConnector()
	{
		return mHookConnector;
	}
	
	protected void addFragmentLifecycleHook(FragmentLifecycleHook fragmentLifecycleHook)
	{
		mLifecycleHooks.add(fragmentLifecycleHook);
	}
	
	@Override
	public FragmentState getState()
	{
		return mState;
	}

	@Override
	public boolean inStateWithManipulatableView()
	{
		// Returns true only for STARTED, RESUMED and PAUSED; a stopped fragment, or one that has
		// not yet started, returns false, and so does every teardown state.
		switch (mState)
		{
			case INITIALIZER:
			case CONSTRUCTED:
			case ATTACHED:
			case CREATED:
			case CREATED_VIEW:
			case ACTIVITY_CREATED:
			case VIEW_STATE_RESTORED:
			case STOPPED:
				return false;

			case STARTED:
				return true;

			case RESUMED:
				return true;

			case PAUSED:
				return true;

			case DESTROYED_VIEW:
			case DESTROYED:
			case DETACHED:
				return false;

			// No enum constant reaches this branch. A constant added later throws in debug builds;
			// otherwise it falls through to false.
			default:
			{
				if (Application.DEBUG())
				{
					throw new IllegalStateException("missing case in switch");
				}
			}
		}

		return false;
	}

	@Override
	public void onAttach(android.app.Activity activity)
	{
		super.onAttach(activity);
		mState = FragmentState.ATTACHED;
		for (FragmentLifecycleHook fragmentLifecycleHook : mLifecycleHooks)
		{
			if (fragmentLifecycleHook != null)
			{
				fragmentLifecycleHook.onAttach(activity);
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mState = FragmentState.CREATED;
		for (FragmentLifecycleHook fragmentLifecycleHook : mLifecycleHooks)
		{
			if (fragmentLifecycleHook != null)
			{
				fragmentLifecycleHook.onCreate(savedInstanceState);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Chain: each hook gets the view returned so far and returns the view to pass on. With two
		// hooks that each wrap the view, which wrapper ends up outermost depends on HashSet order.
		// A hook returning null hands null to the next one.
		View v = super.onCreateView(inflater, container, savedInstanceState);
		mState = FragmentState.CREATED_VIEW;
		for (FragmentLifecycleHook fragmentLifecycleHook : mLifecycleHooks)
		{
			if (fragmentLifecycleHook != null)
			{
				v = fragmentLifecycleHook.onCreateView(inflater, container, savedInstanceState, v);
			}
		}
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		mState = FragmentState.ACTIVITY_CREATED;
		for (FragmentLifecycleHook fragmentLifecycleHook : mLifecycleHooks)
		{
			if (fragmentLifecycleHook != null)
			{
				fragmentLifecycleHook.onActivityCreated(savedInstanceState);
			}
		}		
	}
	
	@Override
	public void onViewStateRestored(Bundle savedInstanceState)
	{
		super.onViewStateRestored(savedInstanceState);
		mState = FragmentState.VIEW_STATE_RESTORED;
		for (FragmentLifecycleHook fragmentLifecycleHook : mLifecycleHooks)
		{
			if (fragmentLifecycleHook != null)
			{
				fragmentLifecycleHook.onViewStateRestored(savedInstanceState);
			}
		}
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		mState = FragmentState.STARTED;
		for (FragmentLifecycleHook fragmentLifecycleHook : mLifecycleHooks)
		{
			if (fragmentLifecycleHook != null)
			{
				fragmentLifecycleHook.onStart();
			}
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		mState = FragmentState.RESUMED;
		for (FragmentLifecycleHook fragmentLifecycleHook : mLifecycleHooks)
		{
			if (fragmentLifecycleHook != null)
			{
				fragmentLifecycleHook.onResume();
			}
		}
	}
	
	@Override
	public void onPause()
	{
		// Hooks run while the state still reads RESUMED, so inStateWithManipulatableView is true
		// for them.
		for (FragmentLifecycleHook fragmentLifecycleHook : mLifecycleHooks)
		{
			if (fragmentLifecycleHook != null)
			{
				fragmentLifecycleHook.onPause();
			}
		}
		super.onPause();
		mState = FragmentState.PAUSED;
	}
	
	@Override
	public void onStop()
	{
		for (FragmentLifecycleHook fragmentLifecycleHook : mLifecycleHooks)
		{
			if (fragmentLifecycleHook != null)
			{
				fragmentLifecycleHook.onStop();
			}
		}
		super.onStop();
		mState = FragmentState.STOPPED;
	}
	
	@Override
	public void onDestroyView()
	{
		// Hooks run before the platform removes the view, while the view still exists.
		for (FragmentLifecycleHook fragmentLifecycleHook : mLifecycleHooks)
		{
			if (fragmentLifecycleHook != null)
			{
				fragmentLifecycleHook.onDestroyView();
			}
		}
		super.onDestroyView();
		mState = FragmentState.DESTROYED_VIEW;
	}
	
	@Override
	public void onDestroy()
	{
		for (FragmentLifecycleHook fragmentLifecycleHook : mLifecycleHooks)
		{
			if (fragmentLifecycleHook != null)
			{
				fragmentLifecycleHook.onDestroy();
			}
		}
		super.onDestroy();
		mState = FragmentState.DESTROYED;
	}
	
	@Override
	public void onDetach()
	{
		for (FragmentLifecycleHook fragmentLifecycleHook : mLifecycleHooks)
		{
			if (fragmentLifecycleHook != null)
			{
				fragmentLifecycleHook.onDetach();
			}
		}
		super.onDetach();
		mState = FragmentState.DETACHED;
	}
}
