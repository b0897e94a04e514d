package com.zennetra.picamera.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

/**
 * Counts down on the main thread. start(duration) takes the duration in the timer's unit; every
 * interval the callback gets onTick with the time left (same unit), and onFinish when it reaches
 * zero. stop/cancel end it without onFinish.
 */
public class CountdownTimer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long interval;
    private final TimeUnit unit;
    private final CountdownCallback callback;
    private long remaining;
    private boolean running;
    private boolean finished;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            remaining -= interval;
            if (remaining <= 0) {
                remaining = 0;
                running = false;
                finished = true;
                callback.onTick(CountdownTimer.this, 0);
                callback.onFinish(CountdownTimer.this);
                return;
            }
            callback.onTick(CountdownTimer.this, remaining);
            handler.postDelayed(this, unit.toMillis(interval));
        }
    };

    public CountdownTimer(long interval, TimeUnit unit, CountdownCallback callback) {
        this.interval = interval;
        this.unit = unit;
        this.callback = callback;
    }

    public void start(long duration) {
        handler.removeCallbacks(tick);
        remaining = duration;
        running = true;
        finished = false;
        callback.onStart(this);
        callback.onTick(this, remaining);
        handler.postDelayed(tick, unit.toMillis(interval));
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public void cancel() {
        stop();
    }

    public void reset() {
        stop();
        remaining = 0;
        finished = false;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isStopped() {
        return !running;
    }

    public boolean isFinished() {
        return finished;
    }

    public long getRemaining() {
        return remaining;
    }

    public abstract static class CountdownCallback {
        protected void onStart(CountdownTimer timer) {
        }

        protected void onTick(CountdownTimer timer, long remaining) {
        }

        protected void onFinish(CountdownTimer timer) {
        }
    }
}
