package pepper.google.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

/**
 * A simple {@link GsonFactoryDelegate} that delegates to {@link Gson} its default behavior
 * ({@link Gson#getDelegateAdapter(TypeAdapterFactory, TypeToken)}) and returns a
 * PassthroughTypeAdapter ({@link PassthroughGsonAdapter}).
 * 
 */
public class PassthroughGsonFactoryDelegate implements GsonFactoryDelegate {

	/*
	 * (non-Javadoc)
	 * @see pepper.google.gson.GsonFactoryDelegate#create(com.google.gson.Gson,
	 * com.google.gson.reflect.TypeToken, com.google.gson.TypeAdapterFactory)
	 */
	@Override
	public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typetoken, TypeAdapterFactory parent) {
		// The parent is the factory that picked this delegate. Passing it makes Gson skip that
		// factory, so the lookup cannot loop back into FACTORY.
		TypeAdapter<T> delegate = gson.getDelegateAdapter(parent, typetoken);
		// The wrapper changes nothing by itself. It is a base that subclasses can override.
		return new PassthroughGsonAdapter<T>(delegate);
	}

}
