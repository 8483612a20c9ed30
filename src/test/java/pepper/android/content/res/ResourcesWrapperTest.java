/*
 * Checks that ResourcesWrapper turns label/value array resources into an insertion-ordered
 * LinkedHashMap keyed by label. It also checks the map's position lookups: index to key, key or
 * value to index, -1 for a value that is not present, and null for an index past the end.
 */
package pepper.android.content.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import at.sydeto.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pepper.java.util.LinkedHashMap;

@RunWith(RobolectricTestRunner.class)
public class ResourcesWrapperTest {

	@Test
	public void labelValueItemsBecomeAnOrderedMapThatIsSearchedByPosition() {
		ResourcesWrapper wrapper = new ResourcesWrapper(RuntimeEnvironment.getApplication().getResources());

		// In this array the first label maps to -1. The entry with value 1.5 sits at index 2, so
		// value lookup and index lookup must agree on that position.
		LinkedHashMap<String, Float> rooms = wrapper.getFloatMap(R.array.abstract__estatesearchsettings__rooms_from__choices);
		assertEquals("egal", rooms.findKeyByIndex(0));
		assertEquals(Float.valueOf(-1f), rooms.get("egal"));
		assertEquals(2, rooms.findIndexByValue(1.5f));
		assertEquals("ab 1,5", rooms.findKeyByIndex(2));
		assertEquals(-1, rooms.findIndexByValue(99f));
		// size() is one past the last index, so the lookup returns null instead of throwing.
		assertNull(rooms.findKeyByIndex(rooms.size()));

		// The values of string maps stay strings, even when they look numeric.
		LinkedHashMap<String, String> types = wrapper.getStringMap(R.array.abstract__biete_inserat__object_type__choices);
		assertEquals(1, types.findIndexByKey("Wohnungen"));
		assertEquals("202", types.get("Wohnungen"));
	}
}
