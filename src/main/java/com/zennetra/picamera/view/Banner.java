package com.zennetra.picamera.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The home screen's banner: pages side by side (InfiniteLoopLayoutManager) that turn by
 * themselves every interval while auto scroll runs.
 */
public class Banner extends RecyclerView {

    private long interval;
    private int page;
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (getAdapter() != null && getAdapter().getItemCount() > 1 && getLayoutManager() != null) {
                page = getCurrentPage() + 1;
                getLayoutManager().scrollToPosition(page);
            }
            postDelayed(this, interval);
        }
    };

    public Banner(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll(long intervalMillis) {
        interval = intervalMillis;
        removeCallbacks(turn);
        postDelayed(turn, interval);
    }

    public void stop() {
        removeCallbacks(turn);
    }

    /** The page shown now (0 .. pages - 1). */
    public int getCurrentPage() {
        return getLayoutManager() instanceof InfiniteLoopLayoutManager
                ? ((InfiniteLoopLayoutManager) getLayoutManager()).getCurrentPosition() : 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }
}
