/*
 * Accumulates government difference logs per key in insertion order; a log added under a key
 * already present is folded into the one held there with GovDiffBalanceLog.add.
 */
package kd.fi.gl.balcal.govt;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 差异项日志列表
 */
public class GovDiffBalanceLogList<K> {

    private final Map<K, GovDiffBalanceLog> data = new LinkedHashMap<>();

    public void add(K key, GovDiffBalanceLog log) {
        GovDiffBalanceLog exist = data.get(key);
        if (exist == null) {
            data.put(key, log);
        } else {
            exist.add(log);
        }
    }

    public Map<K, GovDiffBalanceLog> getData() {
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
