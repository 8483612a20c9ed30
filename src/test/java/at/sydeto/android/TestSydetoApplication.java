/*
 * Resets state in place before the app's own onCreate. Each listed singleton gets all its instance
 * fields copied from a newly made object, and one singleton's static INSTANCE field is cleared
 * instead.
 */
package at.sydeto.android;

import at.sydeto.android.analytics.SydetoGASessionManager;
import at.sydeto.android.backend.SydetoHttpClientManager;
import at.sydeto.android.estatesearch.model.SydetoEstateDataList;
import at.sydeto.android.favorites.model.SydetoFavoritesDataList;
import at.sydeto.android.inserieren.model.SydetoBieteInserierenDataList;
import at.sydeto.android.inserieren.model.SydetoBieteInserierenOneEstate;
import at.sydeto.android.inserieren.model.SydetoSucheInserierenDataList;

import com.zalroto.oewa.OEWAWrapper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The app's application for tests (robolectric.properties). Robolectric keeps static singletons
 * from one test to the next, where a device starts a new process; so each start first gives the
 * app's singletons the state of a fresh instance, then starts as the app does.
 */
public class TestSydetoApplication extends SydetoApplication {

	@Override
	public void onCreate() {
		// Each object keeps its identity; only its field values change.
		for (Object singleton : new Object[] { SydetoHttpClientManager.instance(), SydetoEstateDataList.instance(),
				SydetoFavoritesDataList.instance(), SydetoBieteInserierenDataList.instance(),
				SydetoSucheInserierenDataList.instance(), SydetoBieteInserierenOneEstate.instance(),
				SydetoLocationManager.instance(), OEWAWrapper.instance() }) {
			reset(singleton);
		}
		try {
			Field instance = SydetoGASessionManager.class.getDeclaredField("INSTANCE");
			instance.setAccessible(true);
			// Setting a static field passes null as the target object.
			instance.set(null, null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		// super runs last, so the app starts on the reset state.
		super.onCreate();
	}

	private static void reset(Object singleton) {
		try {
			// The no-argument constructor is used even when it is private, giving the state a
			// first start would see.
			Constructor<?> constructor = singleton.getClass().getDeclaredConstructor();
			constructor.setAccessible(true);
			Object fresh = constructor.newInstance();
			// Walks up to Object, so fields declared in superclasses are reset too.
			for (Class<?> c = singleton.getClass(); c != Object.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					// Static fields are left alone, so class-wide values such as the instance
					// reference stay as they are.
					if (!Modifier.isStatic(f.getModifiers())) {
						f.setAccessible(true);
						f.set(singleton, f.get(fresh));
					}
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
