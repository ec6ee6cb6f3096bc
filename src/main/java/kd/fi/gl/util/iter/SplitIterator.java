/*
 * Turns an element iterator into an iterator of lists, each holding up to size elements taken in
 * order; e.g. a, b, c, d, e with size 2 gives [a, b], [c, d], [e].
 */
package kd.fi.gl.util.iter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 把一个迭代器按固定大小切成多段，每次 next 取下一段（最后一段可能不足）
 */
public class SplitIterator<T> implements Iterator<List<T>> {

    private final Iterator<T> iterator;
    private final int size;

    public SplitIterator(Iterator<T> iterator, int size) {
        // A non-positive size is rejected here; otherwise next would never reach its size limit.
        if (size <= 0) {
            throw new IllegalArgumentException("size must be positive: " + size);
        }
        this.iterator = iterator;
        this.size = size;
    }

    @Override
    public boolean hasNext() {
        return iterator.hasNext();
    }

    @Override
    public List<T> next() {
        // Each call builds a new list, so chunks already returned do not change.
        List<T> chunk = new ArrayList<>(size);
        // 先取一个，空迭代器时由底层抛 NoSuchElementException
        chunk.add(iterator.next());
        // Stops early when the source runs out, which is how the last chunk comes out short.
        while (chunk.size() < size && iterator.hasNext()) {
            chunk.add(iterator.next());
        }
        return chunk;
    }
}
