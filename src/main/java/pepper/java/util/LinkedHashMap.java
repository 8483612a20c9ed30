/*
 * Adds index lookups that walk the map in iteration order, which here is insertion order. Each
 * lookup therefore costs time in proportion to the position or the size.
 */
package pepper.java.util;

import java.util.Iterator;
import java.util.Map;

/**
 * java.util.LinkedHashMap that can also be read by position: keys and values are numbered in
 * insertion order, starting at 0.
 */
public class LinkedHashMap<K, V> extends java.util.LinkedHashMap<K, V> {

	private static final long serialVersionUID = 1L;

	/**
	 * @return the key at the given position, or null when the position is out of range
	 */
	public K findKeyByIndex(int index) {
		if (index < 0 || index >= size()) {
			return null;
		}
		// Skips index keys and returns the next one; for keys a, b, c, index 2 skips a and b and
		// returns c.
		Iterator<K> it = keySet().iterator();
		for (int i = 0; i < index; i++) {
			it.next();
		}
		return it.next();
	}

	/**
	 * @return the position of the key, or -1 when it is not in the map
	 */
	public int findIndexByKey(K key) {
		int i = 0;
		for (K k : keySet()) {
			// Null-aware equality, so a null key is found as well.
			if (k == null ? key == null : k.equals(key)) {
				return i;
			}
			i++;
		}
		return -1;
	}

	/**
	 * @return the position of the first entry holding the value, or -1 when no entry holds it
	 */
	public int findIndexByValue(V value) {
		int i = 0;
		for (Map.Entry<K, V> entry : entrySet()) {
			V v = entry.getValue();
			if (v == null ? value == null : v.equals(value)) {
				return i;
			}
			i++;
		}
		return -1;
	}

}
