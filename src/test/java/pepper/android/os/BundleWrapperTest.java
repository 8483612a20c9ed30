/*
 * Checks that BundleWrapper gives the stored value when the key is present. It gives the caller's
 * default when the key is absent, when the bundle is null, or when the stored value is not a
 * Class. Building one with a null bundle and false as the second argument throws.
 */
package pepper.android.os;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BundleWrapperTest {

	@Test
	public void storedValuesWinAndMissingOrUnreadableOnesGiveTheDefault() {
		Bundle bundle = new Bundle();
		bundle.putString("tag", "map");
		bundle.putSerializable("class", String.class);
		bundle.putSerializable("notAClass", "x");
		BundleWrapper args = new BundleWrapper(bundle);

		assertEquals("map", args.getString("tag", "list"));
		assertEquals(7, args.getInt("count", 7));
		assertEquals(String.class, args.getSerializedClass("class", null));
		// A String is stored under this key, so asking for a Class must give the default
		// Integer.class rather than fail with a cast error.
		assertEquals(Integer.class, args.getSerializedClass("notAClass", Integer.class));
		assertEquals("list", new BundleWrapper(null).getString("tag", "list"));
	}

	@Test(expected = NullPointerException.class)
	public void aMissingBundleIsRefusedWhenNotAllowed() {
		new BundleWrapper(null, false);
	}
}
