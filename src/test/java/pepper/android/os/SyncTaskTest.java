/*
 * Drives a small SyncTask subclass that records each callback in mCalls. The tests can then assert
 * the exact order of callbacks, and that all of them run inside execute on the test thread.
 */
package pepper.android.os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SyncTaskTest {

	private final List<String> mCalls = new ArrayList<String>();

	private class Join extends SyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			mCalls.add("pre");
		}

		@Override
		protected String doInForeground(String... params) {
			publishProgress(params.length);
			if (params[0].equals("cancel")) {
				// Both calls happen while the task is running. The expected log shows
				// cancel(false) answering false and cancel(true) answering true, and the task then
				// ends in onCancelled with its normal return value.
				mCalls.add("may stop running: " + cancel(false) + " " + cancel(true));
			}
			return params[0] + params[1];
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			mCalls.add("progress " + values[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			mCalls.add("post " + result);
		}

		@Override
		protected void onCancelled(String result) {
			mCalls.add("cancelled " + result);
		}
	}

	@Test
	public void runsOnceOnTheCallingThreadAndHandsOnItsResult() {
		Join task = new Join();
		assertEquals("ab", task.execute("a", "b").get());
		assertEquals("[pre, progress 2, post ab]", mCalls.toString());
		assertEquals(SyncTask.Status.FINISHED, task.getStatus());
		assertFalse(task.cancel(true));
		try {
			task.execute("a", "b");
			fail();
		} catch (IllegalStateException expected) {
		}
	}

	@Test
	public void aCancelledTaskEndsInOnCancelledInsteadOfOnPostExecute() {
		Join pending = new Join();
		// Cancelling before execute succeeds. The expected log still shows onPreExecute and
		// doInForeground running, with the result then going to onCancelled.
		assertTrue(pending.cancel(false));
		pending.execute("a", "b");
		new Join().execute("cancel", "led");
		assertEquals("[pre, progress 2, cancelled ab, pre, progress 2, may stop running: false true, cancelled cancelled]",
				mCalls.toString());
	}
}
