/*
 * Lays its children side by side in one row, gives each the same width and the full height, and
 * tracks which one is selected. onMeasure fixes every child's size from this view's measured size,
 * and onLayout places the children from the left edge in child order.
 */
package com.zennetra.picamera.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class EqualSplitLayout extends ViewGroup {
    private static final String TAG = EqualSplitLayout.class.getSimpleName();
    public EqualSplitLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Marks only the given child as selected and clears all others; passing null or a view that
     * isn't a child clears every child.
     */
    public void selectChild(View child) {
        for( int i = 0; i < getChildCount(); i ++) {
            View view = getChildAt(i);
            boolean selected = false;
            if (view == child) {
                selected = true;
            }
            view.setSelected(selected);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int cnt = getChildCount();
        if (cnt <= 0) {
            return;
        }
        int parentH = bottom - top;
        int parentW = right - left;
        int childW = 0;
        int childH = parentH;
        // Integer division drops the remainder: 1000px over 3 children gives 333px each, so the
        // row ends at 999 and the last pixel stays empty.
        childW = parentW / cnt;
        int childLeft = 0;
        for (int i = 0 ; i < cnt; i ++) {
            View view = getChildAt(i);
            view.layout(childLeft, 0, childLeft + childW, childH);
            childLeft += childW;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int cnt = getChildCount();
        if (cnt <= 0) {
            return;
        }
        int w = getMeasuredWidth();
        w = w / cnt;
        // EXACTLY specs force each child to this size, whatever its own layout params ask for.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < cnt; i ++) {
            View view = getChildAt(i);
            view.measure(childWidthSpec, childHeightSpec);
        }
    }
}
