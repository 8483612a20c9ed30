/*
 * Checks the SharedPreferences wrapper. Types the platform lacks (double, int arrays with null
 * elements, string arrays and enums by name) must round-trip through edit() and commit(). Empty
 * arrays must come back empty, not null. A value stored under another type must yield the given
 * fallback. Change listeners must receive the wrapper itself rather than the underlying platform
 * object.
 */
package pepper.android.content;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesTest {

	private final SharedPreferences mPrefs = SharedPreferences.getContextPreferences(
			RuntimeEnvironment.getApplication(), "test", Context.MODE_PRIVATE);

	/**
	 * A one-element array, so the anonymous listener can store the instance it was handed.
	 */
	private final SharedPreferences[] mChangedIn = new SharedPreferences[1];

	@Test
	public void valuesComeBackInTheirOwnEncodingAndListenersGetTheWrapper() {
		mPrefs.registerOnSharedPreferenceChangeListener(new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				mChangedIn[0] = sharedPreferences;
			}
		});
		mPrefs.edit()
				.putDouble("d", 0.1 + 0.2)
				.putIntArray("ia", new Integer[] { 1, null, 3 })
				.putStringArray("sa", new String[] { "a", "b" })
				.putEnumByName("e", TimeUnit.SECONDS)
				.commit();

		// The delta of 0 demands the exact double, which is not 0.3. The stored encoding must
		// therefore keep every bit.
		assertEquals(0.1 + 0.2, mPrefs.getDouble("d", 0), 0);
		// The null in the middle must survive storage and come back as null.
		assertArrayEquals(new Integer[] { 1, null, 3 }, mPrefs.getIntArray("ia", (Integer[]) null));
		assertArrayEquals(new String[] { "a", "b" }, mPrefs.getStringArray("sa", null));
		assertEquals(TimeUnit.SECONDS, mPrefs.getEnumByName(TimeUnit.class, "e", TimeUnit.DAYS));
		// a value of another type gives the error value
		assertEquals(TimeUnit.DAYS, mPrefs.getEnumByName(TimeUnit.class, "sa", null, TimeUnit.DAYS));
		// Idling runs any listener callbacks posted to the main looper before the listener's
		// argument is checked.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		assertSame(mPrefs, mChangedIn[0]);
	}

	@Test
	public void emptyIntArraysComeBackEmpty() {
		// Both the primitive and the boxed overloads are covered. A null default would show up if
		// an empty array were stored as missing.
		mPrefs.edit().putIntArray("i", new int[0]).putIntArray("I", new Integer[0]).commit();
		assertArrayEquals(new int[0], mPrefs.getIntArray("i", (int[]) null));
		assertArrayEquals(new Integer[0], mPrefs.getIntArray("I", (Integer[]) null));
	}

	@Test
	public void putStringSetStoresTheSet() {
		Set<String> set = new HashSet<String>(Arrays.asList("x", "y"));
		// The editor is held as the platform Editor type, so putStringSet is reached through that
		// interface and must still store the set.
		android.content.SharedPreferences.Editor editor = mPrefs.edit().putStringSet("s", set);
		editor.commit();
		assertEquals(set, mPrefs.getStringSet("s", null));
	}
}
