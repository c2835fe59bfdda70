/*
 * An LruCache with the default sizeOf, so maxSize counts entries, not bytes.
 */
package com.core.utils.cache;

import android.util.LruCache;

/**
 * 内存缓存，超过容量时淘汰最久未使用的条目
 */
public class MemCache<K, V> extends LruCache<K, V> {

    public MemCache(int maxSize) {
        super(maxSize);
    }
}
