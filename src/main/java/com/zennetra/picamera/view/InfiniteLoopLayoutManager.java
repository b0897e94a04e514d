package com.zennetra.picamera.view;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays the banner's pages out side by side. Looping, the page after the last is the first again
 * (the pages repeat without end to both sides); not looping, the pages stop at their ends.
 */
public class InfiniteLoopLayoutManager extends RecyclerView.LayoutManager {
    private final boolean loop;
    private int offset;

    public InfiniteLoopLayoutManager(boolean loop) {
        this.loop = loop;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return getItemCount() > 1;
    }

    /** The page now at the left edge (0 .. count - 1). */
    public int getCurrentPosition() {
        int width = getWidth();
        int count = getItemCount();
        if (width <= 0 || count == 0) {
            return 0;
        }
        return Math.floorMod(Math.round((float) offset / width), count);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        fill(recycler);
    }

    private void fill(RecyclerView.Recycler recycler) {
        detachAndScrapAttachedViews(recycler);
        int width = getWidth();
        int count = getItemCount();
        if (width <= 0 || count == 0) {
            return;
        }
        int first = Math.floorDiv(offset, width);
        for (int page = first; page <= first + 1; page++) {
            if (!loop && (page < 0 || page >= count)) {
                continue;
            }
            android.view.View child = recycler.getViewForPosition(Math.floorMod(page, count));
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int left = page * width - offset;
            layoutDecorated(child, left, 0, left + width, getHeight());
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int count = getItemCount();
        if (count == 0) {
            return 0;
        }
        int next = offset + dx;
        if (!loop) {
            next = Math.max(0, Math.min(next, (count - 1) * getWidth()));
        }
        int moved = next - offset;
        offset = next;
        fill(recycler);
        return moved;
    }

    @Override
    public void scrollToPosition(int position) {
        offset = position * getWidth();
        requestLayout();
    }
}
