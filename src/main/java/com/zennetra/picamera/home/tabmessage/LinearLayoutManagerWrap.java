package com.zennetra.picamera.home.tabmessage;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sky.clientcommon.Logger;

/**
 * A LinearLayoutManager for lists whose data changes while they lay out (pages arriving, rows
 * deleted): the layout pass that finds the adapter out of step with its last notification is
 * skipped instead of crashing, and the next pass lays out the new data.
 */
public class LinearLayoutManagerWrap extends LinearLayoutManager {
    private static final String TAG = "LinearLayoutManagerWrap";

    public LinearLayoutManagerWrap(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Logger.warn(TAG, "onLayoutChildren: " + e);
        }
    }
}
