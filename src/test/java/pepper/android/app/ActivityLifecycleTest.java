package pepper.android.app;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityLifecycleTest {

	public static class HostActivity extends FragmentActivity {
		final List<String> calls = new ArrayList<String>();

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			getHookConnector().register(new NoopActivityLifecycleHook() {
				@Override
				public void onStart() {
					calls.add("hook start in " + getState());
				}

				@Override
				public void onPause() {
					calls.add("hook pause in " + getState());
				}
			});
			super.onCreate(savedInstanceState);
			executeWhenResumed(new Runnable() {
				@Override
				public void run() {
					calls.add("queued ran in " + getState());
				}
			});
		}
	}

	@Test
	public void hooksFollowTheLifecycleAndQueuedWorkRunsOnResume() {
		ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).create();
		HostActivity activity = controller.get();
		assertEquals(ActivityStateTrackable.ActivityState.CREATED, activity.getState());
		assertEquals(0, activity.calls.size());

		controller.start().resume().pause();

		assertEquals("hook start in STARTED", activity.calls.get(0));
		assertEquals("queued ran in RESUMED", activity.calls.get(1));
		assertEquals("hook pause in RESUMED", activity.calls.get(2));
		assertEquals(ActivityStateTrackable.ActivityState.PAUSED, activity.getState());
	}
}
