package pepper.google.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * A very simple {@link TypeAdapterFactory} that calls registered hooks when a
 * value of a type is written or read.
 * 
 * 
 */
public class HookableTypeAdapterFactory implements TypeAdapterFactory {

	/**
	 * A hook to overwrite for a type.
	 * 
	 * @param <T>
	 */
	public static abstract class Hook<T> {

		/**
		 * Call before a value is written.
		 * 
		 * @param out
		 * @param value
		 */
		protected void onWrite(JsonWriter out, T value) {
		}

		/**
		 * Call before reading is done
		 * 
		 * @param in
		 */
		protected void beforeRead(JsonReader in) {
		}

		/**
		 * Call after the json document was read into
		 * 
		 * @param value
		 * @return
		 */
		protected T afterRead(T value) {
			// By default the value read is returned unchanged.
			return value;
		}

	}

	private static class HookTypeAdapter<T> extends TypeAdapter<T> {

		private final TypeAdapter<T> mDelegate;

		private final Hook<T> mHook;

		public HookTypeAdapter(TypeAdapter<T> delegate, Hook<T> hook) {
			this.mDelegate = delegate;
			this.mHook = hook;
		}

		@Override
		public void write(JsonWriter out, T value) throws IOException {
			// The hook runs before the delegate writes any token for this value.
			mHook.onWrite(out, value);
			mDelegate.write(out, value);
		}

		@Override
		public T read(JsonReader in) throws IOException {
			// beforeRead sees the reader before the value is consumed; afterRead may replace the
			// result.
			mHook.beforeRead(in);
			return mHook.afterRead(mDelegate.read(in));
		}

	}

	/**
	 * Hooks are looked up by the exact Type. A hook for List.class does not match List<String>,
	 * and a hook for a class does not match its subclasses.
	 */
	private final Map<Type, Hook<?>> mHooks;

	public HookableTypeAdapterFactory() {
		mHooks = new HashMap<Type, HookableTypeAdapterFactory.Hook<?>>();
	}

	/**
	 * Registers a hook for the specific type.
	 * 
	 * @param type
	 * @param hook
	 * @return
	 */
	public <T> HookableTypeAdapterFactory setHookForType(Type type, Hook<T> hook) {
		// Registering again for the same type replaces the earlier hook.
		mHooks.put(type, hook);
		return this;
	}

	/*
	 * (non-Javadoc)
	 * @see com.google.gson.TypeAdapterFactory#create(com.google.gson.Gson,
	 * com.google.gson.reflect.TypeToken)
	 */
	@Override
	public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
		// This cast is unchecked: setHookForType does not tie the type to the hook's T, so a
		// mismatched pair fails only at runtime.
		Hook<T> hook = (Hook<T>) mHooks.get(type.getType());
		// Skipping this factory avoids recursion and yields the adapter Gson would use without it.
		TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
		if (hook != null) {
			return new HookTypeAdapter<T>(delegate, hook);
		}
		// A type without a hook gets that adapter unchanged.
		return delegate;
	}

}
