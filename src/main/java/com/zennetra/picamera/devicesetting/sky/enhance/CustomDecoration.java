package com.zennetra.picamera.devicesetting.sky.enhance;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Divider between the rows of a list: the drawable drawn after each row but the last, inset by
 * the given amount at its start (vertical lists) or top (horizontal lists).
 */
public class CustomDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private final int orientation;
    private final int inset;

    public CustomDecoration(Context context, int orientation, int drawableId, int inset) {
        this.divider = ContextCompat.getDrawable(context, drawableId);
        this.orientation = orientation;
        this.inset = inset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            outRect.setEmpty();
        } else if (orientation == RecyclerView.VERTICAL) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight() > 0 ? divider.getIntrinsicHeight() : 1);
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth() > 0 ? divider.getIntrinsicWidth() : 1, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) == state.getItemCount() - 1) {
                continue;
            }
            if (orientation == RecyclerView.VERTICAL) {
                int top = child.getBottom();
                int size = divider.getIntrinsicHeight() > 0 ? divider.getIntrinsicHeight() : 1;
                divider.setBounds(parent.getPaddingLeft() + inset, top, parent.getWidth() - parent.getPaddingRight(), top + size);
            } else {
                int left = child.getRight();
                int size = divider.getIntrinsicWidth() > 0 ? divider.getIntrinsicWidth() : 1;
                divider.setBounds(left, parent.getPaddingTop() + inset, left + size, parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(c);
        }
    }
}
