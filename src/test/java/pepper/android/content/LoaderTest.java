/*
 * Checks that Loader hands a Result carrying both data and an error to a listener registered
 * through the support Loader API, unchanged.
 */
package pepper.android.content;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoaderTest {

	/**
	 * A concrete Result type, so one value can be built that carries data and an error together.
	 */
	static class Answer extends Loader.Result<String> {
		Answer(String data, Exception error) {
			super(data, error);
		}
	}

	@Test
	public void aStartedLoaderDeliversItsResultWithTheError() {
		final List<Loader.Result<String>> got = new ArrayList<Loader.Result<String>>();
		Loader<Loader.Result<String>> loader = new Loader<Loader.Result<String>>(RuntimeEnvironment.getApplication()) {
			@Override
			protected void onStartLoading() {
				// The result is delivered synchronously inside startLoading(), so the list is
				// already filled when startLoading() returns.
				deliverResult(new Answer("data", new IOException("offline")));
			}
		};
		// The listener is registered under id 0 and only collects what it receives.
		loader.registerListener(0, new android.support.v4.content.Loader.OnLoadCompleteListener<Loader.Result<String>>() {
			@Override
			public void onLoadComplete(android.support.v4.content.Loader<Loader.Result<String>> l, Loader.Result<String> data) {
				got.add(data);
			}
		});
		loader.startLoading();

		assertEquals("data", got.get(0).getData());
		assertEquals("offline", got.get(0).getErrorCondition().getMessage());
	}
}
