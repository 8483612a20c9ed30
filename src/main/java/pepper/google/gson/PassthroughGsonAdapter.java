/*
 * Forwards reads and writes unchanged to a wrapped adapter. Subclasses can override read or write
 * and still reach the wrapped behavior through the protected delegate.
 */
package pepper.google.gson;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Passes through the TypeAdapter delegated to this instance.
 * 
 */
public class PassthroughGsonAdapter<T> extends TypeAdapter<T> {

	protected final TypeAdapter<T> mDelegate;

	public PassthroughGsonAdapter(TypeAdapter<T> delegate) {
		this.mDelegate = delegate;
	}

	@Override
	public T read(JsonReader reader) throws IOException {
		return mDelegate.read(reader);
	}

	@Override
	public void write(JsonWriter writer, T value) throws IOException {
		mDelegate.write(writer, value);
	}

}
