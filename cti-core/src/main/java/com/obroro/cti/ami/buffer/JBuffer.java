package com.obroro.cti.ami.buffer;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A first-in first-out buffer that several scheduler threads offer to and poll from at once.
 */
public abstract class JBuffer<T> {

    private final ConcurrentLinkedQueue<T> queue = new ConcurrentLinkedQueue<>();

    public void offer(T item) {
        queue.offer(item);
    }

    /**
     * Returns null when the buffer is empty.
     */
    public T poll() {
        return queue.poll();
    }

    public int size() {
        return queue.size();
    }
}
