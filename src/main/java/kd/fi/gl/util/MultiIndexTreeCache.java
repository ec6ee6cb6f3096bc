/*
 * A cache of nested maps: each key except the last selects a map one level down, and the last key
 * holds the data. retrieval and addData must therefore use the same number of keys, at least one.
 * Only new leaf entries count toward the limit.
 */
package kd.fi.gl.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.exception.KDBizException;

/**
 * 多级键的树形缓存：每一级键一层映射，最后一级键下放数据；数据条数有上限，超出时报错（调用方应缩小范围）
 *
 * @param <T> 数据类型
 */
public class MultiIndexTreeCache<T> {

    private final String name;
    private final int limit;
    private final Map<Object, Object> root = new HashMap<>(16);
    /**
     * Counts leaf entries; replacing an existing entry leaves the count unchanged.
     */
    private int size;

    public MultiIndexTreeCache(String name, int limit) {
        this.name = name;
        this.limit = limit;
    }

    /**
     * 多级键下的数据，没有时为 null
     */
    @SuppressWarnings("unchecked")
    public T retrieval(Object... keys) {
        Map<Object, Object> node = root;
        for (int i = 0; i < keys.length - 1; i++) {
            node = (Map<Object, Object>) node.get(keys[i]);
            if (node == null) {
                return null;
            }
        }
        return (T) node.get(keys[keys.length - 1]);
    }

    /**
     * 在多级键下放入数据（已有时替换）
     */
    @SuppressWarnings("unchecked")
    public void addData(T data, Object... keys) {
        Map<Object, Object> node = root;
        for (int i = 0; i < keys.length - 1; i++) {
            node = (Map<Object, Object>) node.computeIfAbsent(keys[i], k -> new HashMap<>(8));
        }
        // The entry is stored before the check, so with a limit of 2 the third new key is already
        // in the cache when the exception is thrown.
        if (node.put(keys[keys.length - 1], data) == null && ++size > limit) {
            throw new KDBizException(String.format("缓存%s的数据超过上限%s。", name, limit));
        }
    }

    public void clearAll() {
        root.clear();
        size = 0;
    }
}
