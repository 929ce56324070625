package com.brirebex.musicclient.image.core;

import android.util.LruCache;

/**
 * A memory cache that drops the least recently used entries past maxSize; subclasses say what an
 * entry weighs with sizeOf.
 */
public class LruMemoryCache<K, V> extends LruCache<K, V> {
	public LruMemoryCache(int maxSize) {
		super(maxSize);
	}
}
