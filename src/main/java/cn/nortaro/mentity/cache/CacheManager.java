package cn.nortaro.mentity.cache;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide cache of DAO metadata; entries are never evicted.
 */
public class CacheManager {
	/**
	 * A concurrent map, so gets and puts from different threads need no extra locking.
	 */
	private static final ConcurrentHashMap<String, Cache> caches = new ConcurrentHashMap<String, Cache>();

	/**
	 * @return the cache stored under key, or null when there is none
	 */
	public static Cache getCacheInfo(String key) {
		return caches.get(key);
	}

	public static void putCache(String key, Cache cache) {
		// Replaces any cache already stored under the same key.
		caches.put(key, cache);
	}
}
