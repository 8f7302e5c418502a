/* Stand-in for the host platform's API: a stream fed by put and closed by finish; a reader
 * blocks for the next item and stops at finish or when the timeout has passed since its creation. */
package kd.ai.httpsse.core;

import java.util.NoSuchElementException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class BlockingIterator<T> implements KIterator<T> {
    private static final Object END = new Object();
    private final LinkedBlockingQueue<Object> queue = new LinkedBlockingQueue<>();
    private final long deadline;
    private Object next;

    public BlockingIterator(long timeoutMs) {
        this.deadline = System.currentTimeMillis() + timeoutMs;
    }

    public void put(T item) {
        queue.add(item);
    }

    public void finish() {
        queue.add(END);
    }

    @Override
    public boolean hasNext() {
        if (next == null) {
            try {
                next = queue.poll(Math.max(0L, deadline - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return next != null && next != END;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        T item = (T) next;
        next = null;
        return item;
    }
}
