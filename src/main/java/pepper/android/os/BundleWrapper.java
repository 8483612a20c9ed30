/*
 * Wraps an Android Bundle so callers read typed values with a fallback and need not handle absent
 * keys. The constructor fixes the one Bundle that every getter reads. Each getter starts from the
 * caller's default and replaces it only when containsKey finds the key. Any exception thrown by
 * the read is swallowed, so the default is kept. The static type of the default picks the
 * overload: getInt(k, 5) returns int, while getInt(k, (Integer) null) can return null for an
 * absent key.
 */
package pepper.android.os;

import android.os.Bundle;

import java.io.Serializable;

/**
 * Bundle wrapper.
 */
public class BundleWrapper {
	
	/**
	 * Never null once constructed, so the getters skip null checks.
	 */
	private final Bundle mBundle;
	
	/**
	 * With allowNullBundle true, a null bundle becomes an empty Bundle, and every getter then
	 * returns its default. With false, a null bundle throws NullPointerException.
	 */
	public BundleWrapper(Bundle pBundle, boolean allowNullBundle) {
		if (pBundle == null && allowNullBundle)
			pBundle = new Bundle();
		if (pBundle == null)
			throw new NullPointerException();
		mBundle = pBundle;
	}
	
	public BundleWrapper(Bundle pBundle) {
		this(pBundle, true);
	}
	
	public boolean getBoolean(String pKey, boolean pDefault) {
		boolean v = pDefault;
		// A key stored with another type still counts as present, so the Bundle's own read decides
		// the result. The default survives only for an absent key or a thrown exception.
		if (mBundle.containsKey(pKey)) try {
			v = mBundle.getBoolean(pKey);
		} catch (Exception e) {}
		return v;
	}
	
	public Boolean getBoolean(String pKey, Boolean pDefault) {
		Boolean v = pDefault;
		if (mBundle.containsKey(pKey)) try {
			// The primitive read is autoboxed, so a present key never yields a null default.
			v = mBundle.getBoolean(pKey);
		} catch (Exception e) {}
		return v;
	}
	
	public float getFloat(String pKey, float pDefault) {
		float v = pDefault;
		if (mBundle.containsKey(pKey)) try {
			v = mBundle.getFloat(pKey);
		} catch (Exception e) {}
		return v;
	}
	
	public Float getFloat(String pKey, Float pDefault) {
		Float v = pDefault;
		if (mBundle.containsKey(pKey)) try {
			v = mBundle.getFloat(pKey);
		} catch (Exception e) {}
		return v;
	}
	
	public double getDouble(String pKey, double pDefault) {
		double v = pDefault;
		if (mBundle.containsKey(pKey)) try {
			v = mBundle.getDouble(pKey);
		} catch (Exception e) {}
		return v;
	}
	
	public Double getDouble(String pKey, Double pDefault) {
		Double v = pDefault;
		if (mBundle.containsKey(pKey)) try {
			v = mBundle.getDouble(pKey);
		} catch (Exception e) {}
		return v;
	}
	
	public int getInt(String pKey, int pDefault) {
		int v = pDefault;
		if (mBundle.containsKey(pKey)) try {
			v = mBundle.getInt(pKey);
		} catch (Exception e) {}
		return v;
	}
	
	public Integer getInt(String pKey, Integer pDefault) {
		Integer v = pDefault;
		if (mBundle.containsKey(pKey)) try {
			v = mBundle.getInt(pKey);
		} catch (Exception e) {}
		return v;
	}
	
	public long getLong(String pKey, long pDefault) {
		long v = pDefault;
		if (mBundle.containsKey(pKey)) try {
			v = mBundle.getLong(pKey);
		} catch (Exception e) {}
		return v;
	}
	
	public Long getLong(String pKey, Long pDefault) {
		Long v = pDefault;
		if (mBundle.containsKey(pKey)) try {
			v = mBundle.getLong(pKey);
		} catch (Exception e) {}
		return v;
	}
	
	public String getString(String pKey, String pDefault) {
		String v = pDefault;
		// A key present with a null value returns null, not pDefault.
		if (mBundle.containsKey(pKey)) try {
			v = mBundle.getString(pKey);
		} catch (Exception e) {}
		return v;
	}
	
	public String[] getStringArray(String pKey, String[] pDefault) {
		String[] v = pDefault;
		if (mBundle.containsKey(pKey)) try {
			v = mBundle.getStringArray(pKey);
		} catch (Exception e) {}
		return v;
	}
	
	public Serializable getSerializable(String pKey, Serializable pDefault) {
		Serializable v = pDefault;
		if (mBundle.containsKey(pKey)) try {
			v = mBundle.getSerializable(pKey);
		} catch (Exception e) {}
		return v;
	}
	
	public Class<?> getSerializedClass(String pKey, Class<?> pDefault) {
		Class<?> v = pDefault;
		if (mBundle.containsKey(pKey)) try {
			// The cast fails for any stored Serializable that is not a Class, and catching that
			// ClassCastException leaves pDefault in place.
			v = (Class<?>) mBundle.getSerializable(pKey);
		} catch (Exception e) {}
		return v;
	}
	
}
