/*
 * Checks that the activity, fragment and service bases track their lifecycle state and call
 * registered hooks in step with it. Hooks and queued runnables append to the shared CALLS list
 * together with the state their host reports at that moment. One list comparison therefore checks
 * both the order of the calls and the state each callback saw. CALLS is static, so each host's run
 * clears it first.
 */
package pepper.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityLifecycleTest {

	/**
	 * Static so the hooks built in the static factories below can write to it. It is shared by
	 * every host and never cleared automatically.
	 */
	static final List<String> CALLS = new ArrayList<String>();

	/**
	 * Records the state seen inside the hook callbacks. The expected list shows that the state is
	 * already STARTED when onStart hooks run, but still RESUMED when onPause hooks run.
	 */
	static ActivityLifecycleHook hook(final ActivityStateTrackable host) {
		return new NoopActivityLifecycleHook() {
			@Override
			public void onStart() {
				CALLS.add("hook start in " + host.getState());
			}

			@Override
			public void onPause() {
				CALLS.add("hook pause in " + host.getState());
			}
		};
	}

	/**
	 * Records the state at the moment the runnable runs. The expected list requires RESUMED, not
	 * an earlier state.
	 */
	static Runnable queued(final ActivityStateTrackable host) {
		return new Runnable() {
			@Override
			public void run() {
				CALLS.add("queued ran in " + host.getState());
			}
		};
	}

	/**
	 * Also records whether the fragment reports that its view may be changed, which must be true
	 * during resume.
	 */
	static FragmentLifecycleHook hook(final FragmentStateTrackable host) {
		return new NoopFragmentLifecycleHook() {
			@Override
			public void onResume() {
				CALLS.add("hook resume in " + host.getState() + " " + host.inStateWithManipulatableView());
			}
		};
	}

	public static class HostActivity extends FragmentActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// The hook is registered before super.onCreate, so it is already in place for every
			// later callback. The runnable queued during create must wait for resume; CALLS stays
			// empty after create.
			getHookConnector().register(hook(this));
			super.onCreate(savedInstanceState);
			executeWhenResumed(queued(this));
		}
	}

	public static class PlainHost extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			getHookConnector().register(hook(this));
			super.onCreate(savedInstanceState);
			executeWhenResumed(queued(this));
		}
	}

	public static class MapHost extends MapActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// This base takes its hook through addActivityLifecycleHook rather than the connector,
			// yet the expected call list is the same.
			addActivityLifecycleHook(hook(this));
			super.onCreate(savedInstanceState);
			executeWhenResumed(queued(this));
		}

		@Override
		protected boolean isRouteDisplayed() {
			return false;
		}
	}

	public static class PlainFragment extends Fragment {
		{ getHookConnector().register(hook(this)); }
	}

	public static class ListHost extends ListFragment {
		{ getHookConnector().register(hook(this)); }
	}

	public static class MapFragment extends SupportMapFragment {
		{ addFragmentLifecycleHook(hook(this)); }
	}

	public static class HostService extends Service {
		{
			// The service hook reads the service's own state while onStartCommand runs.
			getHookConnector().register(new NoopServiceLifecycleHook() {
				@Override
				public void onStartCommand(Intent intent, int flags, int startId) {
					CALLS.add("hook start in " + getState());
				}
			});
		}
	}

	@Test
	public void hooksFollowTheLifecycleAndQueuedWorkRunsOnResume() {
		// The same expectations run against all three activity bases.
		for (Class<? extends android.app.Activity> base : Arrays.asList(HostActivity.class, PlainHost.class, MapHost.class)) {
			CALLS.clear();
			ActivityController<? extends android.app.Activity> controller = Robolectric.buildActivity(base).create();
			ActivityStateTrackable activity = (ActivityStateTrackable) controller.get();
			// After create alone, the state is CREATED and neither a hook nor the queued runnable
			// has run.
			assertEquals(ActivityStateTrackable.ActivityState.CREATED, activity.getState());
			assertEquals(0, CALLS.size());

			controller.start().resume().pause();

			assertEquals(base.getName(), Arrays.asList("hook start in STARTED", "queued ran in RESUMED",
					"hook pause in RESUMED"), CALLS);
			assertEquals(ActivityStateTrackable.ActivityState.PAUSED, activity.getState());
		}
	}

	@Test
	public void fragmentAndServiceBasesTrackTheirStateForTheirHooks() {
		for (android.support.v4.app.Fragment fragment : Arrays.asList(new PlainFragment(), new ListHost(), new MapFragment())) {
			CALLS.clear();
			ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
			// commitNow adds the fragment to an already resumed host synchronously, so it reaches
			// resume before pause and stop are driven.
			controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
			controller.pause().stop();

			// During resume the fragment was RESUMED with a manipulatable view. After the host
			// stops, it must be STOPPED and report false.
			assertTrue(fragment.getClass().getName(), CALLS.contains("hook resume in RESUMED true"));
			FragmentStateTrackable tracked = (FragmentStateTrackable) fragment;
			assertEquals(FragmentStateTrackable.FragmentState.STOPPED, tracked.getState());
			assertFalse(tracked.inStateWithManipulatableView());
		}

		CALLS.clear();
		// create, startCommand and destroy run in order. The hook fires once, seeing STARTED, and
		// the state ends as DESTROYED.
		HostService service = Robolectric.buildService(HostService.class).create().startCommand(0, 1).destroy().get();
		assertEquals(Arrays.asList("hook start in STARTED"), CALLS);
		assertEquals(ServiceStateTrackable.ServiceState.DESTROYED, service.getState());
	}
}
