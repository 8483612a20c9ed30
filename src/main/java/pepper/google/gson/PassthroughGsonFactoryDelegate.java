package pepper.google.gson;

import jarjar.kqihtm.gson.Gson;
import jarjar.kqihtm.gson.TypeAdapter;
import jarjar.kqihtm.gson.TypeAdapterFactory;
import jarjar.kqihtm.gson.reflect.TypeToken;

/**
 * A simple {@link GsonFactoryDelegate} that delegates to {@link Gson} its default behavior
 * ({@link Gson#getDelegateAdapter(TypeAdapterFactory, TypeToken)}) and returns a
 * PassthroughTypeAdapter ({@link PassthroughGsonAdapter}).
 * 
 */
public class PassthroughGsonFactoryDelegate implements GsonFactoryDelegate {

	/*
	 * (non-Javadoc)
	 * @see pepper.google.gson.GsonFactoryDelegate#create(jarjar.kqihtm.gson.Gson,
	 * jarjar.kqihtm.gson.reflect.TypeToken, jarjar.kqihtm.gson.TypeAdapterFactory)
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
