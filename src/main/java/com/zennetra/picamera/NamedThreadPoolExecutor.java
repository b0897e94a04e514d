/*
 * A ThreadPoolExecutor that also stores a thread name given at construction. execute and submit
 * only delegate to the base class, so queueing, pool growth and keep-alive follow the standard
 * ThreadPoolExecutor rules.
 */
package com.zennetra.picamera;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class NamedThreadPoolExecutor extends ThreadPoolExecutor
{
    public static final String TAG = "XpThreadPoolExecutor";
    //线程的名称
    private String threadName = "";

    public NamedThreadPoolExecutor(int poolSize, int maxPoolSize, long keepAliveTime,
                              TimeUnit unit, BlockingQueue<Runnable> queue, String threadName) {
        // poolSize is the core size, and keepAliveTime applies to threads above it.
        super(poolSize, maxPoolSize, keepAliveTime, unit, queue);
        this.threadName = threadName;
    }

    @Override
    public void execute(Runnable command) {
        super.execute(command);
    }

    @Override
    public Future<?> submit(Runnable task) {
        return super.submit(task);
    }

}
