/*
 * Measures the list against a very large height limit so it grows to the summed height of its
 * items instead of scrolling inside a fixed height.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 自适应高度的ListView，高度为所有子项高度之和
 */
public class UnboundedListView extends ListView {
    public UnboundedListView(Context context) {
        super(context);
    }

    public UnboundedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnboundedListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public UnboundedListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A MeasureSpec keeps its size in the low 30 bits, so MAX_VALUE >> 2 is a large limit that
        // still fits; AT_MOST makes ListView add up its item heights.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
