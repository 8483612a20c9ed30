/*
 * Extends the Google Maps support map fragment so that it records the last lifecycle callback it
 * passed through and forwards every callback to a set of registered hooks. On the way up (attach
 * through resume) the base class runs first, then mState is set, then the hooks run. On the way
 * down (pause through detach) the hooks run first, then the base class, then mState is set.
 * Callers use getState or inStateWithManipulatableView to decide whether the map view may be
 * touched.
 */
package pepper.android.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMapOptions;

import java.util.HashSet;
import java.util.Set;

public class SupportMapFragment extends com.google.android.gms.maps.SupportMapFragment implements FragmentStateTrackable {



	/**
	 * Field initializers run before this body, so mState is INITIALIZER only while construction is
	 * in progress and CONSTRUCTED once the object exists.
	 */
	public SupportMapFragment() {
		mState = FragmentState.CONSTRUCTED;
	}

	/**
	 * Puts the options into a new arguments Bundle under SUPPORT_MAP_BUNDLE_KEY and sets it on a
	 * fresh instance, so setArguments always happens before the fragment is added.
	 */
	public static SupportMapFragment newInstance(GoogleMapOptions options) {
		Bundle args = new Bundle();
		args.putParcelable(SUPPORT_MAP_BUNDLE_KEY, options);
		SupportMapFragment fragment = new SupportMapFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Hooks live in a HashSet, so adding an equal hook twice keeps one copy and the order in which
	 * hooks are called is not defined; a null hook is accepted and skipped by every loop.
	 */
	protected void addFragmentLifecycleHook(FragmentLifecycleHook hook) {
		mLifecycleHooks.add(hook);
	}

	@Override
	public FragmentState getState() {
		return mState;
	}

	@Override
	public boolean inStateWithManipulatableView() {
		// True only for STARTED, RESUMED and PAUSED, the span from onStart until onStop, and false
		// for every other listed state. A state with no case throws when Application.DEBUG() is
		// true and otherwise returns false.
		boolean ret = false;
		switch (mState) {

		case INITIALIZER:
			ret = false;
			break;
		case CONSTRUCTED:
			ret = false;
			break;
		case ATTACHED:
			ret = false;
			break;
		case CREATED:
			ret = false;
			break;
		case CREATED_VIEW:
			ret = false;
			break;
		case ACTIVITY_CREATED:
			ret = false;
			break;
		case VIEW_STATE_RESTORED:
			ret = false;
			break;
		case STARTED:
			ret = true;
			break;
		case RESUMED:
			ret = true;
			break;
		case PAUSED:
			ret = true;
			break;
		case STOPPED:
			ret = false;
			break;
		case DESTROYED_VIEW:
			ret = false;
			break;
		case DESTROYED:
			ret = false;
			break;
		case DETACHED:
			ret = false;
			break;
		default:
			if (Application.DEBUG()) throw new IllegalStateException("missing case in switch");
			break;
		}
		return ret;
	}

	@Override
	public void onAttach(android.app.Activity activity) {
		super.onAttach(activity);
		mState = FragmentState.ATTACHED;

		for (FragmentLifecycleHook hook : mLifecycleHooks) {
			if (null != hook) hook.onAttach(activity);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mState = FragmentState.CREATED;

		for (FragmentLifecycleHook hook : mLifecycleHooks) {
			if (null != hook) hook.onCreate(savedInstanceState);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		mState = FragmentState.CREATED_VIEW;

		// Each hook receives the view returned so far, and its return value replaces it, so hooks
		// can wrap or swap the map view; with no hooks the base class view is returned unchanged.
		for (FragmentLifecycleHook hook : mLifecycleHooks) {
			if (null != hook) v = hook.onCreateView(inflater, container, savedInstanceState, v);
		}

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mState = FragmentState.ACTIVITY_CREATED;

		for (FragmentLifecycleHook hook : mLifecycleHooks) {
			if (null != hook) hook.onActivityCreated(savedInstanceState);
		}
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		mState = FragmentState.VIEW_STATE_RESTORED;

		for (FragmentLifecycleHook hook : mLifecycleHooks) {
			if (null != hook) hook.onViewStateRestored(savedInstanceState);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		mState = FragmentState.STARTED;

		for (FragmentLifecycleHook hook : mLifecycleHooks) {
			if (null != hook) hook.onStart();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mState = FragmentState.RESUMED;

		for (FragmentLifecycleHook hook : mLifecycleHooks) {
			if (null != hook) hook.onResume();
		}
	}

	@Override
	public void onPause() {
		// Hooks are told before super.onPause runs, and mState changes to PAUSED only after super
		// returns, so during the hooks getState still reports RESUMED.
		for (FragmentLifecycleHook hook : mLifecycleHooks) {
			if (null != hook) hook.onPause();
		}

		super.onPause();
		mState = FragmentState.PAUSED;
	}

	@Override
	public void onStop() {
		for (FragmentLifecycleHook hook : mLifecycleHooks) {
			if (null != hook) hook.onStop();
		}
		super.onStop();
		mState = FragmentState.STOPPED;
	}

	@Override
	public void onDestroyView() {
		for (FragmentLifecycleHook hook : mLifecycleHooks) {
			if (null != hook) hook.onDestroyView();
		}

		super.onDestroyView();
		mState = FragmentState.DESTROYED_VIEW;
	}

	@Override
	public void onDestroy() {
		for (FragmentLifecycleHook hook : mLifecycleHooks) {
			if (null != hook) hook.onDestroy();
		}

		super.onDestroy();
		mState = FragmentState.DESTROYED;
	}

	@Override
	public void onDetach() {
		for (FragmentLifecycleHook hook : mLifecycleHooks) {
			if (null != hook) hook.onDetach();
		}

		super.onDetach();
		mState = FragmentState.DETACHED;
	}

	private FragmentState mState = FragmentState.INITIALIZER;
	private Set<FragmentLifecycleHook> mLifecycleHooks = new HashSet<FragmentLifecycleHook>();

	private static final String SUPPORT_MAP_BUNDLE_KEY = "MapOptions";
}
