/*
 * Replacement of the base-data module's batch buffer: an array that a ConvertibleBufferedIterator
 * fills with converted elements, one batch at a time. The convert function gets the element's
 * sequence number (from 0) and the element. With copyOnOutput each batch handed out is a copy of
 * the filled part of the buffer, so the buffer can be refilled while the batch is still in use;
 * otherwise a full batch is the buffer itself and only a last, shorter batch is a copy.
 */
package kd.fi.bd.util.iterators.impl;

import java.util.Arrays;
import java.util.function.BiFunction;

public class ArrayBufferContextWrapper<T, R> {

    private final R[] buffer;
    private final boolean copyOnOutput;
    private BiFunction<Integer, T, R> formatConvertFunc;
    private int size;
    private int sequence;

    public ArrayBufferContextWrapper(R[] buffer, boolean copyOnOutput) {
        if (buffer.length == 0) {
            throw new IllegalArgumentException("the buffer must have room for one element");
        }
        this.buffer = buffer;
        this.copyOnOutput = copyOnOutput;
    }

    public void setFormatConvertFunc(BiFunction<Integer, T, R> formatConvertFunc) {
        this.formatConvertFunc = formatConvertFunc;
    }

    boolean isFull() {
        return size == buffer.length;
    }

    void put(T element) {
        buffer[size++] = formatConvertFunc.apply(sequence++, element);
    }

    /** The filled part of the buffer as a batch; the buffer is empty again afterwards. */
    R[] take() {
        R[] batch = copyOnOutput || size < buffer.length ? Arrays.copyOf(buffer, size) : buffer;
        size = 0;
        return batch;
    }
}
