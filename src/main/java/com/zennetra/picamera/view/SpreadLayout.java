package com.zennetra.picamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its visible children out in rows of equal cells (4 a row unless setItemLayout says
 * otherwise), each child centred in its cell. A drawing-order callback can put a child above its
 * siblings.
 */
public class SpreadLayout extends ViewGroup {
    private int columns = 4;
    private int itemHeightPx = 0;
    private ChildDrawingOrderCallback drawingOrderCallback;

    public SpreadLayout(Context context) {
        this(context, null);
    }

    public SpreadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** columns cells a row, each itemHeightDp high (0: as high as its tallest child). */
    public void setItemLayout(int columns, int itemHeightDp) {
        this.columns = Math.max(1, columns);
        this.itemHeightPx = (int) (itemHeightDp * getResources().getDisplayMetrics().density);
        requestLayout();
    }

    public void setChildDrawingOrderCallback(ChildDrawingOrderCallback callback) {
        drawingOrderCallback = callback;
        setChildrenDrawingOrderEnabled(callback != null);
        invalidate();
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int drawingPosition) {
        if (drawingOrderCallback != null) {
            return drawingOrderCallback.onGetChildDrawingOrder(childCount, drawingPosition);
        }
        return super.getChildDrawingOrder(childCount, drawingPosition);
    }

    private int visibleCount() {
        int n = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() != GONE) {
                n++;
            }
        }
        return n;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cellWidth = (width - getPaddingLeft() - getPaddingRight()) / columns;
        int cellHeight = itemHeightPx;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.AT_MOST),
                    itemHeightPx > 0 ? MeasureSpec.makeMeasureSpec(itemHeightPx, MeasureSpec.AT_MOST)
                            : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            cellHeight = Math.max(cellHeight, itemHeightPx > 0 ? itemHeightPx : child.getMeasuredHeight());
        }
        int rows = (visibleCount() + columns - 1) / columns;
        int height = rows * cellHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l - getPaddingLeft() - getPaddingRight();
        int cellWidth = width / columns;
        int cellHeight = itemHeightPx;
        if (cellHeight == 0) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i).getVisibility() != GONE) {
                    cellHeight = Math.max(cellHeight, getChildAt(i).getMeasuredHeight());
                }
            }
        }
        int index = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int col = index % columns;
            int row = index / columns;
            int left = getPaddingLeft() + col * cellWidth + (cellWidth - child.getMeasuredWidth()) / 2;
            int top = getPaddingTop() + row * cellHeight + (cellHeight - child.getMeasuredHeight()) / 2;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            index++;
        }
    }

    public interface ChildDrawingOrderCallback {
        int onGetChildDrawingOrder(int childCount, int drawingPosition);
    }
}
