/*
 * Checks that two adjustments both apply when Gson reads an Item: the delegate named by Item's
 * DefaultGsonFactoryDelegate annotation trims the name, and the per-type hook of
 * HookableTypeAdapterFactory increments count. Writing the item back must then give the adjusted
 * values.
 */
package pepper.google.gson;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HookableTypeAdapterFactoryTest {

	@DefaultGsonFactoryDelegate(TrimmingDelegate.class)
	static class Item {
		String name;
		int count;
	}

	public static class TrimmingDelegate implements GsonFactoryDelegate {
		@Override
		public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typetoken, TypeAdapterFactory parent) {
			// getDelegateAdapter with parent skips that factory and returns the next adapter Gson
			// would choose, so the wrapper does not end up calling itself.
			return new PassthroughGsonAdapter<T>(gson.getDelegateAdapter(parent, typetoken)) {
				@Override
				public T read(JsonReader reader) throws IOException {
					T value = super.read(reader);
					((Item) value).name = ((Item) value).name.trim();
					return value;
				}
			};
		}
	}

	@Test
	public void annotatedDelegateAndTypeHookBothRun() {
		HookableTypeAdapterFactory hooks = new HookableTypeAdapterFactory().setHookForType(Item.class,
				new HookableTypeAdapterFactory.Hook<Item>() {
					@Override
					protected Item afterRead(Item value) {
						value.count++;
						return value;
					}
				});
		Gson gson = new GsonBuilder().registerTypeAdapterFactory(hooks)
				.registerTypeAdapterFactory(GsonFactoryDelegate.FACTORY).create();

		// Worked example: name "  flat " trims to "flat" and count 1 becomes 2, and both the
		// fields and the serialized JSON must show this.
		Item item = gson.fromJson("{\"name\":\"  flat \",\"count\":1}", Item.class);

		assertEquals("flat", item.name);
		assertEquals(2, item.count);
		assertEquals("{\"name\":\"flat\",\"count\":2}", gson.toJson(item));
	}
}
