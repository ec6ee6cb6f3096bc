/*
 * Replacement of the base-data module's batching iterator: reads the source iterator, converts
 * each element through the buffer's convert function, and hands out the converted elements as
 * arrays of at most the buffer's length (the last one holds what is left).
 */
package kd.fi.bd.util.iterators.impl;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class ConvertibleBufferedIterator<T, R> implements Iterator<R[]> {

    private final Iterator<T> source;
    private final ArrayBufferContextWrapper<T, R> buffer;

    public ConvertibleBufferedIterator(Iterator<T> source, ArrayBufferContextWrapper<T, R> buffer) {
        this.source = source;
        this.buffer = buffer;
    }

    @Override
    public boolean hasNext() {
        return source.hasNext();
    }

    @Override
    public R[] next() {
        if (!source.hasNext()) {
            throw new NoSuchElementException();
        }
        while (source.hasNext() && !buffer.isFull()) {
            buffer.put(source.next());
        }
        return buffer.take();
    }
}
