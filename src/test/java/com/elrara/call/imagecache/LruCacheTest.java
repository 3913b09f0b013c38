package com.elrara.call.imagecache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The chat picture cache sizes entries by bytes; contact pictures remember "no picture" as null.
 */
public class LruCacheTest {

	@Test
	public void theLeastRecentlyUsedEntriesLeaveWhenTheSizesPassTheMaximum() {
		LruCache<String, String> cache = new LruCache<String, String>(10) {
			@Override
			protected int sizeOf(String key, String value) {
				return value.length();
			}
		};
		cache.put("a", "aaaa");
		cache.put("b", "bbbb");
		cache.get("a");
		// 4 + 4 + 3 > 10: b, the least recently used, goes
		cache.put("c", "ccc");
		assertNull(cache.get("b"));
		assertEquals("aaaa", cache.get("a"));
		// replacing a value counts only the new size
		cache.put("c", "cc");
		cache.put("d", "dddd");
		assertEquals("aaaa", cache.get("a"));
		assertEquals("cc", cache.get("c"));
		assertEquals("dddd", cache.get("d"));
	}

	@Test
	public void aNullValueIsRememberedAndTakesNoRoom() {
		LruCache<String, String> cache = new LruCache<String, String>(1);
		cache.put("a", null);
		cache.put("b", "b");
		assertTrue(cache.containsKey("a"));
		assertNull(cache.get("a"));
		assertFalse(cache.containsKey("c"));
	}
}
