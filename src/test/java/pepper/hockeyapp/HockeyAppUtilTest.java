/*
 * Checks that reportCaughtExceptionSilently writes one .stacktrace file, naming the wrapped
 * exception, to the application's files directory. It then checks that execute handles the pending
 * report so that no such file remains.
 */
package pepper.hockeyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HockeyAppUtilTest {

	@Test
	public void caughtExceptionsAreSavedAsReportsAndHandedOnAtExecute() throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		HockeyAppUtil.reportCaughtExceptionSilently(new IOException("offline"));

		File[] reports = reports(app);
		assertEquals(1, reports.length);
		String report = new String(Files.readAllBytes(reports[0].toPath()), "UTF-8");
		assertTrue(report, report.contains("CaughtThrowable: caught: java.io.IOException: offline"));

		HockeyAppUtil.execute(app);
		assertEquals(0, reports(app).length);
	}

	private static File[] reports(Application app) {
		// Only .stacktrace files are counted, so other files in the directory do not change the
		// expected numbers.
		return app.getFilesDir().listFiles((dir, name) -> name.endsWith(".stacktrace"));
	}
}
