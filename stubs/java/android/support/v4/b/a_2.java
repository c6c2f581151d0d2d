/*
 * Stand-in for the support library's ArrayMap (android.support.v4.util.ArrayMap) under its
 * obfuscated name android.support.v4.b.a_2. It keeps its entries in the framework's
 * android.util.ArrayMap (a final class, so it is held rather than extended).
 */
package android.support.v4.b;

import android.util.ArrayMap;

public class a_2<K, V> {

    private final ArrayMap<K, V> map = new ArrayMap<K, V>();

    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    public V get(Object key) {
        return map.get(key);
    }

    public V put(K key, V value) {
        return map.put(key, value);
    }

    public void clear() {
        map.clear();
    }
}
