/*
 * Reuses Date objects through a synchronized pool of fixed capacity, so callers need not allocate
 * a new Date for each use.
 */
package com.zennetra.picamera.utils;

import androidx.annotation.NonNull;
import androidx.core.util.Pools;

import java.util.Date;

public class DatePool {

    private Pools.SynchronizedPool<Date> pool;

    public DatePool(int maxPoolSize) {
        pool = new Pools.SynchronizedPool<>(maxPoolSize);
    }

    /**
     * A pooled Date holds time 0 and a new one holds the current time, so callers must set the
     * time themselves.
     */
    public Date obtain() {
        Date obtained = pool.acquire();
        if (obtained == null) {
            obtained = new Date();
        }
        return obtained;
    }

    public void recycle(@NonNull Date recycled) {
        recycled.setTime(0);
        pool.release(recycled);
    }
}
