package com.uc.tudoo.util.cache;

/**
 * A key-value store of response bodies with their times.
 */
public interface Cache {

    void initialize();

    /** The entry stored under key, or null. */
    CacheEntry get(String key);

    void put(String key, CacheEntry entry);

    class CacheEntry {
        public byte[] data;
        /** Length of the cached content, as the writer counts it. */
        public int size;
        /** Times in ms since the epoch. */
        public long createTime;
        public long expireTime;
        public long softExpireTime;

        /** True when the entry is older than maxAgeMillis. */
        public boolean isExpired(long maxAgeMillis) {
            return System.currentTimeMillis() - createTime > maxAgeMillis;
        }
    }
}
