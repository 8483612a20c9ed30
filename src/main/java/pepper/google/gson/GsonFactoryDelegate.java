/*
 * Lets a type choose its own Gson adapter by annotation. FACTORY reads DefaultGsonFactoryDelegate
 * on the raw type and creates the named delegate through its no-argument constructor. It passes
 * itself as parent so the delegate can look up the next adapter in line with getDelegateAdapter.
 */
package pepper.google.gson;

import com.zalroto.android.pepper.Log;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

public interface GsonFactoryDelegate {

	static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {

		@SuppressWarnings("unchecked")
		@Override
		public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typetoken) {
			// see whether a default type is specified
			Class<? super T> clazz = typetoken.getRawType();

			DefaultGsonFactoryDelegate defaultDelegate = clazz.getAnnotation(DefaultGsonFactoryDelegate.class);
			TypeAdapter<T> adapter = null;
			if (defaultDelegate != null) {
				// create and initialize the default delegate if specified
				Class<? extends GsonFactoryDelegate> delegateClazz = defaultDelegate.value();

				try {
					GsonFactoryDelegate delegate = delegateClazz.newInstance();

					// obtain the adapter from the chosen FactoryDelegate
					adapter = delegate.create(gson, typetoken, this);
				} catch (InstantiationException e) {
					Log.e(this, e);
				} catch (IllegalAccessException e) {
					Log.e(this, e);
				}
			}
			// Null tells Gson that this factory does not handle the type. That happens for
			// unannotated types or when the delegate cannot be created.
			return adapter;
		}

	};

	<T> TypeAdapter<T> create(Gson gson, TypeToken<T> typetoken, TypeAdapterFactory parent);
}
