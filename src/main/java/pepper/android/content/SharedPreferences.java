/*
 * Wraps an Android SharedPreferences object and adds typed values the platform lacks by encoding
 * them into supported types: doubles as raw long bits, enums by name, int arrays as
 * semicolon-joined strings and string arrays framed by DELIMITER. Static factories choose which
 * underlying file to wrap. The three-argument getters return defValue when the key is absent and
 * errValue when the stored value cannot be read as the requested type. edit returns an Editor that
 * writes the same encodings, and change listeners are wrapped in proxies that deliver events on
 * the main thread with this wrapper as the source.
 */
package pepper.android.content;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.zalroto.android.pepper.Log;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import pepper.android.app.Fragment;

/**
 * A wrapper for {@link android.content.SharedPreferences} that allows to store
 * more datatypes, e.g. string arrays, int arrays, doubles and enums.
 */
public class SharedPreferences implements android.content.SharedPreferences {
	/**
	 * putStringArray writes this before, between and after every element, and getStringArray
	 * relies on that layout to drop the empty first and last splits.
	 */
	private static final String DELIMITER = "@@";
	
	public static SharedPreferences getApplicationPreferences(Context context) {
		// Creates a new wrapper on every call, so a listener registered through one wrapper cannot
		// be unregistered through another, because each wrapper keeps its own proxy map.
		return new SharedPreferences(
				PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()));
	}

	public static SharedPreferences getActivityPreferences(Activity activity, int mode) {
		return new SharedPreferences(activity.getPreferences(mode));
	}

	public static SharedPreferences getFragmentPreferences(Activity activity, Fragment fragment, int mode) {
		// Uses the fragment's class name as the file name, so every instance of the same fragment
		// class shares one preferences file.
		return getClassPreferences(activity, fragment.getClass(), mode);
	}

	public static SharedPreferences getClassPreferences(Context context, Class<?> clazz, int mode) {	
		return new SharedPreferences(context.getSharedPreferences(clazz.getName(), mode));
	}

	public static SharedPreferences getContextPreferences(Context context, String name, int mode) {
		return new SharedPreferences(context.getSharedPreferences(name, mode));
	}

	public static SharedPreferences getWrappedPreferences(android.content.SharedPreferences preferences) {
		// Returns an existing wrapper as it is instead of wrapping it twice, and passes null
		// through unchanged.
		return preferences == null
				? null
				: preferences instanceof SharedPreferences
					? (SharedPreferences) preferences
					: new SharedPreferences(preferences);
	}
	
	protected SharedPreferences(android.content.SharedPreferences enclosedPreferences) {
		mEnclosedPreferences = enclosedPreferences;
		// Keys are held weakly, so a listener's entry disappears once nothing else references that
		// listener; while the listener is reachable, the map keeps its proxy reachable too.
		mListeners  = new WeakHashMap<Object, OnSharedPreferenceChangeListenerProxy>();
	}

	@Override
	public boolean contains(final String key) {
		return mEnclosedPreferences.contains(key);
	}

	@Override
	public Editor edit() {
		return new Editor(mEnclosedPreferences.edit());
	}
	
	@Override
	public Map<String, ?> getAll() {
		Map<String, ?> all;
		try {
			// A NullPointerException from the underlying getAll is turned into an empty immutable
			// map, so callers get a map instead of an exception.
			all = mEnclosedPreferences.getAll();
		} catch (NullPointerException npe) {
			all = Collections.emptyMap();
		}
		return all;
	}
	
	public boolean getBoolean(final String key, final boolean defValue, final boolean errValue) {
		// errValue survives only when the underlying getter throws ClassCastException because the
		// key holds another type; a missing key yields defValue. getFloat, getInt, getLong,
		// getString and getStringSet follow the same pattern.
		boolean ret = errValue;
		try {
			ret = mEnclosedPreferences.getBoolean(key, defValue);
		} catch (ClassCastException cce) {}
		return ret;
	}

	@Override
	public boolean getBoolean(final String key, final boolean defValue) {
		// Because defValue fills both roles, the two-argument form cannot tell a missing key from
		// a value of the wrong type.
		return getBoolean(key, defValue, defValue);
	}

	public double getDouble(final String key, final double defValue, final double errValue) {
		double ret = errValue;
		try {
			// putDouble stores doubles as their long bit pattern. Passing this constant as the
			// default means a missing key comes back as that constant, which maps to defValue,
			// while any other long is turned back into a double. Any exception, such as a non-long
			// value under the key, leaves errValue.
			long rawbits = mEnclosedPreferences.getLong(key, 9221120304362676224L);
			ret = rawbits == 9221120304362676224L ? defValue : Double.longBitsToDouble(rawbits);
		} catch (Exception e) {}
		return ret;
	}

	public double getDouble(final String key, final double defValue) {
		return getDouble(key, defValue, defValue);
	}

	public <T extends Enum<T>> T getEnumByName(Class<T> enumClass, final String key, final T defValue, final T errValue) {
		T ret;
		try {
			// Reads the name written by putEnumByName. A missing key gives defValue, while a name
			// that is not a constant of enumClass, or a value that is not a string, makes the call
			// throw and return errValue.
			String ev = mEnclosedPreferences.getString(key, null);
			ret = ev != null ? Enum.valueOf(enumClass, ev) : defValue;
		} catch (Exception e) {
			ret = errValue;
		}
		return ret;
	}

	public <T extends Enum<T>> T getEnumByName(Class<T> enumClass, final String key, final T defValue) {
		return getEnumByName(enumClass, key, defValue, defValue);//pass the defValue as the errValue
	}

	public float getFloat(final String key, final float defValue, final float errValue) {
		float ret = errValue;
		try {
			ret = mEnclosedPreferences.getFloat(key, defValue);
		} catch (ClassCastException cce) {}
		return ret;
	}

	@Override
	public float getFloat(final String key, final float defValue) {
		return getFloat(key, defValue, defValue);//pass the defValue as the errValue
	}

	public int getInt(final String key, final int defValue, final int errValue) {
		int ret = errValue;
		try {
			ret = mEnclosedPreferences.getInt(key, defValue);
		} catch (ClassCastException cce) {}
		return ret;
	}

	@Override
	public int getInt(final String key, final int defValue) {
		return getInt(key, defValue, defValue);//pass the defValue as the errValue
	}

	public int[] getIntArray(final String key, final int[] defValue, final int[] errValue) {
		int[] ret = errValue;
		try {
			// Only a missing key yields defValue; a present key whose value is not a string throws
			// ClassCastException and leaves errValue.
			String si = mEnclosedPreferences.getString(key, null);
			if (si != null) {
				// The -1 limit keeps trailing empty entries. For example "1;2;3" gives {1, 2, 3}.
				// An empty string is an empty array. Any entry that is empty or not a number makes
				// parseInt throw, so the whole call returns errValue.
				String[] splits = si.length() == 0 ? new String[0] : si.split(";", -1);
				int[] parsed = new int[splits.length];
				for (int i = 0; i<splits.length; i++) {
					parsed[i] = Integer.parseInt(splits[i]);
				}
				ret = parsed;
			}else {
				ret = defValue;
			}
		}catch (Exception e) {}//do nothing, return errValue;
		return ret;
	}//end of getIntArray

	public int[] getIntArray(final String key, final int[] defValue) {
		return getIntArray(key, defValue, defValue);//pass the defValue as errvalue
	}

	public Integer[] getIntArray(final String key, final Integer[] defValue, final Integer[] errValue) {
		Integer[] ret = errValue;
		try {
			String si = mEnclosedPreferences.getString(key, null);
			if (si != null) {
				String[] splits = si.length() == 0 ? new String[0] : si.split(";", -1);
				Integer[] parsed = new Integer[splits.length];
				for (int i = 0; i<splits.length; i++) {
					// Empty entries become null, matching how putIntArray(String, Integer[])
					// writes nulls. For example "1;;3" gives {1, null, 3}; "" is an empty array.
					if (splits[i] == null) parsed[i] = null;
					else if (splits[i].equals("")) parsed[i] = null;
					else parsed[i] = Integer.valueOf(splits[i]);
				}
				ret = parsed;
			}else {
				ret = defValue;
			}
		}catch (Exception e) {}//do nothing, return errValue;
		return ret;
	}//end of getIntArray

	public Integer[] getIntArray(final String key, final Integer[] defValue) {
		return getIntArray(key, defValue, defValue);//pass the defValue as errvalue
	}

	public long getLong(final String key, final long defValue, final long errValue) {
		long ret = errValue;
		try {
			ret = mEnclosedPreferences.getLong(key, defValue);
		} catch (ClassCastException cce) {}
		return ret;
	}

	@Override
	public long getLong(final String key, final long defValue) {
		return getLong(key, defValue, defValue);
	}

	public String getString(final String key, final String defValue, final String errValue) {
		String ret = errValue;
		try {
			ret = mEnclosedPreferences.getString(key, defValue);
		} catch (ClassCastException cce) {}
		return ret;
	}

	@Override
	public String getString(final String key, final String defValue) {
		return getString(key, defValue, defValue);
	}

	
	@Override
	@TargetApi(11)
	public Set<String> getStringSet(final String key, final Set<String> defValue) {
		return getStringSet(key, defValue, defValue);
	}
	
	@TargetApi(11)
	public Set<String> getStringSet(final String key, final Set<String> defValue, final Set<String> errValue) {
		Set<String> ret = errValue;
		try {
			ret = mEnclosedPreferences.getStringSet(key, defValue);
		} catch (ClassCastException cce) {}
		return ret;
	}


	/**
	 * get string array from prefs
	 * 
	 * @param key
	 * @param defValue
	 * @param errValue
	 * @return
	 */
	public String[] getStringArray(final String key, final String[] defValue, final String[] errValue) {
		String[] ret;
		try {
			// Checks contains instead of relying on a null default, so a missing key gives
			// defValue, while a key holding a non-string makes getString throw ClassCastException,
			// which yields errValue.
			if (contains(key)) {
				String s = mEnclosedPreferences.getString(key, null);
				// For {"a","b"} the stored text is "@@a@@b@@", which split with limit -1 gives
				// {"", "a", "b", ""}; dropping the first and last entries leaves {"a","b"}. An
				// empty array is stored as "@@", which splits into {"", ""} and gives length 0.
				String[] splits = s.split(DELIMITER, -1);

				// If the first split equals the whole string, no delimiter was found, so the value
				// was not written by putStringArray and errValue is returned.
				if (splits[0].intern() == s.intern()) throw new ClassCastException("not a string array stored with putStringArray");

				ret = new String[splits.length - 2];

				for (int i = 1; i < splits.length -1; i++) {
					ret[i-1] = splits[i];
				}
			} else {
				ret = defValue;
			}
		} catch (ClassCastException cce) {
			ret = errValue;
		}
		return ret;
	}//end of getStringArray(String,String[])

	public String[] getStringArray(final String key, final String[] defValue) {
		return getStringArray(key, defValue, defValue);//pass defValue as erroneous return value
	}

	
	@Override
	public void registerOnSharedPreferenceChangeListener(final android.content.SharedPreferences.OnSharedPreferenceChangeListener listener) {
		// The proxy, not the caller's listener, is registered with the underlying preferences, and
		// the map keeps the proxy so that unregister can hand the same object back.
		OnSharedPreferenceChangeListenerProxy listenerProxy = new OnSharedPreferenceChangeListenerProxy(listener);
		mListeners.put(listener, listenerProxy);
		mEnclosedPreferences.registerOnSharedPreferenceChangeListener(listenerProxy);
	}

	
	/**
	 * Works the same as the platform variant, but for listeners of this class's own interface; the
	 * proxy stores the listener in its other slot.
	 */
	public void registerOnSharedPreferenceChangeListener(final SharedPreferences.OnSharedPreferenceChangeListener listener) {
		OnSharedPreferenceChangeListenerProxy listenerProxy = new OnSharedPreferenceChangeListenerProxy(listener);
		mListeners.put(listener, listenerProxy);
		mEnclosedPreferences.registerOnSharedPreferenceChangeListener(listenerProxy);
	}
	
	@Override
	public void unregisterOnSharedPreferenceChangeListener(final android.content.SharedPreferences.OnSharedPreferenceChangeListener listener) {
		// Looks up the proxy created at registration, because the underlying preferences know only
		// the proxy and not the caller's listener.
		OnSharedPreferenceChangeListenerProxy listenerProxy = mListeners.remove(listener);
		mEnclosedPreferences.unregisterOnSharedPreferenceChangeListener(listenerProxy);
	}

	public void unregisterOnSharedPreferenceChangeListener(final SharedPreferences.OnSharedPreferenceChangeListener listener) {
		OnSharedPreferenceChangeListenerProxy listenerProxy = mListeners.remove(listener);
		mEnclosedPreferences.unregisterOnSharedPreferenceChangeListener(listenerProxy);
	}
	
	/**
	 * Like the platform listener, but typed to receive this wrapper, so callbacks can use the
	 * extra getters without a cast.
	 */
	public static interface OnSharedPreferenceChangeListener {
		void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key);
	}
	
	/**
	 * Each put forwards to mEnclosedEditor, encoding the added types the same way the outer
	 * getters decode them, and returns this for chaining; nothing is saved until apply or commit.
	 */
	public static class Editor implements android.content.SharedPreferences.Editor {

		protected Editor(android.content.SharedPreferences.Editor enclosedEditor) {
			mEnclosedEditor = enclosedEditor;
		}

		@Override
		public Editor clear() {
			mEnclosedEditor.clear();
			return this;
		}

		@TargetApi(9)
		@Override
		public void apply() {
			// apply exists only from API level 9, so older devices fall back to a synchronous
			// commit whose result is discarded.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				mEnclosedEditor.apply();
			} else {
				commit();
			}
		}

		@Override
		public boolean commit() {
			return mEnclosedEditor.commit();
		}

		public Editor putAll(Map<String, ?> valueMap) {
			// only the first entry's value is validated
			for (Iterator<?> it = valueMap.entrySet().iterator(); it.hasNext();) {
				@SuppressWarnings("unchecked")
				Map.Entry<String, ?> entry = (Map.Entry<String, ?>) it.next();
				String key = entry.getKey();
				Object value = entry.getValue();
				if (value == null) throw new NullPointerException("map contains null: "+key+" => "+value);
				if (! (    value instanceof Boolean
						|| value instanceof Double
						|| value instanceof Enum<?>
						|| value instanceof Float
						|| value instanceof Integer 
						|| value instanceof Integer[]
						|| value instanceof Long 
						|| value instanceof String
						)) throw new IllegalArgumentException("cannot handle mapping of the value's type: "+key+" => "+value);
				break;
			}//for
			// Writes each entry through the matching typed put, so Double, Enum and Integer[]
			// values get the same encodings as putDouble, putEnumByName and putIntArray and must
			// be read back with the matching getters.
			for (Iterator<?> it = valueMap.entrySet().iterator(); it.hasNext();) {
				@SuppressWarnings("unchecked")
				Map.Entry<String, ?> entry = (Map.Entry<String, ?>) it.next();
				String key = entry.getKey();
				Object value = entry.getValue();
				if (value instanceof Boolean) {
					putBoolean(key, ((Boolean) value).booleanValue());
				}
				if (value instanceof Double) {
					putDouble(key, ((Double) value).doubleValue());
				}
				if (value instanceof Enum<?>) {
					putEnumByName(key, (Enum<?>)value);
				}
				if (value instanceof Float) {
					putFloat(key, ((Float) value).floatValue());
				}
				if (value instanceof Integer) {
					putInt(key, ((Integer) value).intValue());
				}
				if (value instanceof Integer[]) {
					putIntArray(key, (Integer[])value);
				}
				if (value instanceof Long) {
					putLong(key, ((Long)value).longValue());
				}
				if (value instanceof String) {
					putString(key, (String) value);
				}
			}
			return this;
		}

		@Override
		public Editor putBoolean(final String key, final boolean value) {
			mEnclosedEditor.putBoolean(key, value);
			return this;
		}

		public Editor putDouble(final String key, final double value) {
			// Stores the exact bit pattern as a long, so no precision is lost; the key must be
			// read with getDouble, since getLong would return the raw bits.
			long rawbits = Double.doubleToLongBits(value);
			mEnclosedEditor.putLong(key, rawbits);
			return this;
		}

		public Editor putEnumByName(final String key, final Enum<?> value) {
			if (value == null) throw new NullPointerException("value may not be null");
			// Stores name(), so getEnumByName returns its errValue once the constant is renamed or
			// removed.
			mEnclosedEditor.putString(key, value.name());
			return this;
		}

		@Override
		public Editor putFloat(final String key, final float value) {
			mEnclosedEditor.putFloat(key, value);
			return this;
		}

		@Override
		public Editor putInt(final String key, final int value) {
			mEnclosedEditor.putInt(key, value);
			return this;
		}

		public Editor putIntArray(final String key, final int[] value) {
			// For {1, 2, 3} this writes "1;2;3"; an empty array writes "", which getIntArray reads
			// back as an empty array.
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i<value.length; i++) {
				if (i != 0) sb.append(";"); //the following entries can have an initial semicolon
				sb.append(value[i]);
			}
			mEnclosedEditor.putString(key, sb.toString());
			return this;
		}

		/**
		 * storing an Integer-array as one semicolon separated string entry in the prefs
		 * 
		 * @param key - the preference name
		 * @param value - the preference value
		 * @return the editor
		 */
		public Editor putIntArray(final String key, final Integer[] value) {
			// value must not be null, since its length is read before anything is written.
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i<value.length; i++) {
				if (i != 0) sb.append(";"); //the following entries can have an initial semicolon
				if (value[i] != null) sb.append(value[i]); //null is stored as an empty entry
			}
			mEnclosedEditor.putString(key, sb.toString());
			return this;
		}

		@Override
		public Editor putLong(final String key, final long value) {
			mEnclosedEditor.putLong(key, value);
			return this;
		}

		@Override
		public Editor putString(final String key, final String value) {
			mEnclosedEditor.putString(key, value);
			return this;
		}

		public Editor putStringArray(final String key, final String[] value) {
			// The leading DELIMITER plus one after each element gives n+2 splits on read, which
			// getStringArray relies on to drop the outer empty entries.
			StringBuilder sb = new StringBuilder();
			sb.append(DELIMITER);
			for (int i = 0; i<value.length; i++) {
				sb.append(value[i]);
				sb.append(DELIMITER);
			}
			mEnclosedEditor.putString(key, sb.toString());
			return this;
		}

		@Override
		public Editor remove(final String key) {
			mEnclosedEditor.remove(key);
			return this;
		}

		protected final android.content.SharedPreferences.Editor mEnclosedEditor;

		@Override
		public android.content.SharedPreferences.Editor putStringSet(String key, Set<String> values) {
			mEnclosedEditor.putStringSet(key, values);
			return this;
		}

	}//end of class Editor

	/**
	 * All reads, edits and listener registrations go to this object, and the proxies compare each
	 * event's source against it by identity.
	 */
	protected final android.content.SharedPreferences mEnclosedPreferences;
	private WeakHashMap<Object, OnSharedPreferenceChangeListenerProxy> mListeners; 
	/**
	 * Bound to the main looper explicitly, so the wrapper can be built on any thread and proxies
	 * can still post to the main thread.
	 */
	private Handler mMainThreadHandler  = new Handler(Looper.getMainLooper());

	/**
	 * Each proxy holds exactly one non-null listener, chosen by the constructor that built it, and
	 * turns the platform callback into a call on that listener.
	 */
	private class OnSharedPreferenceChangeListenerProxy implements android.content.SharedPreferences.OnSharedPreferenceChangeListener {
		private OnSharedPreferenceChangeListenerProxy(final android.content.SharedPreferences.OnSharedPreferenceChangeListener enclosedListener) {
			mEnclosedAndroidListener = enclosedListener;
			mEnclosedPepperListener = null;
		}
		
		private OnSharedPreferenceChangeListenerProxy(final SharedPreferences.OnSharedPreferenceChangeListener enclosedListener) {
			mEnclosedAndroidListener = null;
			mEnclosedPepperListener = enclosedListener;
		}

		@Override
		public void onSharedPreferenceChanged(final android.content.SharedPreferences sharedPreferences, final String key) {
			// Events from other threads are reposted to the main thread, where this same method
			// runs again and takes the else branch, so listeners always run on the main thread.
			if (Looper.myLooper() != Looper.getMainLooper()) {
				mMainThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						onSharedPreferenceChanged(sharedPreferences, key);
					}
				});
			} else {
				// Only events from the wrapped preferences are expected; any other source is
				// logged, then the proxy throws IllegalStateException on the main thread.
				if (sharedPreferences != mEnclosedPreferences) {
					Log.e(this, "sharedPreferences != mEnclosedPreferences");
	
					throw new IllegalStateException(
							"did not expect to receive an event from " + sharedPreferences
									+ ", because my enclosed object is " + mEnclosedPreferences);
				}
	
				// Listeners receive SharedPreferences.this instead of the platform object, so they
				// see the wrapper and its extra getters.
				if (mEnclosedAndroidListener != null) mEnclosedAndroidListener.onSharedPreferenceChanged(SharedPreferences.this, key);
				if (mEnclosedPepperListener != null) mEnclosedPepperListener.onSharedPreferenceChanged(SharedPreferences.this, key);
			}
		}
		
		private final android.content.SharedPreferences.OnSharedPreferenceChangeListener mEnclosedAndroidListener;
		private final SharedPreferences.OnSharedPreferenceChangeListener mEnclosedPepperListener;
	}
} // end of class SharedPreferences
