/*
 * Accumulates logs per key in insertion order. A log added under a key already present is folded
 * into the log held there with Log.add; the first log of a key is kept as given.
 */
package kd.fi.gl.balcal;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 按维度汇总的日志列表
 */
public class LogList<K> {

    private final Map<K, Log> data = new LinkedHashMap<>();

    public void add(K key, Log log) {
        Log exist = data.get(key);
        if (exist == null) {
            data.put(key, log);
        } else {
            exist.add(log);
        }
    }

    public Map<K, Log> getData() {
        return data;
    }

    public boolean isEmpty() {
        return data.isEmpty();
    }

    /**
     * Number of distinct keys.
     */
    public int size() {
        return data.size();
    }

    public void clear() {
        data.clear();
    }
}
