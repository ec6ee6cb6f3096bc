/* Replacement of the base-data module's collectors: into a multimap (each value once a key). */
package kd.fi.bd.util.collector;

import java.util.function.Function;
import java.util.stream.Collector;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;

public class ExtCollectors {

    public static <T, K, V> Collector<T, ?, Multimap<K, V>> toMultimap(Function<? super T, ? extends K> keyMapper,
            Function<? super T, ? extends V> valueMapper) {
        return Multimaps.toMultimap(keyMapper, valueMapper, HashMultimap::create);
    }
}
