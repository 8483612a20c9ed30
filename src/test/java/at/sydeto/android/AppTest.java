/*
 * Gives each test a fresh replacement backend and helpers that drive the Robolectric main looper.
 * With them a test can start activities, let background work finish and read what the screen
 * shows. waitFor polls a condition while idling the looper, finishBackgroundTasks waits for queued
 * AsyncTasks, follow starts the next activity and shownText gathers visible texts.
 */
package at.sydeto.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Base of the app's job tests: the replacement backend on loopback at the port the app's
 * resources name, and waiting for the app's background tasks as the main thread would.
 */
public abstract class AppTest {

	protected BackendServer backend;

	@Before
	public void startBackend() throws Exception {
		// The port comes from the app's own string resource, so the app reaches this server
		// without further setup.
		backend = BackendServer.start(Integer.parseInt(RuntimeEnvironment.getApplication().getString(R.string.abstract__core__backend_port)));
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling runs the callbacks that background threads posted to the main thread before
			// the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// The 20 ms pause gives worker threads time between rounds.
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Waits until the AsyncTasks queued so far have run, then runs on the main looper what they left for it. */
	public static void finishBackgroundTasks() throws Exception {
		FutureTask<Void> queued = new FutureTask<Void>(new Runnable() {
			public void run() {
			}
		}, null);
		// SERIAL_EXECUTOR runs one task at a time in order, so once this empty task has run, every
		// task queued before it is done.
		AsyncTask.SERIAL_EXECUTOR.execute(queued);
		queued.get();
		// Then whatever those tasks posted, such as onPostExecute calls, runs on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the activity that the given activity started last, as the host would. */
	public static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertTrue("no " + type.getSimpleName() + " started", next != null && next.getComponent().getClassName().equals(type.getName()));
		ActivityController<T> controller = Robolectric.buildActivity(type, next);
		return controller.setup().get();
	}

	/** The texts of the shown text views below a view, one a line. */
	public static String shownText(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// A hidden or gone view skips its whole subtree; empty texts add no line.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
