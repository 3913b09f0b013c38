package com.elrara.call.imagecache;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps values up to maxSize, measured by sizeOf (1 per entry unless overridden). A get or put
 * makes an entry the most recently used; when the total passes maxSize the least recently used
 * entries are dropped first. Null values are kept too, so a key can be remembered as "nothing
 * there".
 */
public class LruCache<K, V> {

	private final LinkedHashMap<K, V> map;
	private final int maxSize;
	private int size;

	public LruCache(int maxSize) {
		if (maxSize <= 0) {
			throw new IllegalArgumentException("maxSize <= 0");
		}
		this.maxSize = maxSize;
		// Access order: iteration starts at the least recently used entry.
		this.map = new LinkedHashMap<K, V>(16, 0.75f, true);
	}

	public synchronized final V get(K key) {
		return map.get(key);
	}

	public synchronized final boolean containsKey(K key) {
		return map.containsKey(key);
	}

	public synchronized final V put(K key, V value) {
		V previous = map.put(key, value);
		if (previous != null) {
			size -= sizeOf(key, previous);
		}
		if (value != null) {
			size += sizeOf(key, value);
		}
		trimToSize();
		return previous;
	}

	private void trimToSize() {
		Iterator<Map.Entry<K, V>> it = map.entrySet().iterator();
		while (size > maxSize && it.hasNext()) {
			Map.Entry<K, V> eldest = it.next();
			if (eldest.getValue() != null) {
				size -= sizeOf(eldest.getKey(), eldest.getValue());
			}
			it.remove();
		}
	}

	/**
	 * The size of one entry in the units of maxSize. Null values are never measured.
	 */
	protected int sizeOf(K key, V value) {
		return 1;
	}
}
