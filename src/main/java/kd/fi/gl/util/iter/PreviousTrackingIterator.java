/*
 * Wraps an iterator and remembers the element returned before the latest one, so a caller can
 * compare each element with its predecessor.
 */
package kd.fi.gl.util.iter;

import java.util.Iterator;

public class PreviousTrackingIterator<E> implements Iterator<E>
{
    private E previous = null;
    private E current = null;
    private final Iterator<E> iterator;

    public PreviousTrackingIterator(Iterator<E> iterator)
    {
        this.iterator = iterator;
    }

    public E getPrevious()
    {
        return this.previous;
    }

    public E getCurrent()
    {
        return this.current;
    }

    @Override
    public boolean hasNext()
    {
        return this.iterator.hasNext();
    }

    @Override
    public E next()
    {
        // Shift before advancing: on the first call previous stays null, and if the inner next()
        // throws, previous already holds the old current.
        this.previous = this.current;
        this.current = this.iterator.next();
        return this.current;
    }
}
