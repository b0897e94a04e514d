/*
 * RecyclerView that turns setSelected into selection commands on an OptionalAdapter: true checks
 * the first item, false clears all checks. Both this and setItemSelectedListener act only when the
 * adapter is an OptionalAdapter, so they must be called after setAdapter, or they have no effect.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class PictureSelectorRecyclerView extends RecyclerView {
    public PictureSelectorRecyclerView(@NonNull Context context) {
        super(context);
    }

    public PictureSelectorRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PictureSelectorRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        super.setAdapter(adapter);
    }

    public void setItemSelectedListener(ItemSelectedListener listener){
        Adapter adapter = getAdapter();
        if (adapter instanceof OptionalAdapter) {
            OptionalAdapter optionalAdapter = (OptionalAdapter) adapter;
            optionalAdapter.setItemSelectedListener(listener);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        Adapter adapter = getAdapter();
        if (adapter instanceof OptionalAdapter) {
            OptionalAdapter optionalAdapter = (OptionalAdapter) adapter;
            if (selected) {
                optionalAdapter.selectFirst();
            } else {
                optionalAdapter.clearSelection();
            }
        }
    }

    /**
     * Called on each tap of an item with its adapter position and its new checked state.
     */
    public interface ItemSelectedListener {
        void onItemSelected(int position, boolean selected);
    }
}
