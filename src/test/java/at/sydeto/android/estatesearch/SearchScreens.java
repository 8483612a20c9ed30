/*
 * Shared base for the search tests. It starts the app as the launcher does: the splash screen
 * first, then the main screen from the intent the splash sends. It also runs a first search and
 * offers helpers for finding views, clicking and waiting. waitRunning advances the main looper's
 * clock on every poll, so timed code in the app keeps running. holdSerialTasks blocks AsyncTask's
 * serial executor so a test can act while downloads are pending. fiveTimesTheEstates restarts the
 * shared backend on the same port with a larger data set.
 */
package at.sydeto.android.estatesearch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import at.sydeto.android.AppTest;
import at.sydeto.android.R;
import at.sydeto.android.estatesearch.model.SydetoEstateDataList;
import at.sydeto.android.mainscreen.SydetoAppDrawerActivity;
import at.sydeto.android.startscreen.SydetoStartScreen;

import backend.BackendServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The way into the search screens, as the launcher starts the app, for the search job tests. */
abstract class SearchScreens extends AppTest {

	/** The launcher's splash, then the main screen it leads to. */
	static SydetoAppDrawerActivity startApp() {
		return startMain().get();
	}

	static ActivityController<SydetoAppDrawerActivity> startMain() {
		SydetoStartScreen splash = Robolectric.buildActivity(SydetoStartScreen.class).setup().get();
		// One second of main-thread time lets the splash finish and start the main screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(SydetoAppDrawerActivity.class.getName(), next.getComponent().getClassName());
		// Built from the splash's own intent, so the main screen sees the same extras as in a real
		// start.
		return Robolectric.buildActivity(SydetoAppDrawerActivity.class, next).setup();
	}

	/**
	 * Waits as the main thread would, letting the clock run (the result list polls its running
	 * searches once a second).
	 */
	static void waitRunning(String what, final Callable<Boolean> condition) throws Exception {
		waitFor(what, new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// 250 ms per poll, so the list's one-second poll runs about once every four
				// checks.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
				return condition.call();
			}
		});
	}

	/**
	 * Runs the backend on its data with every estate five times (under new ids), so that a search
	 * has more hits than one page.
	 */
	void fiveTimesTheEstates() throws Exception {
		JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/backend/estates.json")), "UTF-8")).getAsJsonObject();
		JsonArray estates = root.getAsJsonArray("estates");
		// Iterates over a copy, because copies are added to the same array during the loop.
		for (JsonElement e : estates.deepCopy()) {
			for (int k = 1; k < 5; k++) {
				JsonObject copy = e.getAsJsonObject().deepCopy();
				// New ids are the original plus 10000, 20000, 30000 and 40000, so 1031 gives 11031
				// up to 41031. Everything else, coordinates included, stays the same.
				copy.addProperty("objid", copy.get("objid").getAsLong() + 10000 * k);
				estates.add(copy);
			}
		}
		Path file = Files.createTempFile("estates", ".json");
		Files.write(file, root.toString().getBytes("UTF-8"));
		// The same port is reused so the app still reaches the restarted backend.
		int port = backend.getPort();
		backend.stop();
		System.setProperty("backend.data", file.toString());
		try {
			backend = BackendServer.start(port);
		} finally {
			// The property and the temporary file are removed whether the start succeeds or
			// throws.
			System.clearProperty("backend.data");
			Files.delete(file);
		}
	}

	/** Starts the app and searches with the settings' first-start values (flats to rent). */
	static SydetoAppDrawerActivity searchFlats() throws Exception {
		final SydetoAppDrawerActivity main = startApp();
		click(main.getSupportFragmentManager().findFragmentByTag("search_settings_fragment").getView(), R.id.sydeto__searchsettings__submitsearchbutton);
		waitRunning("results", new Callable<Boolean>() {
			public Boolean call() {
				// Requires hits loaded and no download running, so the first page is complete.
				return SydetoEstateDataList.instance().getLoadedCount() > 0 && !SydetoEstateDataList.instance().isLoading();
			}
		});
		return main;
	}

	static View results(SydetoAppDrawerActivity main) {
		return main.getSupportFragmentManager().findFragmentByTag("searchresult_master_fragment").getView();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static void click(View root, int id) {
		root.findViewById(id).performClick();
		// Idling the main looper runs what the click posted before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Holds back the app's background tasks until the returned latch is counted down. */
	static CountDownLatch holdSerialTasks() {
		final CountDownLatch hold = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs one task at a time, so this blocking task keeps every serial
		// AsyncTask queued after it waiting until the latch is counted down.
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			public void run() {
				try {
					// An interrupt ends the wait early and releases the queue.
					hold.await();
				} catch (InterruptedException e) {
				}
			}
		});
		return hold;
	}
}
