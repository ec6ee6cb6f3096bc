/*
 * Stand-in for the ORM's concurrent map with soft references, whose entries the garbage collector
 * may drop under memory pressure. Here the entries are held until removed: a concurrent hash map.
 */
package kd.bos.orm.util;

import java.util.concurrent.ConcurrentHashMap;

public class ConcurrentReferenceHashMap<K, V> extends ConcurrentHashMap<K, V> {

    private static final long serialVersionUID = 1L;

    public ConcurrentReferenceHashMap() {
    }

    public ConcurrentReferenceHashMap(int initialCapacity) {
        super(initialCapacity);
    }
}
