/*
 * Keeps up to a fixed number of idle strategies and creates new ones through the factory when none
 * are idle.
 */
package com.zennetra.picamera.pvr.binocular;

import androidx.core.util.Pools;

import com.zennetra.picamera.base.Disposable2;
import com.zennetra.picamera.base.ListProvider;
import com.zennetra.picamera.base.PvrListView;

public class StrategyPool<T extends PvrListView & Disposable2> {

    private final Pools.SynchronizedPool<T> pool;
    private final ListProvider<T> factory;

    public StrategyPool(int maxPoolSize, ListProvider<T> factory) {
        pool = new Pools.SynchronizedPool<T>(maxPoolSize);
        this.factory = factory;
    }

    public T acquire() {
        PvrListView result = pool.acquire();
        if (result == null) {
            result = factory.getHolder();
        }
        ((Disposable2) result).clear();
        return (T) result;
    }

    public void release(T instance) {
        // 先重置状态并标记为已回收，再放回池中
        instance.reset();
        ((Disposable2) instance).recycle();
        // When maxPoolSize instances are already idle, SynchronizedPool.release returns false and
        // this instance is dropped.
        pool.release(instance);
    }
}
