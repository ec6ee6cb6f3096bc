/* Replacement of the base-data module's distributed cache of one region: a plain map of text values. */
package kd.fi.bd.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DistributeCache {

    private final Map<String, String> values = new ConcurrentHashMap<>();

    public void put(String key, String value) {
        values.put(key, value);
    }

    /** The value under that key, or null. */
    public String get(String key) {
        return values.get(key);
    }
}
