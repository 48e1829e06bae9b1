package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.dispose.Disposable;

import java.util.ArrayDeque;

import org.junit.Test;

public class TaskQueuesTest {

    /** A bounded queue for the contracts: offer refuses when full, dispose empties and closes it. */
    static final class BoundedQueue<T> implements PollableQueue<T>, SizedReleasableQueue<T> {
        private final ArrayDeque<T> items = new ArrayDeque<>();
        private final int capacity;
        private boolean disposed;

        BoundedQueue(int capacity) {
            this.capacity = capacity;
        }

        @Override public void clear() { items.clear(); }
        @Override public boolean isEmpty() { return items.isEmpty(); }
        @Override public boolean offer(T t) { return !disposed && items.size() < capacity && items.offer(t); }
        @Override public T poll() { return items.poll(); }
        @Override public int sizeOf(int i) { return Math.min(i, items.size()); }
        @Override public void dispose() { disposed = true; items.clear(); }
        @Override public boolean isDisposed() { return disposed; }
    }

    @Test
    public void narrowedQueueAndTaskNeedNoCheckedExceptionHandling() {
        BoundedQueue<String> queue = new BoundedQueue<>(2);
        CallableTask<String> task = () -> "done";
        assertTrue(queue.offer(task.call()));
        assertTrue(queue.offer("second"));
        assertFalse("the bound holds", queue.offer("third"));
        assertEquals(2, queue.sizeOf(5));
        assertEquals("done", queue.poll());
        assertEquals("second", queue.poll());
        assertNull(queue.poll());
        assertTrue(queue.isEmpty());
    }

    @Test
    public void disposedQueueRefusesItems() {
        BoundedQueue<Integer> queue = new BoundedQueue<>(4);
        queue.offer(1);
        Disposable disposable = queue;
        disposable.dispose();
        assertTrue(disposable.isDisposed());
        assertTrue(queue.isEmpty());
        assertFalse(queue.offer(2));
    }
}
