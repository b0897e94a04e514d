package com.zennetra.picamera.iotdevice;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Hands one result from a callback thread to a thread that waits for it. The waiter is released
 * by signal once the result is set or the holder is marked finished, or after the wait time.
 */
public class BlockingResult<T> {
    private static final long WAIT_MILLIS = 10_000L;

    private final ReentrantLock lock = new ReentrantLock();
    private final Condition condition = lock.newCondition();
    private volatile T result;
    private volatile boolean finished;

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        lock.lock();
        try {
            this.result = result;
        } finally {
            lock.unlock();
        }
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setDone(boolean done) {
        setFinished(done);
    }

    public void setReady(boolean ready) {
        setFinished(ready);
    }

    public void signal() {
        lock.lock();
        try {
            condition.signalAll();
        } finally {
            lock.unlock();
        }
    }

    public void signalAll() {
        signal();
    }

    /** Waits until finished (or the wait time passes) and returns the result, null if none. */
    public T await() {
        long deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(WAIT_MILLIS);
        lock.lock();
        try {
            while (!finished && result == null) {
                long left = deadline - System.nanoTime();
                if (left <= 0) {
                    break;
                }
                condition.awaitNanos(left);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            lock.unlock();
        }
        return result;
    }

    public T waitForResult() {
        return await();
    }

    public void reset() {
        lock.lock();
        try {
            result = null;
            finished = false;
        } finally {
            lock.unlock();
        }
    }
}
