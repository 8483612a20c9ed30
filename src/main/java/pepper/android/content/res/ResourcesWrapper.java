/*
 * Turns string-array resources into ordered maps. getStringMap splits each item, and getIntegerMap
 * and getFloatMap call it first and then convert the values. The map keeps the items' order
 * because the returned map is the position-indexed LinkedHashMap.
 */
package pepper.android.content.res;

import android.content.res.Resources;

import pepper.java.util.LinkedHashMap;

/**
 * Reads string arrays whose items are written as "label|value" into maps from label to value, in
 * the order of the items. An item without "|" or with nothing after it maps its label to null.
 */
public class ResourcesWrapper {

	/**
	 * Only the first separator splits an item: 'a|b|c' gives label 'a' and value 'b|c'.
	 */
	private static final String SEPARATOR = "|";

	private final Resources mResources;

	public ResourcesWrapper(Resources resources) {
		mResources = resources;
	}

	public LinkedHashMap<String, String> getStringMap(int arrayResId) {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		for (String item : mResources.getStringArray(arrayResId)) {
			int idx = item.indexOf(SEPARATOR);
			String label = (idx < 0) ? item : item.substring(0, idx);
			String value = (idx < 0) ? "" : item.substring(idx + SEPARATOR.length());
			// Both sides are trimmed, so ' A | 2 ' maps 'A' to '2'. A repeated label keeps its
			// first position but takes the later value.
			map.put(label.trim(), value.trim().length() == 0 ? null : value.trim());
		}
		return map;
	}

	/**
	 * @throws NumberFormatException when a value is not a whole number
	 */
	public LinkedHashMap<String, Integer> getIntegerMap(int arrayResId) {
		LinkedHashMap<String, Integer> map = new LinkedHashMap<String, Integer>();
		for (java.util.Map.Entry<String, String> entry : getStringMap(arrayResId).entrySet()) {
			// Null values pass through as null. Other values must be whole decimal numbers, so
			// '1.5' throws.
			map.put(entry.getKey(), entry.getValue() == null ? null : Integer.valueOf(entry.getValue()));
		}
		return map;
	}

	/**
	 * @throws NumberFormatException when a value is not a number
	 */
	public LinkedHashMap<String, Float> getFloatMap(int arrayResId) {
		LinkedHashMap<String, Float> map = new LinkedHashMap<String, Float>();
		for (java.util.Map.Entry<String, String> entry : getStringMap(arrayResId).entrySet()) {
			map.put(entry.getKey(), entry.getValue() == null ? null : Float.valueOf(entry.getValue()));
		}
		return map;
	}

}
